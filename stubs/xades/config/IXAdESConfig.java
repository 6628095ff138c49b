/* Stand-in for the SDK samples' IXAdESConfig (not served by any registry): names the signature
 * container of a sample configuration. */
package xades.config;

public interface IXAdESConfig {
    SignatureContainer getSignatureContainer();

    interface SignatureContainer {
        String getAlias();

        char[] getPassword();
    }
}
