/*
 * Stand-in for the access server's vendor runtime API, which can't be had here. It describes one
 * dispatcher to connect through; the stand-in connects to no host.
 */
package sirrus.connect;

import java.security.KeyStore;

public class ConnectionDescriptor {

    public ConnectionDescriptor(String host, int port, int securityLevel, KeyStore keyStore,
            KeyStore trustStore, String alias, String passphrase, int timeout) {
    }
}
