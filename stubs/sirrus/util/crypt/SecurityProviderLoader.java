/*
 * Stand-in for the access server's vendor runtime API, which can't be had here. Only a .p12
 * keystore reaches it, which no environment selects, so it registers no provider.
 */
package sirrus.util.crypt;

public class SecurityProviderLoader {

    public static void loadCryptoProviders() {
    }

    public static void loadCertificateProviders() {
    }
}
