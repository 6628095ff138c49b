/* Stand-in for CryptoPro's ASN.1 model class of the same name (not served by any registry): only
 * the fields and members that utils/CMS.kt uses, encoding as RFC 5652 / RFC 5035 define it. */
package ru.CryptoPro.JCP.ASN.CryptographicMessageSyntax;

import org.bouncycastle.asn1.ASN1Primitive;
import com.objsys.asn1j.runtime.Asn1Type;
import org.bouncycastle.asn1.DERTaggedObject;

public class SignerInfo extends Asn1Type {
    public CMSVersion version;
    public SignerIdentifier sid;
    public DigestAlgorithmIdentifier digestAlgorithm;
    public SignedAttributes signedAttrs;
    public SignatureAlgorithmIdentifier signatureAlgorithm;
    public SignatureValue signature;

    @Override
    public ASN1Primitive toASN1Primitive() {
        return sequence(version, sid, digestAlgorithm,
                signedAttrs == null ? null : new DERTaggedObject(false, 0, signedAttrs),
                signatureAlgorithm, signature);
    }
}
