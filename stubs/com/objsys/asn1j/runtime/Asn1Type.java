/* Stand-in for the Objective Systems ASN.1 runtime that CryptoPro's SDK ships (not served by any
 * registry): only what utils/CMS.kt calls. The DER comes from BouncyCastle's ASN.1 classes. */
package com.objsys.asn1j.runtime;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;

/** A value that encodes itself as DER: every type of the model is a BouncyCastle ASN1Encodable. */
public abstract class Asn1Type implements ASN1Encodable {

    public void encode(Asn1BerEncodeBuffer buffer) throws Asn1Exception {
        buffer.write(this);
    }

    /** Tags are always written: explicit is accepted for the callers' sake. */
    public void encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        buffer.write(this);
    }

    /** DER SEQUENCE of the parts; a null part (an absent optional field) is left out. */
    protected static ASN1Primitive sequence(ASN1Encodable... parts) {
        ASN1EncodableVector vector = new ASN1EncodableVector();
        for (ASN1Encodable part : parts) {
            if (part != null) vector.add(part);
        }
        return new DERSequence(vector);
    }

    /** DER SET OF the elements, sorted as DER wants. */
    protected static ASN1Primitive set(ASN1Encodable[] elements) {
        return new DERSet(elements);
    }
}
