package dalvalin.profile.comm.protocol;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import dalvalin.profile.comm.io.ProfileDataInputStream;

/**
 * Packet representing calibration data read procedure
 * 
 */
public class ReadCalibrationDataPacket extends AbstractPacket {

	/**
	 * field with printed time of last curretn calibraiton
	 */
	private String lastCurrentCalibration;

	/**
	 * field with printed time of last voltage calibraiton
	 */
	private String lastVoltageCalibration;

	/**
	 * array with the six calibration numbers
	 */
	private int[] calibrationNumbers;

	/**
	 * Constructs new calibration data command packet
	 */
	public ReadCalibrationDataPacket() {
		super(true);
	}

	/**
	 * Constructs new calibration data packet with respoce/command message type
	 * 
	 * @param isCommand
	 *            if true -- command, false - response
	 */
	public ReadCalibrationDataPacket(boolean isCommand) {
		super(isCommand);
	}

	/**
	 * Constructs calibration data packet from response packet
	 * 
	 * @param in
	 *            stream to parse
	 * @param isCommand
	 *            if the packet is command
	 * @throws IOException
	 */
	public ReadCalibrationDataPacket(InputStream in, boolean isCommand)
			throws IOException {
		super(in, isCommand);
	}

	@Override
	protected void checkRespose(AbstractPacket packet) throws IOException {
		if (packet instanceof ReadCalibrationDataPacket) {
			ReadCalibrationDataPacket rcdp = (ReadCalibrationDataPacket) packet;
			// Each calibration time is built from 12 bytes, so its length is normally 12. This
			// check mainly guards against an empty string.
			if (rcdp.getLastCurrentCalibration().length() == 0
					|| rcdp.getLastVoltageCalibration().length() == 0) {
				throw new InvalidResponseException(
						"One of Calibration time is wrong: "
								+ rcdp.getLastCurrentCalibration() + " "
								+ rcdp.getLastVoltageCalibration());
			}
			if (rcdp.getCalibrationNumbers().length == 0)
				throw new InvalidResponseException("Missing calibration data");
		} else {
			throw new InvalidResponseException("Wrong packet type");
		}
	}

	@Override
	public byte getPacketHeader() {
		return 0x43;
	}

	/**
	 * Layout: sector byte, 12-byte current calibration time, four BCD ints, 12-byte voltage
	 * calibration time, then two BCD ints. Each time is read byte by byte, as it may arrive in
	 * several chunks.
	 */
	@Override
	protected void parsePacketBody(ProfileDataInputStream in)
			throws IOException {
		in.read(); // sector byte
		byte[] buf = new byte[12];
		for (int i = 0; i < buf.length; i++)
			buf[i] = in.readByte();
		// Decoded with the platform default charset.
		lastCurrentCalibration = new String(buf);
		calibrationNumbers = new int[6];
		calibrationNumbers[0] = in.readBCDnumber();
		calibrationNumbers[1] = in.readBCDnumber();
		calibrationNumbers[2] = in.readBCDnumber();
		calibrationNumbers[3] = in.readBCDnumber();
		for (int i = 0; i < buf.length; i++)
			buf[i] = in.readByte();
		lastVoltageCalibration = new String(buf);
		calibrationNumbers[4] = in.readBCDnumber();
		calibrationNumbers[5] = in.readBCDnumber();
	}

	@Override
	protected void serializePacket(DataOutputStream out) throws IOException {
		// nothing to serialize beyond the header byte
	}

	/**
	 * @return the lastCurrentCalibration
	 */
	public String getLastCurrentCalibration() {
		return lastCurrentCalibration;
	}

	/**
	 * @return the lastVoltageCalibration
	 */
	public String getLastVoltageCalibration() {
		return lastVoltageCalibration;
	}

	/**
	 * @return the calibrationNumbers
	 */
	public int[] getCalibrationNumbers() {
		return calibrationNumbers;
	}
}
