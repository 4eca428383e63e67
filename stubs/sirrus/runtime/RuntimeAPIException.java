/*
 * Stand-in for the access server's vendor runtime API, which can't be had here.
 */
package sirrus.runtime;

public class RuntimeAPIException extends Exception {

    private static final long serialVersionUID = 1L;

    public RuntimeAPIException(String message) {
        super(message);
    }
}
