package dalvalin.profile.comm.utils;

/**
 * String helpers for logging of handset traffic.
 */
public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * Returns the bytes as two-digit upper-case hex separated by spaces, e.g. "52 00 0A".
	 */
	public static String toHexByteString(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 3);
		for (int i = 0; i < data.length; i++) {
			if (i > 0)
				sb.append(' ');
			// & 0xff turns each byte into 0..255, so it prints as exactly two digits. Empty data
			// gives an empty string.
			sb.append(String.format("%02X", data[i] & 0xff));
		}
		return sb.toString();
	}
}
