package dalvalin.profile.comm.io;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import dalvalin.profile.comm.protocol.ChecksumException;
import dalvalin.profile.comm.utils.BinaryUtils;
import dalvalin.profile.comm.utils.ProfileUtils;

/**
 * Profile short version of DataInput reading and computing checksum. Provides
 * facility for counting checksum and manipulating it. Note, that reading and
 * konvertion of ASCII strings to numbers (and BCD numbers) are done in
 * big-endian manner unlike swapped operations.
 * 
 * 
 */
public class ProfileDataInputStream implements DataInput {
	/**
	 * The byte sum of a valid packet, including its checksum byte, must equal this value.
	 */
	private static final int CONTROL_SUM = 0;
	private DataInputStream in;
	private DataOutputStream dout;
	/**
	 * Every byte read through the recording methods is copied here so the checksum can be computed
	 * over the whole packet.
	 */
	private ByteArrayOutputStream bout = new ByteArrayOutputStream(512);

	/**
	 * Construct stream
	 * 
	 * @param in
	 *            input stream to construct data input stream
	 */
	public ProfileDataInputStream(InputStream in) {
		this.in = new DataInputStream(in);
		dout = new DataOutputStream(bout);
	}

	/**
	 * At end of stream, -1 is recorded as the byte 0xFF, which would alter the checksum.
	 */
	public int read() throws IOException {
		int result = in.read();
		dout.write(result);
		return result;
	}

	@Override
	public byte readByte() throws IOException {
		byte result = in.readByte();
		dout.writeByte(result);
		return result;
	}

	@Override
	public int readUnsignedByte() throws IOException {
		int result = in.readUnsignedByte();
		// writeByte keeps only the low 8 bits, so the unsigned value is recorded unchanged.
		dout.writeByte(result);
		return result;
	}

	@Override
	public int readInt() throws IOException {
		int result = in.readInt();
		dout.writeInt(result);
		return result;
	}

	/**
	 * Method to read BCD numbers out of stream. Read bytes are recorded for
	 * the checksum.
	 * 
	 * @throws EOFException
	 *             if there is not enough data
	 * @throws IOException
	 *             in case of I/O error
	 * @throws NumberFormatException
	 *             when the read byte is out of range
	 * @return int read number from BCD number
	 */
	public int readBCDnumber() throws NumberFormatException, IOException {
		// Consumes four big-endian bytes, all of which count toward the checksum.
		return BinaryUtils.fromBcd(readInt());
	}

	/**
	 * Metho to read ASCII numbers out of stream. Read bytes are recorded for
	 * the checksum.
	 * 
	 * @throws EOFException
	 *             if there is not enough data
	 * @throws IOException
	 *             in case of I/O error
	 * @return int read number from ASCII number
	 */
	public int readASCIInumber() throws IOException {
		return BinaryUtils.fromASCII(readInt());
	}

	/**
	 * Only the bytes actually read are recorded. A short read leaves the tail of b untouched and
	 * unrecorded.
	 */
	public int read(byte[] b) throws IOException {
		int result = in.read(b);
		if (result > 0)
			dout.write(b, 0, result);
		return result;
	}

	@Override
	public short readShort() throws IOException {
		short result = in.readShort();
		dout.writeShort(result);
		return result;
	}

	@Override
	public int readUnsignedShort() throws IOException {
		int result = in.readUnsignedShort();
		dout.writeShort(result);
		return result;
	}

	/**
	 * Reads little-endian short from stream. Read bytes are recorded for the
	 * checksum.
	 * 
	 * @throws EOFException
	 *             if there is not enough data
	 * @throws IOException
	 *             in case of i/O error
	 * @return result int value
	 */
	public int readSwapedShort() throws IOException {
		// Swaps the two bytes of the big-endian short. For bytes 0x34 0x12 the result is 0x1234.
		return BinaryUtils.swapBytes(readShort());
	}

	/**
	 * Reads little-endian short from stream. Read bytes are recorded for the
	 * checksum.
	 * 
	 * @throws EOFException
	 *             if there is not enough data
	 * @throws IOException
	 *             in case of i/O error
	 * @throws NumberFormatException
	 *             in case of number out of valid BCD range
	 * @return result int value
	 */
	public int readSwapedShortBCDNumber() throws NumberFormatException,
			IOException {
		return BinaryUtils.fromBcd(readSwapedShort());
	}

	/**
	 * Reads little-endian short from stream. Read bytes are recorded for the
	 * checksum.
	 * 
	 * @throws EOFException
	 *             if there is not enough data
	 * @throws IOException
	 *             in case of I/O error
	 * @return unsigned short done as int
	 */
	public int readSwapedUnsignedShort() throws IOException {
		return BinaryUtils.swapBytes(readUnsignedShort());
	}

	/**
	 * Returns array of currently-read bytes
	 */
	public byte[] content() {
		return bout.toByteArray();
	}

	/**
	 * Returns count of currently-read bytes
	 */
	public int size() {
		return bout.size();
	}

	/**
	 * Clears internal array of currently-read bytes
	 */
	public void clearContent() {
		// Replaces the buffer instead of resetting it. Any bytes written earlier are dropped.
		bout = new ByteArrayOutputStream(512);
		dout = new DataOutputStream(bout);
	}

	/**
	 * Checks array of currently-read bytes with given one appended: byte-by-byte
	 * sum should be 0.
	 * 
	 * @param chkSum
	 *            sum byte to append to the end
	 * @throws ChecksumException
	 *             if the check of the result sum is wrong
	 */
	public void checksum(byte chkSum) throws ChecksumException {
		// The byte is appended to the recorded content, so calling this twice includes the earlier
		// checksum byte as well.
		bout.write(chkSum);
		int computed = ProfileUtils.computeChecksum(content());
		if (CONTROL_SUM != computed) {
			throw new ChecksumException("Computed: " + computed + " Expected: "
					+ CONTROL_SUM);
		}
	}

	/**
	 * Passes to internal InputStream
	 */
	@Override
	public boolean readBoolean() throws IOException {
		return in.readBoolean();
	}

	/**
	 * Passes to internal InputStream
	 */
	@Override
	public char readChar() throws IOException {
		return in.readChar();
	}

	/**
	 * Passes to internal InputStream
	 */
	@Override
	public double readDouble() throws IOException {
		return in.readDouble();
	}

	/**
	 * Passes to internal InputStream
	 */
	@Override
	public float readFloat() throws IOException {
		return in.readFloat();
	}

	/**
	 * Passes to internal InputStream
	 */
	@Override
	public void readFully(byte[] b, int off, int len) throws IOException {
		in.readFully(b, off, len);
	}

	/**
	 * Passes to internal InputStream
	 */
	@Override
	public void readFully(byte[] b) throws IOException {
		in.readFully(b);
	}

	/**
	 * Passes to internal InputStream
	 */
	@Override
	@Deprecated
	public String readLine() throws IOException {
		return in.readLine();
	}

	/**
	 * Passes to internal InputStream
	 */
	@Override
	public long readLong() throws IOException {
		return in.readLong();
	}

	/**
	 * Passes to internal InputStream
	 */
	@Override
	public String readUTF() throws IOException {
		return in.readUTF();
	}

	/**
	 * Passes to internal InputStream
	 */
	@Override
	public int skipBytes(int n) throws IOException {
		return in.skipBytes(n);
	}

	/**
	 * Passes to internal InputStream
	 */
	public int available() throws IOException {
		return in.available();
	}
}
