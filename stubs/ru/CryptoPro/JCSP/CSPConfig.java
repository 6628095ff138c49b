/* Stand-in for CryptoPro CSP's configuration (not served by any registry). The CSP's data folder
 * is the app's files folder; it holds the BKS trust store and the key containers. The licence is
 * a licence check and stays in force: the stand-in is unlicensed until a test's own call sets its
 * state, and it refuses every serial. */
package ru.CryptoPro.JCSP;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import ru.CryptoPro.JCSP.support.BKSTrustStore;

public final class CSPConfig {
    public static final CSPConfig INSTANCE = new CSPConfig();

    private static File dataDir;

    private ProviderInfo providerInfo = new ProviderInfo();

    private CSPConfig() {
    }

    /** Returns 0 once the data folder and its trust store are ready, else 1. */
    public static int init(Context context) {
        // BKS: a device has it built in; here it comes from BouncyCastle.
        if (Security.getProvider("BC") == null) Security.addProvider(new BouncyCastleProvider());
        dataDir = new File(context.getFilesDir(), "csp");
        INSTANCE.providerInfo = new ProviderInfo();
        File trustStore = new File(dataDir, "cacerts");
        if (trustStore.exists()) return 0;
        try {
            dataDir.mkdirs();
            KeyStore store = KeyStore.getInstance("BKS");
            store.load(null, null);
            try (OutputStream out = new FileOutputStream(trustStore)) {
                store.store(out, BKSTrustStore.STORAGE_PASSWORD);
            }
            return 0;
        } catch (Exception e) {
            return 1;
        }
    }

    /** The folder of the trust store file cacerts. */
    public static String getBksTrustStore() {
        return dataDir.getPath();
    }

    public static File getDataDir() {
        return dataDir;
    }

    public ProviderInfo getCSPProviderInfo() {
        return providerInfo;
    }

    public static final class ProviderInfo {
        private final Config config = new Config();
        private final License license = new License();

        public Config getConfig() {
            return config;
        }

        public License getLicense() {
            return license;
        }
    }

    public static final class Config {
        private String readerName;

        /** The reader whose token the token key store reads. */
        public String getReaderName() {
            return readerName;
        }

        public void setReaderName(String readerName) {
            this.readerName = readerName;
        }
    }

    public static final class License {
        public static final int VALID = 0;
        public static final int INVALID = 1;
        public static final int EXPIRED = 2;

        private int state = INVALID;
        private int licenseType;
        private int expiredThroughDays;

        /** 0 valid, 1 invalid, 2 expired. */
        public int checkAndSave() {
            return state;
        }

        /** The stand-in holds no licence key: every serial is refused. */
        public int checkAndSave(String serial, boolean save) {
            return INVALID;
        }

        /** 2 is a permanent licence. */
        public int getLicenseType() {
            return licenseType;
        }

        public int getExpiredThroughDays() {
            return expiredThroughDays;
        }

        /** For tests only: the state that a licensed CSP would report. */
        public void setState(int state, int licenseType, int expiredThroughDays) {
            this.state = state;
            this.licenseType = licenseType;
            this.expiredThroughDays = expiredThroughDays;
        }
    }
}
