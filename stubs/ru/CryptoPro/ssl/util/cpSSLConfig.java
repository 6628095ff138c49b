/* Stand-in for CryptoPro's cpSSLConfig (not served by any registry): makes the CSP's trust, JTLS's
 * GostX509 trust managers, the default for HTTPS clients built after this call. */
package ru.CryptoPro.ssl.util;

import java.security.Security;

public final class cpSSLConfig {
    private cpSSLConfig() {
    }

    public static void setDefaultSSLProvider(String provider) {
        Security.setProperty("ssl.TrustManagerFactory.algorithm", "GostX509");
    }
}
