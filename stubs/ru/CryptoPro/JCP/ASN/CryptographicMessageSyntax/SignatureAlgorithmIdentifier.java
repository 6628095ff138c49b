/* Stand-in for CryptoPro's ASN.1 model class of the same name (not served by any registry): only
 * the fields and members that utils/CMS.kt uses, encoding as RFC 5652 / RFC 5035 define it. */
package ru.CryptoPro.JCP.ASN.CryptographicMessageSyntax;

import ru.CryptoPro.JCP.ASN.PKIX1Explicit88.AlgorithmIdentifier;

public class SignatureAlgorithmIdentifier extends AlgorithmIdentifier {
    public SignatureAlgorithmIdentifier(int[] algorithm) {
        super(algorithm);
    }
}
