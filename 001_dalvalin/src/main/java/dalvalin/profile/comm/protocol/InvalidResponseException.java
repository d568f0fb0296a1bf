/*
 * IOException subtype for a reply whose type or content doesn't match the command sent.
 */
package dalvalin.profile.comm.protocol;

import java.io.IOException;

public class InvalidResponseException extends IOException {

	public InvalidResponseException() {
		super();
	}

	public InvalidResponseException(String s) {
		super(s);
	}

}
