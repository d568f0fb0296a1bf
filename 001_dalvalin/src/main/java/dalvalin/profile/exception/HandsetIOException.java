/*
 * Checked IOException subtype that offers only no-argument and message constructors, with none
 * taking a cause.
 */
package dalvalin.profile.exception;

import java.io.IOException;

public class HandsetIOException extends IOException {
    public HandsetIOException() {
    }

    public HandsetIOException(String message) {
        super(message);
    }
}
