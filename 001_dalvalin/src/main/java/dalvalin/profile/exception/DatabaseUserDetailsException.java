/*
 * Holds no fields beyond DatabaseException, so catchers tell it apart only by type; each
 * constructor forwards its message or cause unchanged.
 */
package dalvalin.profile.exception;

public class DatabaseUserDetailsException extends DatabaseException {

    public DatabaseUserDetailsException(String message) {
        super(message);
    }

    public DatabaseUserDetailsException(Throwable cause) {
        super(cause);
    }

    public DatabaseUserDetailsException(String message, Throwable cause) {
        super(message, cause);
    }
}
