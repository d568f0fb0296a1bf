package dalvalin.profile.comm.utils;

import java.util.Arrays;

/**
 * Byte buffer that grows as bytes are appended.
 */
public class ExpandableByteArray {
	private byte[] buffer;
	private int count;

	public ExpandableByteArray(int initialCapacity) {
		buffer = new byte[initialCapacity];
	}

	/**
	 * Makes room for at least size bytes in all.
	 */
	public void ensureSize(int size) {
		// Never shrinks, and count is left as it is.
		if (size > buffer.length)
			buffer = Arrays.copyOf(buffer, size);
	}

	/**
	 * Appends all of data.
	 */
	public void add(byte[] data) {
		if (count + data.length > buffer.length)
			ensureSize(Math.max(count + data.length, buffer.length * 2));
		System.arraycopy(data, 0, buffer, count, data.length);
		count += data.length;
	}

	/**
	 * Returns a copy of the bytes appended so far.
	 */
	public byte[] toArray() {
		return Arrays.copyOf(buffer, count);
	}
}
