package dalvalin.profile.comm.protocol;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;

import dalvalin.profile.comm.io.ProfileDataInputStream;

import org.apache.log4j.Logger;

/**
 * Abstract class for handling Profile protocol packets. Defines signle packet
 * structure and possibility of serialization/deserialization.
 * 
 */
public abstract class AbstractPacket {

	/**
	 * Logs response parse failures before they are wrapped or rethrown.
	 */
	private static final Logger logger = Logger.getLogger(AbstractPacket.class);

	/**
	 * holds if the packet is command (packet sent from handset to profile)
	 */
	private boolean isCommand = true;

	/**
	 * holds packet control sum
	 */
	protected int packetControlSum;

	/**
	 * Constructor of new packet with determined type (command or response)
	 * 
	 * @param isCommand
	 *            if true: command, false: response
	 */
	protected AbstractPacket(boolean isCommand) {
		this.isCommand = isCommand;
	}

	/**
	 * Constructs new packet and imports of this object from given stream.
	 * Method reads given stream for the previously-known packet and approves it
	 * with checksum (if one).
	 * 
	 * @param in
	 *            inputstream to read from
	 * @param isCommand
	 *            - determines if the packet is command or response
	 * @throws IOException
	 *             in case of I/O exception.
	 */
	protected AbstractPacket(InputStream in, boolean isCommand)
			throws IOException {
		this(isCommand);
		ProfileDataInputStream stream = new ProfileDataInputStream(in);
		parsePacketBody(stream);
		if (isResponse() && !(this instanceof SetTimePacket)
				&& !(this instanceof ReadP1RecordData)) {
			stream.readByte();
			stream.checksum(getPacketHeader());
		}
	}

	/**
	 * Returns this packet in byte array form
	 */
	public byte[] toByteArray() throws IOException {
		// Output is the header byte followed by the subclass body. Any checksum byte must be
		// written by the subclass.
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		bout.write(getPacketHeader());
		serializePacket(new DataOutputStream(bout));
		return bout.toByteArray();
	}

	/**
	 * Start procedure of reading of response packet for this command packet
	 * from inputstream.
	 * 
	 * @param in
	 *            stream with response packet concatenated
	 * @throws IOException
	 * @throws ProtocolException
	 *             if any protocol errors are interered
	 */
	public AbstractPacket readResponse(InputStream in) throws IOException {
		// Builds the response by reflection, so every subclass must declare a constructor taking
		// an InputStream and a boolean, or the call ends in ProtocolException.
		if (isCommand) {
			try {
				Constructor<? extends AbstractPacket> constructor = getClass()
						.getDeclaredConstructor(InputStream.class,
								boolean.class);
				AbstractPacket response = constructor.newInstance(in,
						Boolean.FALSE);
				checkRespose(response);
				return response;
			} catch (Exception e) {
				logger.warn(e.getMessage(), e);
				// unwrap; an IOException of checkRespose (a reply that doesn't match) passes as is
				Throwable cause = e instanceof IOException ? e : e.getCause();
				if (null != cause && cause instanceof IOException) {
					throw (IOException) cause;
				} else {
					throw new ProtocolException("Critical Protocol Failure");

				}
			}
		} else {
			throw new InvalidResponseException(
					"ReadResponse is allowed oonly for Command-Packets");
		}
	}

	/**
	 * Checks response for this packet.
	 * 
	 * @param packet
	 *            resonse to check
	 * @throws IOException
	 */
	protected abstract void checkRespose(AbstractPacket packet)
			throws IOException;

	/**
	 * Method returns Header byte of current packet
	 */
	public abstract byte getPacketHeader();

	/**
	 * Method should parse the packet body after parse of header-byte
	 */
	protected abstract void parsePacketBody(ProfileDataInputStream in)
			throws IOException;

	protected abstract void serializePacket(DataOutputStream out)
			throws IOException;

	/**
	 * Checks if packet describes command
	 */
	public boolean isCommand() {
		return this.isCommand;
	}

	/**
	 * Checks if packet describe response
	 * 
	 */
	public boolean isResponse() {
		return !this.isCommand;
	}

	/**
	 * Packets are not meant to be compared or hashed, and both methods throw to prevent it.
	 */
	@Override
	public boolean equals(Object obj) {
		throw new UnsupportedOperationException("Equals");
	}

	@Override
	public int hashCode() {
		throw new UnsupportedOperationException("Hashcode");
	}

	@Override
	public String toString() {
		// Header bytes are below 0x80, so no sign extension appears in the hex string.
		return Integer.toHexString(getPacketHeader());
	}
}
