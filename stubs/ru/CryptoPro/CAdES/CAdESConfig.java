/* Stand-in for CryptoPro's CAdESConfig (not served by any registry): keeps the default provider. */
package ru.CryptoPro.CAdES;

public final class CAdESConfig {
    private static String defaultProvider;

    private CAdESConfig() {
    }

    public static void setDefaultProvider(String provider) {
        defaultProvider = provider;
    }
}
