/*
 * Password credential whose principal and password go to the Credential superclass; it returns the
 * stored credential cast to String and rejects a null or empty password in validateCredential.
 */
package com.minozo.appsec.actrl;

import com.minozo.appsec.actrl.exception.InvalidCredentialException;

/**
 * Example of Credential implementation for a Password credential.
 */
public class BasicCredential extends Credential {

	private static final long serialVersionUID = 10001L;

	public BasicCredential(String principalName, String password)
			throws InvalidCredentialException {
		super(principalName, password);
	}

	public Object getCredential() {
		return (String) super.getCredential();
	}

	public void validateCredential(Object credentialToValidate) throws InvalidCredentialException {
		// A non-String argument makes the cast throw ClassCastException rather than
		// InvalidCredentialException.
		if (credentialToValidate == null || "".equals((String) credentialToValidate)) {
			throw new InvalidCredentialException();
		}
	}
	
}
