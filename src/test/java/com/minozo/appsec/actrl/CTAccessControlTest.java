/*
 * Runs the access control jobs through the instance AccessControlFactory gives, against the user
 * directory the sirrus runtime reads. The tests expect alice to be entitled to Billing approve and
 * bob not. Configuration properties are set once, before the instance is obtained, and all tests
 * share that instance. Each test that turns tokens on therefore relies on the @After hook to turn
 * them off again.
 */
package com.minozo.appsec.actrl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.minozo.appsec.actrl.exception.AccessControlSystemException;
import com.minozo.appsec.actrl.exception.AuthenticationException;
import com.minozo.appsec.actrl.exception.AuthorizationException;
import com.minozo.appsec.actrl.exception.InvalidCredentialException;

import java.util.Hashtable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the shared access control, through AccessControlFactory as a caller gets it, on the
 * stand-in runtime's directory stubs/directory.properties.
 */
public class CTAccessControlTest {

    /**
     * Application function resource shared by the authorization tests; only alice is expected to
     * hold it.
     */
    private static final CTApplication APPROVE = new CTApplication("Billing", "approve");

    private static AccessControl accessControl;

    @BeforeClass
    public static void getInstance() throws Exception {
        System.setProperty("com.minozo.appsec.actrl.applName", "Test");
        System.setProperty("com.minozo.appsec.actrl.ctenv", "employee.test");
        // Set before the first getInstance, so the instance is configured for application Test in
        // employee.test.
        accessControl = AccessControlFactory.getInstance();
    }

    @After
    public void tokensOff() {
        // Resets the shared instance; otherwise a token-enabled test would make later password
        // checks return a token and fail their assertNull.
        accessControl.setTokenEnabled(false);
    }

    @Test
    public void factorySharesOneConfiguredInstance() throws Exception {
        assertTrue(accessControl instanceof CTAccessControl);
        assertSame(accessControl, AccessControlFactory.getInstance());
    }

    @Test
    public void authenticatesByPassword() throws Exception {
        // With tokens off, a good password returns null; once tokens are on, the same call returns
        // a token.
        assertNull(accessControl.authenticate(new BasicCredential("alice", "alice-pw")));
        // A wrong password and an unknown user both give AuthenticationException.
        assertThrows(AuthenticationException.class, () -> accessControl.authenticate(new BasicCredential("alice", "bob-pw")));
        assertThrows(AuthenticationException.class, () -> accessControl.authenticate(new BasicCredential("nobody", "alice-pw")));
        accessControl.setTokenEnabled(true);
        assertNotNull(accessControl.authenticate(new BasicCredential("alice", "alice-pw")));
    }

    @Test
    public void authenticatesByIssuedTokenOnly() throws Exception {
        accessControl.setTokenEnabled(true);
        CTAuthToken token = accessControl.authenticate(new BasicCredential("bob", "bob-pw"));
        // Authenticating with an issued token gives back a token for the same credential.
        assertEquals(token.getCredential(), accessControl.authenticate(token).getCredential());
        // A token the runtime never issued gives InvalidCredentialException here, not
        // AuthenticationException.
        assertThrows(InvalidCredentialException.class, () -> accessControl.authenticate(new CTAuthToken("never-issued")));
    }

    @Test
    public void authorizesEntitledUsersOnly() throws Exception {
        assertNull(accessControl.authorize(new BasicCredential("alice", "alice-pw"), APPROVE));
        // Web server resources are checked by host and URI in the same way: alice may open the
        // reports page but not /admin.
        assertNull(accessControl.authorize(new BasicCredential("alice", "alice-pw"), new CTWebServer("www.minozo.example", "/reports/index.html")));
        assertThrows(AuthorizationException.class, () -> accessControl.authorize(new BasicCredential("bob", "bob-pw"), APPROVE));
        assertThrows(AuthorizationException.class, () -> accessControl.authorize(new BasicCredential("alice", "alice-pw"), new CTWebServer("www.minozo.example", "/admin")));
        // A wrong password fails authentication before any entitlement is checked, so the
        // exception is AuthenticationException.
        assertThrows(AuthenticationException.class, () -> accessControl.authorize(new BasicCredential("alice", "bob-pw"), APPROVE));
    }

    @Test
    public void authorizesTokenOfEntitledUser() throws Exception {
        accessControl.setTokenEnabled(true);
        // alice's token comes from a successful authorize and bob's from authenticate, so
        // token-based authorization is tried for both an entitled and an unentitled user.
        CTAuthToken aliceToken = accessControl.authorize(new BasicCredential("alice", "alice-pw"), APPROVE);
        assertNotNull(accessControl.authorize(aliceToken, APPROVE));
        CTAuthToken bobToken = accessControl.authenticate(new BasicCredential("bob", "bob-pw"));
        assertThrows(AuthorizationException.class, () -> accessControl.authorize(bobToken, APPROVE));
        // An unissued token in authorize gives AuthenticationException, whereas authenticate gives
        // InvalidCredentialException for the same token.
        assertThrows(AuthenticationException.class, () -> accessControl.authorize(new CTAuthToken("never-issued"), APPROVE));
    }

    @Test
    public void testAuthorizeReturnsOnlyForEntitledUser() throws Exception {
        // testAuthorize takes only a user name, with no password, and returns normally when the
        // user is allowed.
        accessControl.testAuthorize("alice", APPROVE);
        assertThrows(AuthorizationException.class, () -> accessControl.testAuthorize("bob", APPROVE));
        assertThrows(AuthenticationException.class, () -> accessControl.testAuthorize("nobody", APPROVE));
    }

    @Test
    public void checksGroupMembership() throws Exception {
        assertTrue(accessControl.isUserInGroup("alice", "managers"));
        assertFalse(accessControl.isUserInGroup("bob", "managers"));
        // An empty user name or a null group throws AccessControlSystemException instead of
        // returning false.
        assertThrows(AccessControlSystemException.class, () -> accessControl.isUserInGroup("", "managers"));
        assertThrows(AccessControlSystemException.class, () -> accessControl.isUserInGroup("alice", null));
    }

    @Test
    public void readsRequestedPropertiesTheUserHas() throws Exception {
        Hashtable alice = accessControl.getUserProperties("alice", CTAccessControl.PERSONAL_INFO_PROPERTIES);
        // The result holds four entries for alice, and telephonenumber keeps both values in the
        // order asserted.
        assertEquals(4, alice.size());
        assertArrayEquals(new String[] {"555-0101", "555-0102"}, (String[]) alice.get("telephonenumber"));
        Hashtable bob = accessControl.getUserProperties("bob", CTAccessControl.PERSONAL_INFO_PROPERTIES);
        assertArrayEquals(new String[] {"Baker"}, (String[]) bob.get("x-ctlastname"));
        // A property bob lacks is left out of the table rather than mapped to an empty array; a
        // null set of names throws.
        assertFalse(bob.containsKey("telephonenumber"));
        assertThrows(AccessControlSystemException.class, () -> accessControl.getUserProperties("alice", null));
    }
}
