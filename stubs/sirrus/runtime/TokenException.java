/*
 * Stand-in for the access server's vendor runtime API, which can't be had here. Thrown for a
 * token that the runtime did not issue.
 */
package sirrus.runtime;

public class TokenException extends RuntimeAPIException {

    private static final long serialVersionUID = 1L;

    public TokenException(String message) {
        super(message);
    }
}
