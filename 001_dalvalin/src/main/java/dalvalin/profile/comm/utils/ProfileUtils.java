package dalvalin.profile.comm.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Profile protocol helpers: the packet checksum, the calibration time format and small lookups.
 */
public final class ProfileUtils {

	/**
	 * Calibration times arrive as 12 ASCII digits in the order of the device clock: year, month,
	 * day, hour, minute, second. Not thread-safe.
	 */
	public static final DateFormat PROFILE_TIME_FORMAT = new SimpleDateFormat("yyMMddHHmmss");

	private ProfileUtils() {
	}

	/**
	 * Returns the checksum for data: the value 0..255 that, added to the byte sum of data, gives 0
	 * modulo 256. Over a whole packet that already holds its checksum byte the result is 0.
	 */
	public static int computeChecksum(byte[] data) {
		int sum = 0;
		// Bytes add in signed, -128..127. The final & 0xff makes the result the same as with an
		// unsigned sum.
		for (byte b : data)
			sum += b;
		// Example: bytes 0x52 0x00 0x0A sum to 92, and -92 & 0xff gives 164 (0xA4). Empty data
		// gives 0.
		return -sum & 0xff;
	}

	/**
	 * The checksum of data as the byte to send after it.
	 */
	public static byte computeChecksumByte(byte[] data) {
		// Checksums 128..255 come out as negative bytes.
		return (byte) computeChecksum(data);
	}

	public static boolean contains(int[] values, int value) {
		for (int v : values)
			if (v == value)
				return true;
		return false;
	}

	/**
	 * Name of the user running this program.
	 */
	public static String GetMachineUser() {
		return System.getProperty("user.name");
	}
}
