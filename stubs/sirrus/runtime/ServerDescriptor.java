/*
 * Stand-in for the access server's vendor runtime API, which can't be had here. It describes one
 * authorization server to connect to; the stand-in connects to no host.
 */
package sirrus.runtime;

import java.security.KeyStore;

public class ServerDescriptor {

    public ServerDescriptor(String host, int port, int securityLevel, KeyStore keyStore,
            KeyStore trustStore, String alias, String passphrase, String locationClass, int timeout) {
    }
}
