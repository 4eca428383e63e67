/*
 * Turns the string result code of a security check into either a debug log entry or a logged
 * warning plus an exception. Allow codes return normally. Each known deny or failure code maps to
 * one message constant, which is logged at warn and thrown with the subject and resource as a
 * prefix. Identity problems raise AuthenticationException and entitlement denials raise
 * AuthorizationException, both unchecked through SecurityException. Any unrecognised code,
 * including null, is logged at error and raised as the checked AccessControlSystemException.
 */
package com.minozo.appsec.actrl;

import com.minozo.appsec.actrl.exception.AccessControlSystemException;
import com.minozo.appsec.actrl.exception.AuthenticationException;
import com.minozo.appsec.actrl.exception.AuthorizationException;

import java.security.AccessControlException;

import org.apache.log4j.Logger;

/**
 * Holds only static members; verifyResultMap is protected, so it can be called only from
 * subclasses or from classes in the same package.
 */
public class CTResultHelper {

    /**
     * Messages.
     */
    private static final String ACCESS_DENIED = "Access Denied.";
    /**
     * Message texts appended to the "For (subject, resource) : " prefix; each constant is used by
     * exactly one branch below.
     */
    private static final String ADMIN_LOCKOUT = "Access Locked Out.";
    private static final String CACHED_DENY = "Cached Access Deny.";
    private static final String EXPIRED_CREDENTIAL = "Expired credentials.";
    private static final String GROUP_ENTITLEMENT_DENY = "Access was denied due to a group-level explicit entitlement.";
    private static final String INVALID_PASSWORD = "Invalid user name or password";
    private static final String NO_ENTITLEMENT_DENY = "Access Denied to resource.";
    private static final String PASSIVE_DENY = "Access was denied because the resource lacking explicit entitlement.";
    private static final String REALM_ENTITLEMENT_DENY = "Access was denied due to a realm-level explicit entitlement.";
    private static final String SMART_RULE_DENY = "Access denied due to smart rule entitlement.";
    /**
     * Same wording as INVALID_PASSWORD apart from the trailing period, so an unknown user and a
     * wrong password read almost alike to the caller.
     */
    private static final String UNKNOWN_USER = "Invalid user name or password.";
    private static final String UNKNOWN_RESOURCE = "Unknown Resource";
    private static final String USER_ENTITLEMENT_DENY = "Access to resource denied";
    private static final String PROPERTY_READ_FAILED = "Failed to retrieve property for unknown reasons.";
    private static final String PROPERTY_NOT_FOUND = "The specified property that does not correspond to any exportable property.";
    /**
     * Shared by all calls: allow results go to debug, known denials to warn, and unrecognised
     * codes to error.
     */
    private static Logger logger = Logger.getLogger(CTResultHelper.class);

    /**
     * Shared check of a security result code.
     * 
     * @param resultCode The result code of the security check.
     * @param subject The user name, or requester of the security check.
     * @param resource The name of the resource, or the object of the security check.
     * @throws AuthenticationException
     * @throws AuthorizationException
     * @throws AccessControlSystemException
     */
    protected static void verifyResultMap(String resultCode, String subject, String resource) throws AuthenticationException, AuthorizationException, AccessControlSystemException {

        /*
         * Verify result
         */
        final String prefix = "For (" + subject + ", " + resource + ") : ";
        // Each test calls equals on the literal, so a null resultCode causes no
        // NullPointerException here; it matches nothing and falls to the final else. Matching is
        // case-sensitive, so "valid_user" also ends there. These nine codes count as success.
        if ("VALID_USER".equals(resultCode) || "USER_ENTITLEMENT_ALLOW".equals(resultCode) || "GROUP_ENTITLEMENT_ALLOW".equals(resultCode) || "REALM_ENTITLEMENT_ALLOW".equals(resultCode)
                || "SMART_RULE_ALLOW".equals(resultCode) || "PASSIVE_ALLOW".equals(resultCode) || "CACHED_ALLOW".equals(resultCode) || "UNPROTECTED_RESOURCE".equals(resultCode)
                || "PROPERTY_READ_SUCCEEDED".equals(resultCode)) {
            // Example: subject "user1", resource "/orders" and code "CACHED_ALLOW" log "For
            // (user1, /orders) : CACHED_ALLOW" and the method returns.
            logger.debug(prefix + resultCode);
        } else if ("ACCESS_DENIED".equals(resultCode)) {
            logger.warn(prefix + ACCESS_DENIED);
            // Authorization denials keep the full prefix in the exception message, so the caller
            // sees which subject and resource were refused.
            throw new AuthorizationException(prefix + ACCESS_DENIED);
        } else if ("ADMIN_LOCKOUT".equals(resultCode)) {
            logger.warn(prefix + ADMIN_LOCKOUT);
            // Unlike the other branches, the thrown message leaves out the subject/resource
            // prefix; those appear only in the warn log.
            throw new AuthenticationException("Your access has been locked,  try again later or contact your web Administrator");
        } else if ("CACHED_DENY".equals(resultCode)) {
            logger.warn(prefix + CACHED_DENY);
            throw new AuthorizationException(prefix + CACHED_DENY);
        } else if ("EXPIRED_PASSWORD".equals(resultCode)) {
            logger.warn(prefix + EXPIRED_CREDENTIAL);
            // The code EXPIRED_PASSWORD uses the EXPIRED_CREDENTIAL text; it is the one branch
            // where the code and constant names differ.
            throw new AuthenticationException(prefix + EXPIRED_CREDENTIAL);
        } else if ("GROUP_ENTITLEMENT_DENY".equals(resultCode)) {
            logger.warn(prefix + GROUP_ENTITLEMENT_DENY);
            throw new AuthorizationException(prefix + GROUP_ENTITLEMENT_DENY);
        } else if ("INVALID_PASSWORD".equals(resultCode)) {
            logger.warn(prefix + INVALID_PASSWORD);
            throw new AuthenticationException(prefix + INVALID_PASSWORD);
        } else if ("NO_ENTITLEMENT_DENY".equals(resultCode)) {
            logger.warn(prefix + NO_ENTITLEMENT_DENY);
            throw new AuthorizationException(prefix + NO_ENTITLEMENT_DENY);
        } else if ("PASSIVE_DENY".equals(resultCode)) {
            logger.warn(prefix + PASSIVE_DENY);
            throw new AuthorizationException(prefix + PASSIVE_DENY);
        } else if ("REALM_ENTITLEMENT_DENY".equals(resultCode)) {
            logger.warn(prefix + REALM_ENTITLEMENT_DENY);
            throw new AuthorizationException(prefix + REALM_ENTITLEMENT_DENY);
        } else if ("SMART_RULE_DENY".equals(resultCode)) {
            logger.warn(prefix + SMART_RULE_DENY);
            throw new AuthorizationException(prefix + SMART_RULE_DENY);
        } else if ("UNKNOWN_USER".equals(resultCode)) {
            logger.warn(prefix + UNKNOWN_USER);
            // ADMIN_LOCKOUT, EXPIRED_PASSWORD, INVALID_PASSWORD and UNKNOWN_USER are the four
            // codes that raise AuthenticationException.
            throw new AuthenticationException(prefix + UNKNOWN_USER);
        } else if ("UNKNOWN_RESOURCE".equals(resultCode)) {
            logger.warn(prefix + UNKNOWN_RESOURCE);
            // An unknown resource is reported as an authorization denial, not as a system error.
            throw new AuthorizationException(prefix + UNKNOWN_RESOURCE);
        } else if ("USER_ENTITLEMENT_DENY".equals(resultCode)) {
            logger.warn(prefix + USER_ENTITLEMENT_DENY);
            throw new AuthorizationException(prefix + USER_ENTITLEMENT_DENY);
        } else if ("PROPERTY_READ_FAILED".equals(resultCode)) {
            logger.warn(prefix + PROPERTY_READ_FAILED);
            throw new AccessControlException(prefix + PROPERTY_READ_FAILED);
        } else if ("PROPERTY_NOT_FOUND".equals(resultCode)) {
            logger.warn(prefix + PROPERTY_NOT_FOUND);
            throw new AccessControlException(prefix + PROPERTY_NOT_FOUND);
        } else {
            // This log line carries only the raw code, without the prefix, for example "Unexpected
            // Result Code. ResultCode = null".
            logger.error("Unexpected Result Code. ResultCode = " + resultCode);
            throw new AccessControlSystemException("Unexpected Result Code,  Contact Application Security Team. ResultCode = " + resultCode);
        }

    }
}
