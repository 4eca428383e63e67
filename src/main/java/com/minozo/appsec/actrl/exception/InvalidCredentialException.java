package com.minozo.appsec.actrl.exception;

/**
 * Class that represents invalid credentials.
 */
public class InvalidCredentialException extends Exception {

    /**
     * Default serial version UID
     */
    private static final long serialVersionUID = 1190;

    /**
     * Default Constructor
     */
    public InvalidCredentialException() {
        // A checked exception; Credential throws it for a null credential and lets
        // validateCredential throw it for invalid ones.
        super();
    }

    /**
     * Constructor with message hint
     *
     * @param message Hint
     */
    public InvalidCredentialException(String message) {
        super(message);
    }

    /**
     * Constructor with message hint and cause
     *
     * @param message Hint
     * @param cause The cause of the exception
     */
    public InvalidCredentialException(String message, Throwable cause) {
        // Keeping the cause lets the underlying stack trace appear as "Caused by".
        super(message, cause);
    }

    /**
     * Constructor with cause
     *
     * @param cause The cause of the exception
     */
    public InvalidCredentialException(Throwable cause) {
        super(cause);
    }

}
