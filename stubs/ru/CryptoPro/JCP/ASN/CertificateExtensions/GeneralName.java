/* Stand-in for CryptoPro's ASN.1 model class of the same name (not served by any registry): only
 * the fields and members that utils/CMS.kt uses, encoding as RFC 5652 / RFC 5035 define it. */
package ru.CryptoPro.JCP.ASN.CertificateExtensions;

import org.bouncycastle.asn1.ASN1Primitive;
import com.objsys.asn1j.runtime.Asn1Type;
import org.bouncycastle.asn1.DERTaggedObject;
import ru.CryptoPro.JCP.ASN.PKIX1Explicit88.Name;

public class GeneralName extends Asn1Type {
    private ASN1Primitive element;

    /** directoryName [4] Name: explicit, as Name is a CHOICE. */
    public void set_directoryName(Name name) {
        element = new DERTaggedObject(true, 4, name);
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return element;
    }
}
