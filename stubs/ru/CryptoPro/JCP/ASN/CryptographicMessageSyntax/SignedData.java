/* Stand-in for CryptoPro's ASN.1 model class of the same name (not served by any registry): only
 * the fields and members that utils/CMS.kt uses, encoding as RFC 5652 / RFC 5035 define it. */
package ru.CryptoPro.JCP.ASN.CryptographicMessageSyntax;

import org.bouncycastle.asn1.ASN1Primitive;
import com.objsys.asn1j.runtime.Asn1Type;
import org.bouncycastle.asn1.DERTaggedObject;

public class SignedData extends Asn1Type {
    public CMSVersion version;
    public DigestAlgorithmIdentifiers digestAlgorithms;
    public EncapsulatedContentInfo encapContentInfo;
    public CertificateSet certificates;
    public SignerInfos signerInfos;

    @Override
    public ASN1Primitive toASN1Primitive() {
        return sequence(version, digestAlgorithms, encapContentInfo,
                certificates == null ? null : new DERTaggedObject(false, 0, certificates), signerInfos);
    }
}
