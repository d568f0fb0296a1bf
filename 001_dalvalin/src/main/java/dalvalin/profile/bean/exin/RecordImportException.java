package dalvalin.profile.bean.exin;

import java.io.IOException;

/**
 * Subclass of IOException, so callers that already catch IOException catch import failures too.
 */
public class RecordImportException extends IOException {
	/**
	 * Default constructor
	 */
	public RecordImportException() {
		super();
	}

	/**
	 * Constructs this object with a caused exception
	 * @param cause original thrown exception
	 */
	public RecordImportException(Throwable cause) {
		super(cause);
	}

	/**
	 * Constructs this object with a specified message
	 * @param message error message
	 */
	public RecordImportException(String message) {
		super(message);
	}
}
