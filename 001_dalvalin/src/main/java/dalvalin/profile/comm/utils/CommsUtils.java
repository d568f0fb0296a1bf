package dalvalin.profile.comm.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Formats used on handset communications.
 */
public final class CommsUtils {

	/**
	 * Timestamp of a record header: the six binary bytes year (from 2000), month, day, hour, minute,
	 * second, each written as two decimal digits (the order SetTimePacket sends the clock in). Not
	 * thread-safe.
	 */
	public static final DateFormat RECORDHEADERDATEFORMATTER = new SimpleDateFormat("yyMMddHHmmss");

	/**
	 * Constants only. The shared formatter keeps parse state, so threads that use it must take
	 * turns.
	 */
	private CommsUtils() {
	}
}
