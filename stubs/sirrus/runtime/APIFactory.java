/*
 * Stand-in for the access server's vendor runtime API, which can't be had here. Either way of
 * connecting gives a RuntimeAPI over the stand-in's user directory; no host is contacted.
 */
package sirrus.runtime;

import java.util.ArrayList;
import java.util.Map;

import sirrus.connect.ConnectionDescriptor;

public class APIFactory {

    public static RuntimeAPI createFromServerDispatchers(Map options, ConnectionDescriptor[] dispatchers,
            int authServerTimeout, boolean roundRobin, String[] prefList, int retryCount) throws RuntimeAPIException {
        return new RuntimeAPI();
    }

    public static RuntimeAPI createFromServerList(Map options, ArrayList servers, boolean roundRobin,
            int retryCount, String[] prefList) throws RuntimeAPIException {
        return new RuntimeAPI();
    }
}
