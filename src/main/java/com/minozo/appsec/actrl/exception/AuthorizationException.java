package com.minozo.appsec.actrl.exception;

/**
 * Extends SecurityException, so it is unchecked; throws clauses may list it but need not. It has
 * no constructor taking a cause.
 */
public class AuthorizationException extends SecurityException {

    /** 
     * Default serial version UID 
     */
    private static final long serialVersionUID = 1150;

    /**
     * Default Constructor
     */
    public AuthorizationException() {
        super();
    }

    /**
     * Constructor with message hint
     *
     * @param message Hint
     */
    public AuthorizationException(String message) {
        super(message);
    }

}
