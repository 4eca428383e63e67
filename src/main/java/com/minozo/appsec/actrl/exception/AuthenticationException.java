package com.minozo.appsec.actrl.exception;

/**
 * Extends SecurityException, so it is unchecked; throws clauses may list it but need not. It has
 * no constructor taking a cause.
 */
public class AuthenticationException extends SecurityException {

    /**
     * Default serial version UID
     */
    private static final long serialVersionUID = 1140;

    /**
     * Default Constructor
     */
    public AuthenticationException() {
        super();
    }

    /**
     * Constructor with message hint
     *
     * @param message Hint
     */
    public AuthenticationException(String message) {
        super(message);
    }

}
