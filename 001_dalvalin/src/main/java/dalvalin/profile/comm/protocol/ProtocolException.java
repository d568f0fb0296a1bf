/*
 * IOException subtype thrown when a response fails without an underlying I/O cause.
 */
package dalvalin.profile.comm.protocol;

import java.io.IOException;

public class ProtocolException extends IOException {

	public ProtocolException() {
		super();
	}

	public ProtocolException(String s) {
		super(s);
	}

}
