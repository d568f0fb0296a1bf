/*
 * A DatabaseException subtype with no fields of its own, distinguished only by its type; its
 * constructors forward the message and cause to the superclass.
 */
package dalvalin.profile.exception;

public class TwoInstanceAgainstJavaDB extends DatabaseException {
    
    public TwoInstanceAgainstJavaDB(String message, Throwable cause) {
        super(message, cause);
    }

    public TwoInstanceAgainstJavaDB(String message) {
        super(message);
    }

    public TwoInstanceAgainstJavaDB(Throwable cause) {
        super(cause);
    }
}
