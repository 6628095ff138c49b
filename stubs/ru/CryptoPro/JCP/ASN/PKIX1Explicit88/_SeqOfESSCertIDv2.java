/* Stand-in for CryptoPro's ASN.1 model class of the same name (not served by any registry): only
 * the fields and members that utils/CMS.kt uses, encoding as RFC 5652 / RFC 5035 define it. */
package ru.CryptoPro.JCP.ASN.PKIX1Explicit88;

import org.bouncycastle.asn1.ASN1Primitive;
import com.objsys.asn1j.runtime.Asn1Type;

public class _SeqOfESSCertIDv2 extends Asn1Type {
    public ESSCertIDv2[] elements;

    public _SeqOfESSCertIDv2(int count) {
        elements = new ESSCertIDv2[count];
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return sequence(elements);
    }
}
