/* Stand-in for CryptoPro's ASN.1 model class of the same name (not served by any registry): only
 * the fields and members that utils/CMS.kt uses, encoding as RFC 5652 / RFC 5035 define it. */
package ru.CryptoPro.JCP.ASN.CryptographicMessageSyntax;

import org.bouncycastle.asn1.ASN1Primitive;
import com.objsys.asn1j.runtime.Asn1Type;
import com.objsys.asn1j.runtime.Asn1ObjectIdentifier;
import com.objsys.asn1j.runtime.Asn1OctetString;
import org.bouncycastle.asn1.DERTaggedObject;

public class EncapsulatedContentInfo extends Asn1Type {
    public Asn1ObjectIdentifier eContentType;
    /** Null when the content is detached. */
    public Asn1OctetString eContent;

    public EncapsulatedContentInfo(Asn1ObjectIdentifier eContentType, Asn1OctetString eContent) {
        this.eContentType = eContentType;
        this.eContent = eContent;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return sequence(eContentType, eContent == null ? null : new DERTaggedObject(true, 0, eContent));
    }
}
