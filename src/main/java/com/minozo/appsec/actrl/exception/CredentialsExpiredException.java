package com.minozo.appsec.actrl.exception;

/**
 * Class that represents expired credentials.
 */
public class CredentialsExpiredException extends Exception {

    /**
     * Default serial version UID
     */
    private static final long serialVersionUID = 1160;

    /**
     * Default Constructor
     */
    public CredentialsExpiredException() {
        // A checked exception, separate from AuthenticationException, which is what result code
        // "EXPIRED_PASSWORD" produces.
        super();
    }

    /**
     * Constructor with message hint
     *
     * @param message Hint
     */
    public CredentialsExpiredException(String message) {
        super(message);
    }

    /**
     * Constructor with message hint and cause
     *
     * @param message Hint
     * @param cause The cause of the exception
     */
    public CredentialsExpiredException(String message, Throwable cause) {
        // Keeping the cause lets the underlying stack trace appear as "Caused by".
        super(message, cause);
    }

    /**
     * Constructor with cause
     *
     * @param cause The cause of the exception
     */
    public CredentialsExpiredException(Throwable cause) {
        super(cause);
    }

}
