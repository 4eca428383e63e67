package com.minozo.appsec.actrl;

import com.minozo.appsec.actrl.exception.InvalidCredentialException;

/****************************************************************************
 * <P>
 * <B>Description:</B><BR>
 * The Credential class that handles the authentication token feature of CT
 * authentication system. Normally, a Credential has an identifier and an
 * associated credential that need to be checked with the access control system.
 * However, a CTAuthToken has only the credential part and the 'identifier'
 * (which stands for username) is null.
 * </P>
 ****************************************************************************/
public class CTAuthToken extends Credential {
    private static final long serialVersionUID = 10002L;
    public CTAuthToken(String token) throws InvalidCredentialException {
        // The identifier is always passed as null, so only the token string identifies the user.
        super(null, token);
    }

    /**
     * Getter for the token credential
     * 
     * @return the token
     */
    public Object getCredential() {
        return (String)super.getCredential();
    }

    /**
     * Validates the credential. This is implementation specific
     * 
     * @param credential
     *            object containing the credential to be validated
     *  
     */
    public void validateCredential(Object credential) throws InvalidCredentialException {
        // Null and the empty string are rejected. A non-String object throws ClassCastException at
        // the cast.
        if ( credential == null || "".equals( (String) credential ) ) {
            throw new InvalidCredentialException();
        }
    }

}
