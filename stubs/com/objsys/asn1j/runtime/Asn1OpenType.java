/* Stand-in for the Objective Systems ASN.1 runtime that CryptoPro's SDK ships (not served by any
 * registry): only what utils/CMS.kt calls. The DER comes from BouncyCastle's ASN.1 classes. */
package com.objsys.asn1j.runtime;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Primitive;

/** A value read whole from its encoding and written back as it was read. */
public class Asn1OpenType extends Asn1Type {
    private ASN1Primitive value;

    public void decode(Asn1BerDecodeBuffer buffer) throws Asn1Exception {
        try {
            value = buffer.readObject();
        } catch (IOException e) {
            throw new Asn1Exception(e);
        }
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return value;
    }
}
