package dalvalin.profile.comm.protocol;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import dalvalin.profile.HardwareVersionDetails;
import dalvalin.profile.comm.io.ProfileDataInputStream;
import dalvalin.profile.comm.utils.BinaryUtils;
import dalvalin.profile.comm.utils.ProfileUtils;

/**
 * Packet for reading hardware version of the device
 * 
 */
public class ReadHardwareVersionPacket extends AbstractPacket {

	/**
	 * Serial number of the meter, max 4 digits
	 */
	private int serialNumber;

	/**
	 * Count of memory pages available in the meter
	 */
	private int memoryPageCount;

	/**
	 * Count of storage blocks available into device
	 */
	private int storageBlockCount;

	/**
	 * field with range of voltage input (300/600)
	 */
	private int voltInputRange;

	/**
	 * switch option setting of the device (0/1)
	 */
	private int switchSetting;

	/**
	 * Possible values for memory page count
	 */
	private static int memoryPagesValues[] = { 8, 16, 32 };
	/**
	 * Possible values for storage block count
	 */
	private static int storageBlockValues[] = { 102, 230, 240 };

	private static int voltageRangeValues[] = { 300, 600 };

	private static int switchOptionValues[] = { 0, 1 };

	/**
	 * Constructs new read hardware version command packet
	 */
	public ReadHardwareVersionPacket() {
		super(true);
	}

	/**
	 * Constructs new hardware version packet from responce/command stream
	 * 
	 * @param in
	 * @param isCommand
	 * @throws IOException
	 */
	public ReadHardwareVersionPacket(InputStream in, boolean isCommand)
			throws IOException {
		super(in, isCommand);
	}

	@Override
	protected void checkRespose(AbstractPacket packet) throws IOException {
		// Unlike the other packets, these checks throw IllegalStateException. readResponse turns
		// that into ProtocolException.
		if (!(packet instanceof ReadHardwareVersionPacket))
			throw new IllegalStateException("Wrong packet type");
		ReadHardwareVersionPacket rhv = (ReadHardwareVersionPacket) packet;
		// Serial number must be positive. The BCD decoding limits it to at most 4 digits.
		if (rhv.getSerialNumber() <= 0)
			throw new IllegalStateException("Wrong Serial Number: "
					+ rhv.getSerialNumber());
		if (!ProfileUtils.contains(memoryPagesValues, rhv.getMemoryPageCount()))
			throw new IllegalStateException("Wrong memory page count: "
					+ rhv.getMemoryPageCount());
		if (!ProfileUtils.contains(storageBlockValues,
				rhv.getStorageBlockCount()))
			throw new IllegalStateException("Wrong storage block count: "
					+ rhv.getStorageBlockCount());
		if (!ProfileUtils.contains(voltageRangeValues, rhv.getVoltInputRange()))
			throw new IllegalStateException("Wrong volt input range: "
					+ rhv.getVoltInputRange());
		if (!ProfileUtils.contains(switchOptionValues, rhv.getSwitch()))
			throw new IllegalStateException("Wrong switch option: "
					+ rhv.getSwitch());
	}

	@Override
	public byte getPacketHeader() {
		return 0x52;
	}

	@Override
	protected void parsePacketBody(ProfileDataInputStream in)
			throws IOException {
		// The sector byte is skipped here, and the three bytes at the end are padding. All of them
		// still count toward the checksum.
		in.read();
		serialNumber = in.readSwapedShortBCDNumber();
		memoryPageCount = in.readUnsignedByte();
		storageBlockCount = in.readUnsignedByte();
		byte flags = in.readByte();
		// Bit 4 chooses a 600 range over 300, and bit 0 holds the switch setting.
		voltInputRange = BinaryUtils.isBitSet(flags, 4) ? 600 : 300;
		switchSetting = flags & 1;
		in.read();
		in.read();
		in.read();
	}

	@Override
	protected void serializePacket(DataOutputStream out) throws IOException {
		// Only a response has a body. The command consists of the header byte alone.
		if (!isCommand()) {
			out.writeByte(0x38);
			// Written as ASCII, while parsing reads swapped BCD, so serialising and then parsing
			// does not round-trip.
			out.writeShort(BinaryUtils.toASCII(serialNumber));
			out.writeByte(memoryPageCount);
			out.writeByte(storageBlockCount);
			int value = 0;
			value = BinaryUtils.setBit(value, 4, voltInputRange == 600);
			value = BinaryUtils.setBit(value, 0, switchSetting == 1);
			out.writeByte(value);
			out.writeByte(0);
			out.writeByte(0);
			out.writeByte(0);
		}
	}

	public HardwareVersionDetails getDetails() {
		return new HardwareVersionDetails(serialNumber, memoryPageCount,
				storageBlockCount, voltInputRange, switchSetting);
	}

	/**
	 * @return the serialNumber
	 */
	public int getSerialNumber() {
		return serialNumber;
	}

	/**
	 * @return the memoryPageCount
	 */
	public int getMemoryPageCount() {
		return memoryPageCount;
	}

	/**
	 * @return the storageBlockCount
	 */
	public int getStorageBlockCount() {
		return storageBlockCount;
	}

	/**
	 * @return the voltInputRange
	 */
	public int getVoltInputRange() {
		return voltInputRange;
	}

	/**
	 * @return the switch
	 */
	public int getSwitch() {
		return switchSetting;
	}
}
