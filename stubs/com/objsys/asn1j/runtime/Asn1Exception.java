/* Stand-in for the Objective Systems ASN.1 runtime that CryptoPro's SDK ships (not served by any
 * registry): only what utils/CMS.kt calls. The DER comes from BouncyCastle's ASN.1 classes. */
package com.objsys.asn1j.runtime;

public class Asn1Exception extends Exception {
    public Asn1Exception(Throwable cause) {
        super(cause);
    }
}
