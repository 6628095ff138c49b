/* Stand-in for CryptoPro's CAdESType (not served by any registry): the signature types CMS.kt picks. */
package ru.CryptoPro.CAdES;

public final class CAdESType {
    public static final int CAdES_BES = 1;
    public static final int CAdES_X_Long_Type_1 = 2;

    private CAdESType() {
    }
}
