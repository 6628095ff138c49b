/* Stand-in for CryptoPro's ASN.1 model class of the same name (not served by any registry): only
 * the fields and members that utils/CMS.kt uses, encoding as RFC 5652 / RFC 5035 define it. */
package ru.CryptoPro.JCP.ASN.CertificateExtensions;

import org.bouncycastle.asn1.ASN1Primitive;
import com.objsys.asn1j.runtime.Asn1Type;

public class GeneralNames extends Asn1Type {
    public GeneralName[] elements;

    @Override
    public ASN1Primitive toASN1Primitive() {
        return sequence(elements);
    }
}
