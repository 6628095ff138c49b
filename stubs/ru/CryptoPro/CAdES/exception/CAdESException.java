/* Stand-in for CryptoPro's CAdESException (not served by any registry). */
package ru.CryptoPro.CAdES.exception;

public class CAdESException extends Exception {
    public CAdESException(Throwable cause) {
        super(cause);
    }
}
