/*
 * Builds the access-control settings once, in the constructor, by layering an optional user
 * property file over a default classpath resource. It then picks an environment and reads,
 * validates and stores that environment's prefixed keys. The chosen environment also fixes the
 * keystore file, key alias and password, and the last constructor step loads the keystore through
 * loadCert. The getters return what the constructor stored, parsing numeric settings from their
 * text on each call. Any failure during construction surfaces as an AccessCtrlConfigException, so
 * a caller gets either an object whose required settings all passed validation or nothing.
 */
package com.minozo.appsec.actrl;

import com.minozo.appsec.actrl.exception.AccessCtrlConfigException;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import org.apache.log4j.Logger;

import sirrus.util.crypt.SecurityProviderLoader;

public class AccessControlConfiguration {
    public static final transient String RCS_ID = "$Id: AccessControlConfiguration.java,v 1.23 2008/04/10 18:48:16 devuser Exp $";
    private static Logger logger = Logger.getLogger( AccessControlConfiguration.class);

    // Configuration
    private Properties props        = null;

    /**
     * Accepted environment names, matched case-insensitively; the matched name plus a dot becomes
     * the prefix of every environment key, for example partner.test.CTPort.
     */
    private String PartnerDevEnv        = "partner.dev";
    private String PartnerTestEnv       = "partner.test";
    private String PartnerProdEnv       = "partner.prod";
    private String EmpDevEnv            = "employee.dev";
    private String EmpTestEnv           = "employee.test";
    private String EmpProdEnv           = "employee.prod";
    private String ConsumerDevEnv       = "consumer.dev";
    private String ConsumerTestEnv      = "consumer.test";
    private String ConsumerProdEnv      = "consumer.prod";

    /**
     * Hosts from the CTHosts list in configured order, or shuffled once at construction when
     * DispMode is R.
     */
    private ArrayList alHosts           = null;
    private String hosts                = null;
    private String port                 = null;
    private String prefLocation         = null;
    private String roundRobin           = null;
    private String keyAlias             = null;
    private String retryCount           = null;
    private String dispatcherTimeout    = null;
    private String authServerTimeout    = null;
    private String actrlClassName       = null;
    private KeyStore keyStore           = null;
    private String certFile             = null;
    private String applName             = null;
    private String hostType			    = null;
    private String dispMode				= null;
    private String locationClass		= null;
    /**
     * Password chosen by the environment branch; loadCert passes it to KeyStore.load.
     */
    public	String certMsg         		= null;

    /**
     * The dev alias and keystore are used only by partner.dev and employee.dev; every other
     * environment, consumer.dev included, gets the prod pair.
     */
    private static final String devAlias ="OffSite";
    private static final String prodAlias ="cleartrust";
    private static final String devCertFile ="OffSite.jks";
    private static final String prodCertFile = "JavaCTRuntimeAPI.jks";
    private static final String devError = "Development Keystore Error";
    private static final String devPassphrase = "<DEV_KEYSTORE_PASSWORD>";
    private static final String prodError= "<PROD_KEYSTORE_PASSWORD>";
    private static final String prodPassphrase = "<PROD_PASSPHRASE>";
    /**
     * applName and ctenv are read as system properties first and, if blank, as keys of the loaded
     * configuration; userCfg is read only as a system property.
     */
    private static final String userDefCfgProp = "com.minozo.appsec.actrl.userCfg";
    private static final String ctEnvProp = "com.minozo.appsec.actrl.ctenv";
    private static final String applNameProp = "com.minozo.appsec.actrl.applName";
    /**
     * Default resource name, resolved by getResourceAsStream relative to this class's package.
     */
    private static final String defCfgName = "ClearTrust.config";

    public AccessControlConfiguration() throws AccessCtrlConfigException {
        // Look for user defined property file
        String userCfgPath = System.getProperty(userDefCfgProp);
        Properties defProps = new  Properties();
        try {
            // Load default properties
            try (InputStream defIn = new BufferedInputStream(this.getClass().getResourceAsStream(defCfgName))) {
                defProps.load( defIn);
            }
            // An unset or empty userCfg property leaves the defaults as the whole configuration;
            // otherwise the file at that path is layered on top and can override any default key.
            if(userCfgPath == null || userCfgPath.length() == 0) {
                props = defProps; // no user cfg, use default config
            } else {
                logger.info("User defined file named "+userCfgPath+" defined.");
                props = new Properties( defProps);
                try (InputStream userIn = new BufferedInputStream( new FileInputStream(userCfgPath))) {
                    props.load(userIn);
                }
            }

        } catch( java.io.IOException iex) {
            // A failed load of either the default resource or the user file ends here and is
            // rethrown as AccessCtrlConfigException.
            logger.error("Property file "+userCfgPath + " is missing or wrong file name was given.");
            throw new AccessCtrlConfigException(iex);
        }

        // A non-blank system property wins over the file value; whitespace-only values count as
        // unset, and a value missing in both places is fatal.
        applName = System.getProperty(applNameProp);
        if(applName == null || applName.trim().length() == 0) { // not set on the command line
            applName = props.getProperty(applNameProp);
            if(applName == null || applName.trim().length() == 0) {
                logger.error("The application name was not set in the system properties or the configuration file.");
                throw new AccessCtrlConfigException("The application name must be set as \"-Dcom.minozo.appsec.actrl.applName=xyz\" for an environment variable or in the config file.");
            }
        }

        String prefix = null;
        // Is CTEnv set on the command line?
        String ctEnv = System.getProperty(ctEnvProp);
        if(ctEnv == null || ctEnv.trim().length() == 0) { // not set on the command line
            ctEnv = props.getProperty(ctEnvProp);
            if(ctEnv == null || ctEnv.trim().length() == 0) {
                logger.error("The CT Environment was not set in the system properties or the configuration file.");
                throw new AccessCtrlConfigException("The CT Environment must be set as \"-Dcom.minozo.appsec.actrl.ctenv=<environment>\" for an environment variable or in the config file.");
            }
        }
        // Matches ctEnv case-insensitively but builds the prefix from the constant, so
        // EMPLOYEE.TEST still reads keys such as employee.test.CTHosts; any name outside the nine
        // throws.
        if(ctEnv.equalsIgnoreCase(PartnerDevEnv)) {
            prefix = PartnerDevEnv + ".";
            keyAlias = devAlias;
            certFile = devCertFile;
            certMsg = devPassphrase;
        } else if(ctEnv.equalsIgnoreCase(PartnerTestEnv)) {
            prefix = PartnerTestEnv + ".";
            keyAlias = prodAlias;
            certFile = prodCertFile;
            certMsg = prodError;
        } else if(ctEnv.equalsIgnoreCase(PartnerProdEnv)) {
            prefix = PartnerProdEnv + ".";
            keyAlias = prodAlias;
            certFile = prodCertFile;
            certMsg = prodError;
        } else if(ctEnv.equalsIgnoreCase(EmpDevEnv)) {
            prefix = EmpDevEnv + ".";
            keyAlias = devAlias;
            certFile = devCertFile;
            certMsg = devPassphrase;
        } else if(ctEnv.equalsIgnoreCase(EmpTestEnv)) {
            prefix = EmpTestEnv + ".";
            keyAlias = prodAlias;
            certFile = prodCertFile;
            certMsg = prodError;
        } else if(ctEnv.equalsIgnoreCase(EmpProdEnv)) {
            prefix = EmpProdEnv + ".";
            keyAlias = prodAlias;
            certFile = prodCertFile;
            certMsg = prodError;
        } else if(ctEnv.equalsIgnoreCase(ConsumerDevEnv)) {
            prefix = ConsumerDevEnv + ".";
            keyAlias = prodAlias;
            certFile = prodCertFile;
            certMsg = prodError;
        } else if(ctEnv.equalsIgnoreCase(ConsumerTestEnv)) {
            prefix = ConsumerTestEnv + ".";
            keyAlias = prodAlias;
            certFile = prodCertFile;
            certMsg = prodError;
        } else if(ctEnv.equalsIgnoreCase(ConsumerProdEnv)) {
            prefix = ConsumerProdEnv + ".";
            keyAlias = prodAlias;
            certFile = prodCertFile;
            certMsg = prodError;
        } else { // bad env
            throw new AccessCtrlConfigException("Environment " +
                    ctEnv + " is not valid.");
        }
        logger.info("Environment:  "+ ctEnv);

        // Load and validate the environment specific properties.
        try {
            // Every key below is required, so a missing one makes getPropValue throw; hosts are
            // split on commas without trimming, so "h1, h2" yields "h1" and " h2".
            hosts = getPropValue(prefix + "CTHosts", true);
            alHosts = new ArrayList(Arrays.asList(hosts.split(",")));

            // Zero and positive values pass; text that is not an integer makes parseInt throw
            // NumberFormatException, which the catch below wraps.
            port = getPropValue(prefix + "CTPort", true);
            if(Integer.parseInt(port) < 0){
                throw new AccessCtrlConfigException("Value for port must be numeric and greater than 0.");
            }

            // Only the first letter of the upper-cased value is kept, so "dispatcher" becomes D
            // and "auth" becomes A; an empty value makes substring throw, which is wrapped below.
            hostType = (getPropValue(prefix + "CTHostType", true).toUpperCase()).substring(0,1);
            if(hostType.compareTo("D") !=0 && hostType.compareTo("A") != 0) {
                throw new AccessCtrlConfigException( "Value for CTHostType must be D (Dispatcher) or A (Authorization Server).");
            }

            // Same first-letter rule: "random" gives R and "standard" gives S.
            dispMode = (getPropValue(prefix + "DispMode", true).toUpperCase()).substring(0,1);
            if( dispMode.compareTo("R") != 0 && dispMode.compareTo("S") != 0) {
                throw new AccessCtrlConfigException("Value for DispMode must be R (RANDOMIZED) or S (STANDARD).");
            }

            // Preferred location is not used.
            prefLocation = null;

            // Must run after dispMode is set above; R shuffles the host list once, so each
            // configuration instance gets its own random order, while S keeps the file order.
            if(getDispMode().equalsIgnoreCase("R")){
                Collections.shuffle(alHosts);
            }

            // Must equal true or false ignoring case, but is stored as written, so getRoundRobin
            // may return "TRUE".
            roundRobin = getPropValue(prefix + "CTRoundRobin", true);
            if(roundRobin.compareToIgnoreCase("true") != 0 &&
               roundRobin.compareToIgnoreCase("false") != 0){

               throw new AccessCtrlConfigException("Value for CTRoundRobin must be true or false.");
            }

            // The retry count and both timeouts follow the port rule: integers of zero or above.
            retryCount = getPropValue(prefix + "CTRetryCount", true);
            if(Integer.parseInt(retryCount) < 0){
                throw new AccessCtrlConfigException("Value for CTRetryCount must be numeric and greater than 0.");
            }

            dispatcherTimeout = getPropValue(prefix + "CTDispTimeout", true);
            if(Integer.parseInt(dispatcherTimeout) < 0){
                throw new AccessCtrlConfigException("Value for CTDispTimeout must be numeric and greater than 0");
            }

            authServerTimeout = getPropValue(prefix + "CTAuthTimeout", true);
            if(Integer.parseInt(authServerTimeout) < 0){
                throw new AccessCtrlConfigException("Value for CTAuthTimeout must be numeric and greater than 0");
            }

            // Not checked here; AccessControlFactory loads this name by reflection, so a bad class
            // name fails only there.
            actrlClassName = getPropValue(prefix + "ActrlClassName", true);

            // CTLocationClass valid values are Default, Omaha or Denver
            locationClass = getPropValue(prefix + "CTLocationClass", true);
            // The comparison is case-sensitive, so "omaha" is rejected.
            if(locationClass.compareTo("Default") != 0 && locationClass.compareTo("Omaha") != 0 && locationClass.compareTo("Denver") != 0){
                throw new AccessCtrlConfigException("Value for CTLocationClass must be \"Default\", \"Omaha\", or \"Denver\".");
            }

            logger.debug("Properties loaded from configuration files.");

            // Runs last because it depends on certFile, keyAlias and certMsg from the environment
            // branch; its SecurityException is caught below like the other failures.
            loadCert(); // Load the keystore

        } catch(Exception ex) {
            // Every failure in the block, including the AccessCtrlConfigExceptions thrown above,
            // is logged and wrapped again in a new AccessCtrlConfigException.
            logger.error(ex.getMessage());
            throw new AccessCtrlConfigException(ex);
        }
	}

    /**
     * Looks the key up through props, so user values override defaults; a missing required key
     * throws, while a missing optional one returns null, and found values are logged at info
     * level.
     */
    private String getPropValue(String prop,boolean required) throws AccessCtrlConfigException {
        String value = props.getProperty(prop);
        if(value == null && required) {
            logger.debug("Property:  "+ prop + " not defined.");
            throw new AccessCtrlConfigException("Property " + prop +
                    " is not defined.");
        }
        logger.info("Property:  "+ prop + "  Value:  " + value);
        return value;
    }

    /**
     * Picks the keystore type from certFile's suffix, ignoring case: .jks uses the SUN provider's
     * JKS type and lower-cases keyAlias to match how JKS stores aliases, while .p12 first
     * registers the providers and then uses PKCS12 from RSA_PKCS12. The file is read from the
     * classpath next to this class with certMsg as the password, and any failure, an unknown
     * suffix included, becomes a SecurityException carrying the cause's message.
     */
    private void loadCert() {
       try {
           if(certFile.toLowerCase().endsWith(".jks")) {
               keyStore = KeyStore.getInstance("JKS", "SUN");
               keyAlias = keyAlias.toLowerCase();
           } else 	if(certFile.toLowerCase().endsWith(".p12")) {
               SecurityProviderLoader.loadCryptoProviders();
               SecurityProviderLoader.loadCertificateProviders();
               keyStore = KeyStore.getInstance("PKCS12", "RSA_PKCS12");
           } else {
               throw new SecurityException("Unknown keystore suffix (expect .jks or .p12): "+certFile);
           }
           keyStore.load(this.getClass().getResourceAsStream(certFile), certMsg.toCharArray());
           logger.info("KeyStore loaded.");
       } catch (Exception e) {
           throw new SecurityException(
                   "Certificate Exception in Keystore: " +
                   e.getMessage());
       }
   }

    /**
    * @return a list of host names.
    */
    public ArrayList getHostNames() {
        // Returns the internal list itself, so changes made by one caller alter the order that
        // later callers see.
        return alHosts;
    }

    /**
    * @return port number that CTAuthServer or CTDispatcher is listening on
    */
    public int getPort() {
        // Parsed on each call; the constructor already proved the text is an integer, so this does
        // not throw.
        return Integer.parseInt(port);
    }

    /**
    * @return host type:  D (Dispatcher) or A (Authorization Server).
    */
    public String getHostType() {
        return hostType;
    }

    /**
    * @return random or standard dispatcher mode.
    */
    public String getDispMode() {
        return dispMode;
    }


    /**
    * @return preferred location.
    */
    public String getPrefList() {
        // Always null, because the constructor sets prefLocation to null and nothing else in this
        // class assigns it.
        return prefLocation;
    }

    /**
    * @return roundRobin value: "true" or "false".
    */
    public String getRoundRobin() {
        return roundRobin;
    }

    /**
    * @return the loaded Keystore.
    */
    public KeyStore getKeystore() {
        return keyStore;
    }

    /**
    * @return alias for server certificate.
    */
    public String getKeyAlias() {
        return keyAlias;
    }

    /**
    * @return retryCount of attempts.
    */
    public int getRetryCount() {
        // Same parse-per-call pattern as getPort, applied to the validated retry count.
        return Integer.parseInt(retryCount);
    }

    /**
    * @return dispatcherTimeout.
    */
    public int getDispatcherTimeout() {
        return Integer.parseInt(dispatcherTimeout);
    }

    /**
    * @return authServerTimeout.
    */
    public int getAuthServerTimeout() {
        return Integer.parseInt(authServerTimeout);
    }

    /**
    * @return name of the concrete AccessControl class being instantiated.
    */
    public String getActrlClassName() {
        return actrlClassName;
    }

    /**
    * @return Application name.
    */
    public String getApplName() {
        return applName;
    }

    /**
    * @return Location class.
    */
    public String getLocationClass() {
        return locationClass;
    }

}
