package dalvalin.profile.exception;

/**
 * Unchecked failure of a database operation; the more specific database exceptions extend it.
 */
public class DatabaseException extends RuntimeException {

    /**
     * Unchecked: a method may declare it, as DatabaseGateway.initialize does, but callers need not
     * catch it.
     */
    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }

    public DatabaseException(Throwable cause) {
        super(cause);
    }
}
