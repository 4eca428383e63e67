package com.minozo.appsec.actrl.exception;

/**
 * Access Controller configuration error.
 */
public class AccessCtrlConfigException extends Exception {

    /**
     * Default serial version UID
     */
    private static final long serialVersionUID = 1110;

    /**
     * Default Constructor
     */
    public AccessCtrlConfigException() {
        // A checked exception; callers must catch or declare it.
        super();
    }

    /**
     * Constructor with message hint
     *
     * @param message Hint
     */
    public AccessCtrlConfigException(String message) {
        super(message);
    }

    /**
     * Constructor with message hint and cause
     *
     * @param message Hint
     * @param cause The cause of the exception
     */
    public AccessCtrlConfigException(String message, Throwable cause) {
        // Keeping the cause lets the underlying stack trace appear as "Caused by" when reporting
        // configuration failures.
        super(message, cause);
    }

    /**
     * Constructor with cause
     *
     * @param cause The cause of the exception
     */
    public AccessCtrlConfigException(Throwable cause) {
        super(cause);
    }

}
