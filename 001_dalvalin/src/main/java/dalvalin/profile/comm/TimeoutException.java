/*
 * IOException subtype thrown by polled reads when input times out.
 */
package dalvalin.profile.comm;

import java.io.IOException;

public class TimeoutException extends IOException {

	public TimeoutException() {
		super();
	}

	public TimeoutException(String s) {
		super(s);
	}

}
