/* Stand-in for CryptoPro's ASN.1 model class of the same name (not served by any registry): only
 * the fields and members that utils/CMS.kt uses, encoding as RFC 5652 / RFC 5035 define it. */
package ru.CryptoPro.JCP.ASN.CryptographicMessageSyntax;

import org.bouncycastle.asn1.ASN1Primitive;
import com.objsys.asn1j.runtime.Asn1Type;

public class DigestAlgorithmIdentifiers extends Asn1Type {
    public DigestAlgorithmIdentifier[] elements;

    public DigestAlgorithmIdentifiers(int count) {
        elements = new DigestAlgorithmIdentifier[count];
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return set(elements);
    }
}
