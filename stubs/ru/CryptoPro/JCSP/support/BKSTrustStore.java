/* Stand-in for CryptoPro's BKSTrustStore (not served by any registry): the password of the CSP's
 * BKS trust store. */
package ru.CryptoPro.JCSP.support;

public final class BKSTrustStore {
    public static final char[] STORAGE_PASSWORD = "changeit".toCharArray();

    private BKSTrustStore() {
    }
}
