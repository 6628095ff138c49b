/* Stand-in for the key containers of CryptoPro's providers (not served by any registry) and for
 * the token itself, a device: each store is a BouncyCastle BKS file, in which every key keeps its
 * own password. load(null, null) reads the file, store(null, null) writes it; a wrong password
 * gives InvalidPasswordException. */
package ru.CryptoPro.JCP.KeyStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.bouncycastle.jcajce.provider.keystore.bc.BcKeyStoreSpi;

import ru.CryptoPro.JCSP.CSPConfig;

public abstract class ContainerStore extends BcKeyStoreSpi.Std {
    private static final char[] FILE_PASSWORD = "containers".toCharArray();

    /** The file that holds this store's containers. */
    protected abstract File file() throws IOException;

    @Override
    public void engineLoad(InputStream stream, char[] password) throws IOException {
        File file = stream == null ? file() : null;
        if (file == null || !file.exists()) {
            super.engineLoad(stream, password);
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            super.engineLoad(in, FILE_PASSWORD);
        }
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) throws IOException {
        if (stream != null) {
            super.engineStore(stream, password);
            return;
        }
        File file = file();
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            super.engineStore(out, FILE_PASSWORD);
        }
    }

    @Override
    public Key engineGetKey(String alias, char[] password)
            throws NoSuchAlgorithmException, UnrecoverableKeyException {
        try {
            return super.engineGetKey(alias, password);
        } catch (UnrecoverableKeyException e) {
            throw new InvalidPasswordException("Invalid password for container " + alias);
        }
    }

    /** HDIMAGE: the containers in the CSP's data folder. */
    public static final class HDImage extends ContainerStore {
        @Override
        protected File file() {
            return new File(CSPConfig.getDataDir(), "HDIMAGE.bks");
        }
    }

    /** The token: the containers of the reader that the CSP's config names. */
    public static final class Reader extends ContainerStore {
        @Override
        protected File file() throws IOException {
            String reader = CSPConfig.INSTANCE.getCSPProviderInfo().getConfig().getReaderName();
            if (reader == null) throw new IOException("No reader chosen");
            return new File(CSPConfig.getDataDir(), "PCSC-" + reader + ".bks");
        }
    }

    /** JCP's HDImageStore outside Android: the containers in the user's .hdimage folder. */
    public static final class UserHDImage extends ContainerStore {
        @Override
        protected File file() {
            return new File(System.getProperty("user.home"), ".hdimage/HDImageStore.bks");
        }
    }
}
