/* Stand-in for CryptoPro's InvalidPasswordException (not served by any registry): a key container
 * was opened with a wrong password. */
package ru.CryptoPro.JCP.KeyStore;

import java.security.UnrecoverableKeyException;

public class InvalidPasswordException extends UnrecoverableKeyException {
    public InvalidPasswordException(String message) {
        super(message);
    }
}
