/* Stand-in for the SDK samples' XmlContainer (not served by any registry): the kt2001 container, a
 * GOST R 34.10-2001 key with its self-signed certificate in JCP's HDImageStore, created there
 * when it is missing and named to the caller. */
package wss4j.config;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveGenParameterSpec;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import ru.CryptoPro.JCP.JCP;
import xades.config.IXAdESConfig;

public final class XmlContainer {
    public enum KeyType { kt2001 }

    private XmlContainer() {
    }

    public static IXAdESConfig createContainer(KeyType type) throws Exception {
        if (Security.getProvider("BC") == null) Security.addProvider(new BouncyCastleProvider());
        if (Security.getProvider("JCP") == null) Security.addProvider(new JCP());
        String alias = type.name();
        char[] password = alias.toCharArray();
        KeyStore store = KeyStore.getInstance("HDImageStore", "JCP");
        store.load(null, null);
        if (!store.containsAlias(alias)) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("ECGOST3410", "BC");
            generator.initialize(new ECNamedCurveGenParameterSpec("GostR3410-2001-CryptoPro-A"));
            KeyPair pair = generator.generateKeyPair();
            X500Name name = new X500Name("CN=" + alias);
            long now = System.currentTimeMillis();
            X509Certificate certificate = new JcaX509CertificateConverter().setProvider("BC").getCertificate(
                    new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now),
                            new Date(now + 365L * 24 * 3600 * 1000), name, pair.getPublic())
                            .build(new JcaContentSignerBuilder("GOST3411WITHECGOST3410").setProvider("BC")
                                    .build(pair.getPrivate())));
            store.setKeyEntry(alias, pair.getPrivate(), password, new X509Certificate[]{certificate});
            store.store(null, null);
        }
        return () -> new IXAdESConfig.SignatureContainer() {
            @Override
            public String getAlias() {
                return alias;
            }

            @Override
            public char[] getPassword() {
                return password;
            }
        };
    }
}
