package dalvalin.profile.comm.utils;

import java.util.Arrays;

/**
 * Bit, byte-order and number-coding helpers for the handset protocol. BCD and ASCII numbers are
 * read big-endian (the first byte holds the most significant digits); the device sends its 16-bit
 * values little-endian, which swapBytes turns around.
 */
public final class BinaryUtils {

	/**
	 * Holds static helpers only and is never instantiated.
	 */
	private BinaryUtils() {
	}

	/**
	 * Returns value with the bit at pos set (on) or cleared (off).
	 */
	public static int setBit(int value, int pos, boolean on) {
		if (on)
			return value | (1 << pos);
		return value & ~(1 << pos);
	}

	/**
	 * Tests the bit at pos (0 = least significant).
	 */
	public static boolean isBitSet(int value, int pos) {
		return ((value >> pos) & 1) != 0;
	}

	/**
	 * Swaps the two bytes of a short keeping the sign of the result: 0x3412 gives 0x1234, 0x00FF
	 * gives 0xFF00 (-256).
	 */
	public static short swapBytes(short value) {
		// The & 0xff on the high byte drops the sign bits that >> carries in for a negative short,
		// so 0x8012 gives 0x1280.
		return (short) (((value & 0xff) << 8) | ((value >> 8) & 0xff));
	}

	/**
	 * Swaps the two low bytes of an unsigned 16-bit value: 0x00FF gives 0xFF00 (65280).
	 */
	public static int swapBytes(int value) {
		return ((value & 0xff) << 8) | ((value >> 8) & 0xff);
	}

	/**
	 * Decodes a packed BCD number, two digits a byte, most significant nibble first: 0x00001234
	 * gives 1234.
	 * 
	 * @throws NumberFormatException
	 *             if a nibble is not a decimal digit
	 */
	public static int fromBcd(int bcd) throws NumberFormatException {
		int result = 0;
		// All eight nibbles are read from the top, so leading zero nibbles add nothing; the
		// largest result is 99999999, which fits an int.
		for (int shift = 28; shift >= 0; shift -= 4) {
			int digit = (bcd >>> shift) & 0xf;
			if (digit > 9)
				throw new NumberFormatException("Not a BCD number: 0x"
						+ Integer.toHexString(bcd));
			result = result * 10 + digit;
		}
		return result;
	}

	/**
	 * Decodes four ASCII digits held big-endian in an int: the bytes "0123" give 123. Any byte that
	 * is not a digit makes the result -1.
	 */
	public static int fromASCII(int ascii) {
		int result = 0;
		for (int shift = 24; shift >= 0; shift -= 8) {
			// The byte is masked to 0..255 before the cast, and any byte outside '0'..'9' makes
			// digit negative.
			int digit = Character.digit((char) ((ascii >>> shift) & 0xff), 10);
			if (digit < 0)
				return -1;
			result = result * 10 + digit;
		}
		return result;
	}

	/**
	 * Encodes the last four decimal digits of value as ASCII bytes, big-endian: 123 gives the bytes
	 * "0123" (0x30313233).
	 */
	public static int toASCII(int value) {
		int result = 0;
		for (int i = 0; i < 4; i++) {
			// Digit i goes into byte i counted from the low end, which puts the least significant
			// digit last in big-endian order. Digits past the fourth are dropped, so 12345 gives
			// "2345".
			result |= ('0' + value % 10) << (8 * i);
			value /= 10;
		}
		return result;
	}

	/**
	 * Copies size bytes of data starting at offset.
	 */
	public static byte[] getSubArray(byte[] data, int offset, int size) {
		// A range running past the end of data is padded with zero bytes, not refused; an offset
		// beyond data.length throws.
		return Arrays.copyOfRange(data, offset, offset + size);
	}
}
