/* Stand-in for CryptoPro's ASN.1 model class of the same name (not served by any registry): only
 * the fields and members that utils/CMS.kt uses, encoding as RFC 5652 / RFC 5035 define it. */
package ru.CryptoPro.JCP.ASN.CryptographicMessageSyntax;

import org.bouncycastle.asn1.ASN1Primitive;
import com.objsys.asn1j.runtime.Asn1Type;
import com.objsys.asn1j.runtime.Asn1ObjectIdentifier;
import org.bouncycastle.asn1.DERTaggedObject;

public class ContentInfo extends Asn1Type {
    public Asn1ObjectIdentifier contentType;
    public Asn1Type content;

    @Override
    public ASN1Primitive toASN1Primitive() {
        return sequence(contentType, new DERTaggedObject(true, 0, content));
    }
}
