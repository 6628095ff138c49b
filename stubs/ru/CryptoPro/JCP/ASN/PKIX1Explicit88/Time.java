/* Stand-in for CryptoPro's ASN.1 model class of the same name (not served by any registry): only
 * the fields and members that utils/CMS.kt uses, encoding as RFC 5652 / RFC 5035 define it. */
package ru.CryptoPro.JCP.ASN.PKIX1Explicit88;

import org.bouncycastle.asn1.ASN1Primitive;
import com.objsys.asn1j.runtime.Asn1Type;

/** The CHOICE of UTCTime and GeneralizedTime: element is the chosen one. */
public class Time extends Asn1Type {
    public Asn1Type element;

    public void set_utcTime(com.objsys.asn1j.runtime.Asn1UTCTime utcTime) {
        element = utcTime;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return element.toASN1Primitive();
    }
}
