/* Stand-in for CryptoPro's ASN.1 model class of the same name (not served by any registry): only
 * the fields and members that utils/CMS.kt uses, encoding as RFC 5652 / RFC 5035 define it. */
package ru.CryptoPro.JCP.ASN.PKIX1Explicit88;

import org.bouncycastle.asn1.ASN1Primitive;
import com.objsys.asn1j.runtime.Asn1Type;
import ru.CryptoPro.JCP.ASN.CertificateExtensions.GeneralNames;

public class IssuerSerial extends Asn1Type {
    public GeneralNames issuer;
    public CertificateSerialNumber serialNumber;

    public IssuerSerial(GeneralNames issuer, CertificateSerialNumber serialNumber) {
        this.issuer = issuer;
        this.serialNumber = serialNumber;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return sequence(issuer, serialNumber);
    }
}
