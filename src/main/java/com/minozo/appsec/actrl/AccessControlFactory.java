/*
 * Lazily creates one process-wide AccessControl: the first call builds an
 * AccessControlConfiguration, reads the implementation class name from it and instantiates that
 * class through its no-argument constructor. Because the method is synchronized, concurrent first
 * calls still create only one instance.
 */
package com.minozo.appsec.actrl;

import com.minozo.appsec.actrl.exception.AccessCtrlConfigException;

import org.apache.log4j.Logger;

public class AccessControlFactory {
    private static Logger logger = Logger.getLogger( AccessControlFactory.class);

    private static AccessControl instance = null;

    public static synchronized AccessControl getInstance()
    throws LinkageError, ExceptionInInitializerError , java.lang.ClassNotFoundException, AccessCtrlConfigException, Exception {
        if (instance == null) {
            AccessControlConfiguration acc = new AccessControlConfiguration();
            String actrlClassName = acc.getActrlClassName();
            logger.info( "Using the AccessControl class name = " + actrlClassName);
            try {
                instance = (AccessControl)Class.forName(actrlClassName).newInstance();
            } catch( Exception e) {
                logger.error("Failed creating "+actrlClassName+" class.", e );
                // instance stays null after a failure, so the next call retries from the
                // configuration step.
                throw e;
            }
        }
        return instance;
    }
}
