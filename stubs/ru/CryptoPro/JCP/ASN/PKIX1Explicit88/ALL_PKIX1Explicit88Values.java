/* Stand-in for CryptoPro's ASN.1 model class of the same name (not served by any registry): only
 * the fields and members that utils/CMS.kt uses, encoding as RFC 5652 / RFC 5035 define it. */
package ru.CryptoPro.JCP.ASN.PKIX1Explicit88;


public final class ALL_PKIX1Explicit88Values {
    /** id-aa-signingCertificateV2, RFC 5035. */
    public static final int[] id_aa_signingCertificateV2 = {1, 2, 840, 113549, 1, 9, 16, 2, 47};

    private ALL_PKIX1Explicit88Values() {
    }
}
