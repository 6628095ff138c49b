/* Stand-in for CryptoPro's ASN.1 model class of the same name (not served by any registry): only
 * the fields and members that utils/CMS.kt uses, encoding as RFC 5652 / RFC 5035 define it. */
package ru.CryptoPro.JCP.ASN.CryptographicMessageSyntax;

import org.bouncycastle.asn1.ASN1Primitive;
import com.objsys.asn1j.runtime.Asn1Type;
import ru.CryptoPro.JCP.ASN.PKIX1Explicit88.Certificate;

public class CertificateChoices extends Asn1Type {
    private Certificate certificate;

    public void set_certificate(Certificate certificate) {
        this.certificate = certificate;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return certificate.toASN1Primitive();
    }
}
