/*
 * Checks that BasicCredential and CTAuthToken reject a null or empty secret at construction by
 * throwing InvalidCredentialException.
 */
package com.minozo.appsec.actrl;

import static org.junit.Assert.assertThrows;

import com.minozo.appsec.actrl.exception.InvalidCredentialException;

import org.junit.Test;

public class CredentialTest {

    @Test
    public void refusesNullOrEmptyCredential() {
        assertThrows(InvalidCredentialException.class, () -> new BasicCredential("alice", null));
        assertThrows(InvalidCredentialException.class, () -> new BasicCredential("alice", ""));
        assertThrows(InvalidCredentialException.class, () -> new CTAuthToken(null));
        assertThrows(InvalidCredentialException.class, () -> new CTAuthToken(""));
    }
}
