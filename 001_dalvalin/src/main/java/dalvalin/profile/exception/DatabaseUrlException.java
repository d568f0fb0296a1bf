/*
 * Adds no state to DatabaseException; its three constructors pass a message, a cause, or both
 * straight to the superclass.
 */
package dalvalin.profile.exception;

public class DatabaseUrlException extends DatabaseException {

    public DatabaseUrlException(String message) {
        super(message);
    }

    public DatabaseUrlException(String message, Throwable cause) {
        super(message, cause);
    }

    public DatabaseUrlException(Throwable cause) {
        super(cause);
    }
}
