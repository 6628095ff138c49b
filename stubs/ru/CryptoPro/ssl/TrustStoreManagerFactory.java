/* Stand-in for JTLS's trust managers (not served by any registry): each check reads the CSP's BKS
 * trust store as it is then and hands on to the JDK's PKIX trust manager. */
package ru.CryptoPro.ssl;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.TrustManagerFactorySpi;
import javax.net.ssl.X509TrustManager;

import ru.CryptoPro.JCSP.CSPConfig;
import ru.CryptoPro.JCSP.support.BKSTrustStore;

public final class TrustStoreManagerFactory extends TrustManagerFactorySpi {
    private KeyStore given;

    @Override
    protected void engineInit(KeyStore keyStore) {
        given = keyStore;
    }

    @Override
    protected void engineInit(ManagerFactoryParameters parameters) {
        given = null;
    }

    @Override
    protected TrustManager[] engineGetTrustManagers() {
        return new TrustManager[]{new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                pkix().checkClientTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                pkix().checkServerTrusted(chain, authType);
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                try {
                    return pkix().getAcceptedIssuers();
                } catch (CertificateException e) {
                    return new X509Certificate[0];
                }
            }
        }};
    }

    private X509TrustManager pkix() throws CertificateException {
        try {
            KeyStore store = given;
            if (store == null) {
                store = KeyStore.getInstance("BKS");
                try (InputStream in = new FileInputStream(new File(CSPConfig.getBksTrustStore(), "cacerts"))) {
                    store.load(in, BKSTrustStore.STORAGE_PASSWORD);
                }
            }
            TrustManagerFactory factory = TrustManagerFactory.getInstance("PKIX");
            factory.init(store);
            return (X509TrustManager) factory.getTrustManagers()[0];
        } catch (Exception e) {
            throw new CertificateException("CSP trust store unavailable", e);
        }
    }
}
