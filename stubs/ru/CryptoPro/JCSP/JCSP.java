/* Stand-in for CryptoPro's JCSP provider (not served by any registry): its key stores (HDIMAGE and
 * the token of the chosen reader, PCSC), and the GOST R 34.10-2012 / 34.11-2012 256-bit signature
 * and digest, which BouncyCastle computes. */
package ru.CryptoPro.JCSP;

import java.security.Provider;

public final class JCSP extends Provider {
    public JCSP() {
        super("JCSP", "5.0", "JCSP stand-in");
        put("KeyStore.HDIMAGE", "ru.CryptoPro.JCP.KeyStore.ContainerStore$HDImage");
        put("KeyStore.PCSC", "ru.CryptoPro.JCP.KeyStore.ContainerStore$Reader");
        put("Signature.GOST3411_2012_256withGOST3410_2012_256",
                "org.bouncycastle.jcajce.provider.asymmetric.ecgost12.ECGOST2012SignatureSpi256");
        put("MessageDigest.GOST3411_2012_256",
                "org.bouncycastle.jcajce.provider.digest.GOST3411$Digest2012_256");
    }
}
