/* Stand-in for CryptoPro's ASN.1 model class of the same name (not served by any registry): only
 * the fields and members that utils/CMS.kt uses, encoding as RFC 5652 / RFC 5035 define it. */
package ru.CryptoPro.JCP.ASN.CryptographicMessageSyntax;

import org.bouncycastle.asn1.ASN1Primitive;
import com.objsys.asn1j.runtime.Asn1Type;
import ru.CryptoPro.JCP.ASN.PKIX1Explicit88.CertificateSerialNumber;
import ru.CryptoPro.JCP.ASN.PKIX1Explicit88.Name;

public class IssuerAndSerialNumber extends Asn1Type {
    public Name issuer;
    public CertificateSerialNumber serialNumber;

    public IssuerAndSerialNumber(Name issuer, CertificateSerialNumber serialNumber) {
        this.issuer = issuer;
        this.serialNumber = serialNumber;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return sequence(issuer, serialNumber);
    }
}
