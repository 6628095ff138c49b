/* Stand-in for the Objective Systems ASN.1 runtime that CryptoPro's SDK ships (not served by any
 * registry): only what utils/CMS.kt calls. The DER comes from BouncyCastle's ASN.1 classes. */
package com.objsys.asn1j.runtime;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;

public class Asn1OctetString extends Asn1Type {
    public byte[] value;

    public Asn1OctetString(byte[] value) {
        this.value = value;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return new DEROctetString(value);
    }
}
