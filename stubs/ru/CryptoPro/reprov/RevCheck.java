/* Stand-in for CryptoPro's RevCheck provider (not served by any registry): registered by the app,
 * it offers nothing the app uses. */
package ru.CryptoPro.reprov;

import java.security.Provider;

public final class RevCheck extends Provider {
    public RevCheck() {
        super("RevCheck", "2.0", "RevCheck stand-in");
    }
}
