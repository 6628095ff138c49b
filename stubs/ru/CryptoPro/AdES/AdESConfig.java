/* Stand-in for CryptoPro's AdESConfig (not served by any registry): keeps the default provider. */
package ru.CryptoPro.AdES;

public final class AdESConfig {
    private static String defaultProvider;

    private AdESConfig() {
    }

    public static void setDefaultProvider(String provider) {
        defaultProvider = provider;
    }
}
