/*
 * Checks how CTResultHelper.verifyResultMap turns a runtime result code into either a normal
 * return or an exception, given a user and a resource name as context.
 */
package com.minozo.appsec.actrl;

import static org.junit.Assert.assertThrows;

import com.minozo.appsec.actrl.exception.AccessControlSystemException;
import com.minozo.appsec.actrl.exception.AuthenticationException;
import com.minozo.appsec.actrl.exception.AuthorizationException;

import java.security.AccessControlException;

import org.junit.Test;

public class CTResultHelperTest {

    /**
     * Asserts that each code throws the expected type; the code is also the assertion message, so
     * a failure names it.
     */
    private static void assertMapped(Class<? extends Throwable> expected, String[] codes) {
        for (int i = 0; i < codes.length; i++) {
            String code = codes[i];
            assertThrows(code, expected, () -> CTResultHelper.verifyResultMap(code, "alice", "Billing-approve"));
        }
    }

    @Test
    public void allowCodesReturn() throws Exception {
        // The allow codes, together with VALID_USER and PROPERTY_READ_SUCCEEDED, must return
        // without throwing.
        String[] codes = {"VALID_USER", "USER_ENTITLEMENT_ALLOW", "GROUP_ENTITLEMENT_ALLOW", "REALM_ENTITLEMENT_ALLOW",
            "SMART_RULE_ALLOW", "PASSIVE_ALLOW", "CACHED_ALLOW", "UNPROTECTED_RESOURCE", "PROPERTY_READ_SUCCEEDED"};
        for (int i = 0; i < codes.length; i++) {
            CTResultHelper.verifyResultMap(codes[i], "alice", "Billing-approve");
        }
    }

    @Test
    public void refusalsMapToTheirExceptions() {
        assertMapped(AuthorizationException.class, new String[] {"ACCESS_DENIED", "CACHED_DENY", "GROUP_ENTITLEMENT_DENY",
            "NO_ENTITLEMENT_DENY", "PASSIVE_DENY", "REALM_ENTITLEMENT_DENY", "SMART_RULE_DENY", "UNKNOWN_RESOURCE",
            "USER_ENTITLEMENT_DENY"});
        assertMapped(AuthenticationException.class, new String[] {"ADMIN_LOCKOUT", "EXPIRED_PASSWORD", "INVALID_PASSWORD",
            "UNKNOWN_USER"});
        // Property read failures map to java.security.AccessControlException, not to one of the
        // library's own exception classes.
        assertMapped(AccessControlException.class, new String[] {"PROPERTY_READ_FAILED", "PROPERTY_NOT_FOUND"});
        // Unknown codes, the empty string and null all become AccessControlSystemException.
        assertMapped(AccessControlSystemException.class, new String[] {"SOMETHING_NEW", "", null});
    }
}
