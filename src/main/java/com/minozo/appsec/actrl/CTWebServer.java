/*
 * Names a web server as a Resource, built from a realm OID and name.
 */
package com.minozo.appsec.actrl;

public class CTWebServer extends Resource {

    public CTWebServer(String realmOID, String name) {
        super(realmOID, name);
    }
}
