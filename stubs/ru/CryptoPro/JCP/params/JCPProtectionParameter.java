/* Stand-in for CryptoPro's JCPProtectionParameter (not served by any registry): the password of a
 * key container, handed to KeyStore.getEntry. */
package ru.CryptoPro.JCP.params;

import java.security.KeyStore;

public class JCPProtectionParameter extends KeyStore.PasswordProtection {
    public JCPProtectionParameter(char[] password) {
        super(password);
    }
}
