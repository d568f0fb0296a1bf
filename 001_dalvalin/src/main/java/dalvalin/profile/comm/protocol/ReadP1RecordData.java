/*
 * Requests a record by header number with a command packet whose header byte is 0x44, and parses
 * the response's current and voltage samples. The response body is a sector byte, a message type,
 * a count, that many current samples, and then the voltage samples. Each sample is read with the
 * swapped-short reader and written back as two bytes into its own array. No trailing checksum is
 * read, because AbstractPacket skips that step for this class.
 */
package dalvalin.profile.comm.protocol;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import dalvalin.profile.comm.io.ProfileDataInputStream;

public class ReadP1RecordData extends AbstractPacket {
	private int header;
	/**
	 * Holds current
	 */
	private byte[] current;
	private byte[] voltage;

	
	/**
	 * The header is not range-checked, and serializePacket sends only its low byte.
	 */
	public ReadP1RecordData(int header) {
		this(true);
		this.header = header;
	}

	protected ReadP1RecordData(boolean isCommand) {
		super(isCommand);
	}

	protected ReadP1RecordData(InputStream in, boolean isCommand)
			throws IOException {
		super(in, isCommand);
	}

	@Override
	protected void checkRespose(AbstractPacket packet) throws IOException {
		if (!(packet instanceof ReadP1RecordData)) {
			throw new InvalidResponseException("Bad packet type");
		}
		// A packet of the right type that is marked as a command is still rejected.
		if (!packet.isResponse())
			throw new InvalidResponseException("Not Response");
	}

	@Override
	public byte getPacketHeader() {
		return 0x44;
	}

	@Override
	protected void parsePacketBody(ProfileDataInputStream in)
			throws IOException {
		in.readByte(); // sector
		in.readUnsignedByte(); // message type
		// The count is unsigned: a value of 0x8000 or higher is a count like any other.
		int count = in.readSwapedUnsignedShort(); // number of current samples
		// Each sample takes two bytes, so the buffer starts at count * 2.
		ByteArrayOutputStream temp = new ByteArrayOutputStream(count * 2);
		DataOutputStream out = new DataOutputStream(temp);
		for (int i = 0; i < count; i++) {
			int currentValue = in.readSwapedShort();
			out.writeShort(currentValue); // currents
		}
		current = temp.toByteArray();
		// one voltage sample for every five current samples, rounded up
		count = (count + 4) / 5;
		// With 12 currents, count becomes (12 + 4) / 5 = 3, so 6 voltage bytes are read. With 0
		// currents, none are read.
		temp = new ByteArrayOutputStream(count * 2);
		out = new DataOutputStream(temp);
		for (int i = 0; i < count; i++) {
			int voltageValue = in.readSwapedShort();
			out.writeShort(voltageValue); // voltages
		}
		voltage = temp.toByteArray();
		// skip rest of record
		int rest;
		// Only bytes already reported as available are drained; bytes arriving later stay in the
		// stream.
		while ((rest = in.available()) > 0) {
			byte[] data = new byte[rest];
			in.read(data);
		}
	}

	@Override
	protected void serializePacket(DataOutputStream out) throws IOException {
		// The body is sector 0 then the header number, with no checksum byte.
		out.writeByte(0);
		out.writeByte(header);
	}

	public byte[] getCurrent() {
		return current;
	}

	public byte[] getVoltage() {
		return voltage;
	}
}
