/* Stand-in for CryptoPro's JCP provider (not served by any registry): the HDImageStore key store
 * that the logging programs in BriteRa read. */
package ru.CryptoPro.JCP;

import java.security.Provider;

public final class JCP extends Provider {
    public JCP() {
        super("JCP", "2.0", "JCP stand-in");
        put("KeyStore.HDImageStore", "ru.CryptoPro.JCP.KeyStore.ContainerStore$UserHDImage");
    }
}
