/* Stand-in for the Objective Systems ASN.1 runtime that CryptoPro's SDK ships (not served by any
 * registry): only what utils/CMS.kt calls. The DER comes from BouncyCastle's ASN.1 classes. */
package com.objsys.asn1j.runtime;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Primitive;

public class Asn1BerDecodeBuffer {
    private final byte[] data;

    public Asn1BerDecodeBuffer(byte[] data) {
        this.data = data;
    }

    /** The value the buffer holds, for the types that decode themselves. */
    public ASN1Primitive readObject() throws IOException {
        return ASN1Primitive.fromByteArray(data);
    }
}
