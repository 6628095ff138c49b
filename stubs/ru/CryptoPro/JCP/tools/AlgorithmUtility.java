/* Stand-in for CryptoPro's AlgorithmUtility (not served by any registry): the public-key algorithm
 * OID of a key's algorithm name, for the GOST keys the stand-in provider holds (BouncyCastle's
 * names). */
package ru.CryptoPro.JCP.tools;

public final class AlgorithmUtility {
    private AlgorithmUtility() {
    }

    public static String keyAlgToKeyAlgorithmOid(String keyAlgorithm) {
        switch (keyAlgorithm) {
            case "ECGOST3410-2012":
                return "1.2.643.7.1.1.1.1";
            case "ECGOST3410":
                return "1.2.643.2.2.19";
            default:
                throw new IllegalArgumentException("Unknown key algorithm: " + keyAlgorithm);
        }
    }
}
