/* Stand-in for CryptoPro's XMLDSigRI provider (not served by any registry): registered by
 * utils/ShitFromSDK.kt, it offers nothing the app uses. */
package ru.CryptoPro.JCPxml.dsig.internal.dom;

import java.security.Provider;

public final class XMLDSigRI extends Provider {
    public XMLDSigRI() {
        super("JCPxml", "2.0", "JCPxml stand-in");
    }
}
