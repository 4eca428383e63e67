package com.minozo.appsec.actrl.exception;

/**
 * Class that represents errors in the access control system.
 */
public class AccessControlSystemException extends Exception {

    /**
     * Default serial version UID
     */
    private static final long serialVersionUID = 1120;

    /**
     * Default Constructor
     */
    public AccessControlSystemException() {
        // A checked exception, unlike the SecurityException-based authentication and authorization
        // errors, so callers must catch or declare it.
        super();
    }

    /**
     * Constructor with message hint
     *
     * @param message Hint
     */
    public AccessControlSystemException(String message) {
        super(message);
    }

    /**
     * Constructor with message hint and cause
     *
     * @param message Hint
     * @param cause The cause of the exception
     */
    public AccessControlSystemException(String message, Throwable cause) {
        // Keeping the cause lets the underlying stack trace appear as "Caused by".
        super(message, cause);
    }

    /**
     * Constructor with cause
     *
     * @param cause The cause of the exception
     */
    public AccessControlSystemException(Throwable cause) {
        super(cause);
    }

}
