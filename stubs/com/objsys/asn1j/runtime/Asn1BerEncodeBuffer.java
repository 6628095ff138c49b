/* Stand-in for the Objective Systems ASN.1 runtime that CryptoPro's SDK ships (not served by any
 * registry): only what utils/CMS.kt calls. The DER comes from BouncyCastle's ASN.1 classes. */
package com.objsys.asn1j.runtime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;

public class Asn1BerEncodeBuffer {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    void write(ASN1Encodable value) throws Asn1Exception {
        try {
            bytes.write(value.toASN1Primitive().getEncoded(ASN1Encoding.DER));
        } catch (IOException e) {
            throw new Asn1Exception(e);
        }
    }

    public byte[] getMsgCopy() {
        return bytes.toByteArray();
    }
}
