/* Stand-in for the Objective Systems ASN.1 runtime that CryptoPro's SDK ships (not served by any
 * registry): only what utils/CMS.kt calls. The DER comes from BouncyCastle's ASN.1 classes. */
package com.objsys.asn1j.runtime;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;

public class Asn1ObjectIdentifier extends Asn1Type {
    public int[] value;

    public Asn1ObjectIdentifier(int[] value) {
        this.value = value;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return new ASN1ObjectIdentifier(
                Arrays.stream(value).mapToObj(String::valueOf).collect(Collectors.joining(".")));
    }
}
