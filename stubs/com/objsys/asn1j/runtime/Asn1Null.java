/* Stand-in for the Objective Systems ASN.1 runtime that CryptoPro's SDK ships (not served by any
 * registry): only what utils/CMS.kt calls. The DER comes from BouncyCastle's ASN.1 classes. */
package com.objsys.asn1j.runtime;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERNull;

public class Asn1Null extends Asn1Type {
    @Override
    public ASN1Primitive toASN1Primitive() {
        return DERNull.INSTANCE;
    }
}
