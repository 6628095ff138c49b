/* Stand-in for CryptoPro's JTLS provider (not served by any registry): the trust manager factory
 * GostX509, which trusts what the CSP's trust store holds. */
package ru.CryptoPro.ssl;

public final class Provider extends java.security.Provider {
    public Provider() {
        super("JTLS", "2.0", "JTLS stand-in");
        put("TrustManagerFactory.GostX509", "ru.CryptoPro.ssl.TrustStoreManagerFactory");
    }
}
