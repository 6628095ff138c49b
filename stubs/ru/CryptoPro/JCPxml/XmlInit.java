/* Stand-in for CryptoPro's JCPxml initialisation (not served by any registry): hands on to Apache
 * Santuario's own. */
package ru.CryptoPro.JCPxml;

public final class XmlInit {
    private XmlInit() {
    }

    public static void init() {
        org.apache.xml.security.Init.init();
    }
}
