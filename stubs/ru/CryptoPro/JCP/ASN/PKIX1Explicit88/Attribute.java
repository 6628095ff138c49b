/* Stand-in for CryptoPro's ASN.1 model class of the same name (not served by any registry): only
 * the fields and members that utils/CMS.kt uses, encoding as RFC 5652 / RFC 5035 define it. */
package ru.CryptoPro.JCP.ASN.PKIX1Explicit88;

import org.bouncycastle.asn1.ASN1Primitive;
import com.objsys.asn1j.runtime.Asn1Type;
import com.objsys.asn1j.runtime.Asn1ObjectIdentifier;

public class Attribute extends Asn1Type {
    public Asn1ObjectIdentifier type;
    public Attribute_values values;

    public Attribute(int[] type, Attribute_values values) {
        this.type = new Asn1ObjectIdentifier(type);
        this.values = values;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return sequence(type, values);
    }
}
