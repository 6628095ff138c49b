/* Stand-in for CryptoPro's ASN.1 model class of the same name (not served by any registry): only
 * the fields and members that utils/CMS.kt uses, encoding as RFC 5652 / RFC 5035 define it. */
package ru.CryptoPro.JCP.ASN.PKIX1Explicit88;

import org.bouncycastle.asn1.ASN1Primitive;
import com.objsys.asn1j.runtime.Asn1Type;
import com.objsys.asn1j.runtime.Asn1ObjectIdentifier;

public class AlgorithmIdentifier extends Asn1Type {
    public Asn1ObjectIdentifier algorithm;
    public Asn1Type parameters;

    public AlgorithmIdentifier(int[] algorithm) {
        this.algorithm = new Asn1ObjectIdentifier(algorithm);
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return sequence(algorithm, parameters);
    }
}
