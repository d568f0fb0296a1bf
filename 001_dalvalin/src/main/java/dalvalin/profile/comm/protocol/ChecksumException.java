/*
 * IOException subtype for a received packet whose byte sum fails the check.
 */
package dalvalin.profile.comm.protocol;

import java.io.IOException;

public class ChecksumException extends IOException {

	public ChecksumException() {
		super();
	}

	public ChecksumException(String s) {
		super(s);
	}

}
