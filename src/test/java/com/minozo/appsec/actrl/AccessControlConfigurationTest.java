/*
 * Tests how AccessControlConfiguration reads its settings from system properties and from an
 * optional user properties file whose path is given by a system property. setUp sets the
 * application name and environment. tearDown clears those and the user-file property, so no test
 * leaks settings into the next. Each case changes a property or writes a file, then constructs a
 * new configuration to check the result or the exception.
 */
package com.minozo.appsec.actrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import com.minozo.appsec.actrl.exception.AccessCtrlConfigException;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AccessControlConfigurationTest {

    /**
     * Keys of the system properties the configuration reads: the application name, the environment
     * (such as employee.test) and the path of a user properties file.
     */
    private static final String APPL_NAME = "com.minozo.appsec.actrl.applName";
    private static final String CT_ENV = "com.minozo.appsec.actrl.ctenv";
    private static final String USER_CFG = "com.minozo.appsec.actrl.userCfg";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        System.setProperty(APPL_NAME, "Test");
        System.setProperty(CT_ENV, "employee.test");
    }

    @After
    public void tearDown() {
        System.clearProperty(APPL_NAME);
        System.clearProperty(CT_ENV);
        System.clearProperty(USER_CFG);
    }

    /**
     * Writes the content to a new file in the per-test temporary folder and points the user-file
     * property at it, so the next configuration built reads that file.
     */
    private void useUserFile(String content) throws Exception {
        File file = folder.newFile();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(content);
        }
        System.setProperty(USER_CFG, file.getPath());
    }

    @Test
    public void readsEveryEnvironmentInAnyCase() throws Exception {
        String[] envs = {"partner.dev", "partner.test", "partner.prod", "employee.dev", "employee.test",
            "employee.prod", "consumer.dev", "consumer.test", "consumer.prod"};
        for (int i = 0; i < envs.length; i++) {
            // Upper-casing each name checks that environments match regardless of case; each of
            // the nine must give the CT access control class and a keystore.
            System.setProperty(CT_ENV, envs[i].toUpperCase());
            AccessControlConfiguration acc = new AccessControlConfiguration();
            assertEquals(envs[i], "com.minozo.appsec.actrl.CTAccessControl", acc.getActrlClassName());
            assertNotNull(envs[i], acc.getKeystore());
        }
    }

    @Test
    public void userFileWinsOverBundledValues() throws Exception {
        // Cleared so the application name can only come from the file; other keys in the file are
        // the environment name plus a setting, as in employee.test.CTPort.
        System.clearProperty(APPL_NAME);
        useUserFile(APPL_NAME + "=FromFile\nemployee.test.CTHosts=hostA,hostB\nemployee.test.CTPort=7000\n");
        AccessControlConfiguration acc = new AccessControlConfiguration();
        assertEquals("FromFile", acc.getApplName());
        assertEquals(Arrays.asList("hostA", "hostB"), acc.getHostNames());
        assertEquals(7000, acc.getPort());
        // CTHostType is not in the file, so the expected D must come from outside it.
        assertEquals("D", acc.getHostType());
    }

    @Test
    public void refusesMissingOrBadSettings() throws Exception {
        System.clearProperty(APPL_NAME);
        // Without an application name, the constructor throws.
        assertThrows(AccessCtrlConfigException.class, AccessControlConfiguration::new);
        System.setProperty(APPL_NAME, "Test");
        // A blank environment throws, and so does an unknown tier such as qa.
        System.setProperty(CT_ENV, " ");
        assertThrows(AccessCtrlConfigException.class, AccessControlConfiguration::new);
        System.setProperty(CT_ENV, "employee.qa");
        assertThrows(AccessCtrlConfigException.class, AccessControlConfiguration::new);
        System.setProperty(CT_ENV, "employee.test");
        // A user-file path that does not exist throws rather than being skipped.
        System.setProperty(USER_CFG, new File(folder.getRoot(), "missing.properties").getPath());
        assertThrows(AccessCtrlConfigException.class, AccessControlConfiguration::new);
        // Each bad setting is written alone under employee.test: non-numeric or negative numbers,
        // an empty or unknown host type, an unknown dispatch mode, yes as a round-robin flag and
        // an unknown location class.
        String[] badValues = {"CTPort=abc", "CTPort=-1", "CTHostType=X", "CTHostType=", "DispMode=Q",
            "CTRoundRobin=yes", "CTRetryCount=-1", "CTDispTimeout=-1", "CTAuthTimeout=x", "CTLocationClass=omaha"};
        for (int i = 0; i < badValues.length; i++) {
            useUserFile("employee.test." + badValues[i] + "\n");
            assertThrows(badValues[i], AccessCtrlConfigException.class, AccessControlConfiguration::new);
        }
    }
}
