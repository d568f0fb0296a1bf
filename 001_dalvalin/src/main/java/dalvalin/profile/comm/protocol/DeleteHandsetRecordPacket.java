/*
 * Asks the meter to delete one record, named by a header number and a record number, using a
 * command packet with header byte 0x45. The same class also parses the reply. A reply is built
 * through the stream constructor, which reads the body and then the trailing checksum.
 * checkRespose accepts it only if it is the same packet type and echoes the header number.
 */
package dalvalin.profile.comm.protocol;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import dalvalin.profile.comm.io.ProfileDataInputStream;
import dalvalin.profile.comm.utils.ProfileUtils;

/**
 * Packet for deleting a handset record
 * 
 * 
 */
public class DeleteHandsetRecordPacket extends AbstractPacket {
	private int headerNumber;
	private int recordNumber;

	public DeleteHandsetRecordPacket(int headerNumber, int recordNumber) {
		super(true);
		this.headerNumber = headerNumber;
		// Both numbers must be non-negative, but only their low bits are sent. A header of 300
		// goes out as 0x2C, and a record number of 70000 goes out as 0x1170.
		if (this.headerNumber < 0)
			throw new IllegalArgumentException("Negative Header number");
		this.recordNumber = recordNumber;
		if (this.recordNumber < 0)
			throw new IllegalArgumentException("Negative Record number");
	}

	public DeleteHandsetRecordPacket(InputStream in, boolean isCommand)
			throws IOException {
		super(in, isCommand);
	}

	@Override
	protected void checkRespose(AbstractPacket packet) throws IOException {
		if (!(packet instanceof DeleteHandsetRecordPacket)) {
			throw new InvalidResponseException("Packet type missmatch");
		}
		DeleteHandsetRecordPacket dr = (DeleteHandsetRecordPacket) packet;
		if (headerNumber != dr.getHeaderNumber())
			throw new InvalidResponseException("Record Header missmatch");
	}

	@Override
	public byte getPacketHeader() {
		return 0x45;
	}

	@Override
	protected void parsePacketBody(ProfileDataInputStream in)
			throws IOException {
		int sector = in.readByte() & 0xff;
		// A nonzero sector yields header 255, which fails checkRespose unless the command also
		// used 255.
		if (sector == 0)
			setHeaderNumber(in.readUnsignedByte());
		else
			setHeaderNumber(255);
	}

	@Override
	protected void serializePacket(DataOutputStream out) throws IOException {
		// The array mirrors the full frame so the checksum byte covers the header byte too. For
		// example, header 3 and record 258 give 45 00 03 01 02.
		byte result[] = new byte[5];
		result[0] = 0x45;
		result[1] = 0;
		result[2] = (byte) headerNumber;
		result[3] = (byte) ((recordNumber & 0xff00) >> 8);
		result[4] = (byte) (recordNumber & 0xff);
		out.writeByte(0);
		out.writeByte(headerNumber);
		// writeShort sends the high byte first, matching result[3] and result[4].
		out.writeShort(recordNumber);
		out.writeByte(ProfileUtils.computeChecksumByte(result));
	}

	public int getHeaderNumber() {
		return headerNumber;
	}

	public void setHeaderNumber(int headerNumber) {
		this.headerNumber = headerNumber;
	}

	public int getRecordNumber() {
		return recordNumber;
	}

	public void setRecordNumber(int recordNumber) {
		this.recordNumber = recordNumber;
	}
}
