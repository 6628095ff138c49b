/* Stand-in for CryptoPro's ASN.1 model class of the same name (not served by any registry): only
 * the fields and members that utils/CMS.kt uses, encoding as RFC 5652 / RFC 5035 define it. */
package ru.CryptoPro.JCP.ASN.PKIX1Explicit88;

import org.bouncycastle.asn1.ASN1Primitive;
import com.objsys.asn1j.runtime.Asn1Type;
import ru.CryptoPro.JCP.ASN.CryptographicMessageSyntax.DigestAlgorithmIdentifier;

public class ESSCertIDv2 extends Asn1Type {
    public DigestAlgorithmIdentifier hashAlgorithm;
    public CertHash certHash;
    public IssuerSerial issuerSerial;

    public ESSCertIDv2(DigestAlgorithmIdentifier hashAlgorithm, CertHash certHash, IssuerSerial issuerSerial) {
        this.hashAlgorithm = hashAlgorithm;
        this.certHash = certHash;
        this.issuerSerial = issuerSerial;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return sequence(hashAlgorithm, certHash, issuerSerial);
    }
}
