/* Stand-in for the Objective Systems ASN.1 runtime that CryptoPro's SDK ships (not served by any
 * registry): only what utils/CMS.kt calls. The DER comes from BouncyCastle's ASN.1 classes. */
package com.objsys.asn1j.runtime;

import java.util.Calendar;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERUTCTime;

public class Asn1UTCTime extends Asn1Type {
    private Date time;

    public void setTime(Calendar calendar) {
        time = calendar.getTime();
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return new DERUTCTime(time);
    }
}
