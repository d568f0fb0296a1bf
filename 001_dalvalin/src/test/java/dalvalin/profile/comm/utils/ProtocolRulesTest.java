/*
 * Checks the byte-level rules of the handset protocol by building request packets and feeding
 * hand-made replies to each packet's readResponse. Replies come from response(), which appends the
 * byte that makes header plus body sum to zero modulo 256. They are often wrapped by chunked(), so
 * a reply arrives a few bytes per read and the readers must loop to fill their fields. Each test
 * makes one packet to supply the request header and another to read the reply. The interrupt test
 * clears the thread's interrupt flag before it returns.
 */
package dalvalin.profile.comm.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

import dalvalin.profile.comm.ProfileCommunications;
import dalvalin.profile.comm.TimeoutException;
import dalvalin.profile.comm.io.TimeoutInputStream;
import dalvalin.profile.comm.protocol.AbstractPacket;
import dalvalin.profile.comm.protocol.ChecksumException;
import dalvalin.profile.comm.protocol.DeleteHandsetRecordPacket;
import dalvalin.profile.comm.protocol.ReadCalibrationDataPacket;
import dalvalin.profile.comm.protocol.ReadHardwareVersionPacket;
import dalvalin.profile.comm.protocol.ReadP2RecordData;
import dalvalin.profile.comm.protocol.ReadP2RecordDataChannelInfo;
import dalvalin.profile.comm.protocol.ReadRecordHeaderPacket;
import dalvalin.profile.comm.protocol.ReadVersionNumberPacket;
import dalvalin.profile.comm.protocol.SetTimePacket;

/**
 * The rules the handset packets rest on: header, body and checksum bytes sum to 0 modulo 256;
 * 16-bit device values are little-endian; BCD and ASCII numbers are big-endian; record and
 * calibration times are yyMMddHHmmss.
 */
public class ProtocolRulesTest {

	/** The bytes after the header, as the device sends them, with the checksum byte appended. */
	private static ByteArrayInputStream response(AbstractPacket request, byte[] body) {
		byte[] packet = Arrays.copyOf(body, body.length + 1);
		// Worked example: for header 0x45 and bytes 0,3,1,2 the sum is 75, so the appended byte is
		// -75, that is 0xB5, and the whole packet sums to 0.
		packet[body.length] = (byte) -(request.getPacketHeader() + byteSum(body));
		return new ByteArrayInputStream(packet);
	}

	/** The stream as a serial line may deliver it: at most five bytes a read. */
	private static InputStream chunked(InputStream in) {
		return new FilterInputStream(in) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				// Only the array read is capped, so a reader that expects one read to fill its
				// buffer gets a short count; single-byte read() passes through unchanged.
				return super.read(b, off, Math.min(len, 5));
			}
		};
	}

	private static byte[] bytes(int... values) {
		byte[] result = new byte[values.length];
		// Each int keeps only its low 8 bits, so shifted values such as bcd >> 24 or value >> 8
		// can be passed straight in.
		for (int i = 0; i < values.length; i++)
			result[i] = (byte) values[i];
		return result;
	}

	private static int byteSum(byte[] data) {
		int sum = 0;
		for (byte b : data)
			sum += b;
		// Java bytes are signed, so 0xB5 adds -75; masking the int total to 0..255 leaves the same
		// residue modulo 256 as an unsigned sum, and a valid packet yields 0.
		return sum & 0xff;
	}

	private static Date date(int y, int m, int d, int hh, int mi, int ss) {
		Calendar cal = Calendar.getInstance();
		// clear() zeroes the milliseconds, so the result can equal a date parsed from a
		// seconds-precision string; the month argument is 1-based while Calendar's is 0-based, and
		// the default time zone is used.
		cal.clear();
		cal.set(y, m - 1, d, hh, mi, ss);
		return cal.getTime();
	}

	@Test
	public void commandPacketsSumToZeroAndSendTheirFieldsInOrder() throws Exception {
		byte[] delete = new DeleteHandsetRecordPacket(3, 0x0102).toByteArray();
		// Header number 3 and value 0x0102 each go out as two bytes, high byte first, and 0xB5 is
		// -(0x45 + 0 + 3 + 1 + 2) modulo 256.
		assertArrayEquals(new byte[] { 0x45, 0, 3, 0x01, 0x02, (byte) 0xB5 }, delete);

		Date when = date(2023, 4, 15, 9, 30, 5);
		byte[] setTime = new SetTimePacket(when).toByteArray();
		// Only ten bytes are compared: four command letters, then year modulo 100 (2023 gives 23),
		// month, day, hour, minute and second as plain binary values.
		assertArrayEquals(new byte[] { 'S', 'T', 'M', 'E', 23, 4, 15, 9, 30, 5 },
				Arrays.copyOf(setTime, 10));
		// A record header carries the clock fields in the same order.
		assertEquals(when, CommsUtils.RECORDHEADERDATEFORMATTER.parse("230415093005"));

		for (byte[] packet : new byte[][] { delete, setTime, new ReadP2RecordData(7, 2, 1).toByteArray(),
				new ReadP2RecordDataChannelInfo(5).toByteArray() })
			assertEquals(0, byteSum(packet));
		// computeChecksum over a whole valid packet gives 0, while computeChecksumByte over the
		// packet without its last byte gives that last byte.
		assertEquals(0, ProfileUtils.computeChecksum(delete));
		assertEquals((byte) 0xB5, ProfileUtils.computeChecksumByte(new byte[] { 0x45, 0, 3, 1, 2 }));
	}

	@Test
	public void responseIsAcceptedOnlyWithAZeroSum() throws Exception {
		// Three space-led ASCII decimal fields; the leading zeros of 0012 and 0430 vanish in the
		// parsed ints.
		byte[] body = " 0012 0430 1234".getBytes();
		ReadVersionNumberPacket ok = (ReadVersionNumberPacket) new ReadVersionNumberPacket()
				.readResponse(response(new ReadVersionNumberPacket(), body));
		assertEquals(12, ok.getHardwareVersion());
		assertEquals(430, ok.getSoftwareVersion());
		assertEquals(1234, ok.getSerial());

		byte[] corrupt = response(new ReadVersionNumberPacket(), body).readAllBytes();
		// The last byte is the checksum; adding one makes the total 1 instead of 0, which must
		// raise ChecksumException rather than return a packet.
		corrupt[corrupt.length - 1]++;
		assertThrows(ChecksumException.class,
				() -> new ReadVersionNumberPacket().readResponse(new ByteArrayInputStream(corrupt)));
	}

	@Test
	public void deviceFieldsAreLittleEndianWhileBcdIsBigEndian() throws Exception {
		// sector, serial 1234 as swapped BCD, 16 pages, 230 blocks, flags 600 V + momentary switch
		ReadHardwareVersionPacket hw = (ReadHardwareVersionPacket) new ReadHardwareVersionPacket()
				.readResponse(response(new ReadHardwareVersionPacket(), bytes(0x38, 0x34, 0x12, 16, 230, 0x11, 0, 0, 0)));
		// Bytes 0x34 then 0x12 read as 1234, so the low BCD byte comes first here.
		assertEquals(1234, hw.getSerialNumber());
		assertEquals(600, hw.getVoltInputRange());
		assertEquals(1, hw.getSwitch());

		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(0);
		body.writeBytes("230415093005".getBytes());
		// Each BCD value goes out high byte first: 0x00012345 is sent as 00 01 23 45 and reads
		// back as 12345, and 0x87654321, whose top bit is set, must still read as the positive
		// 87654321.
		for (int bcd : new int[] { 0x00012345, 0x87654321, 0, 9 })
			body.writeBytes(bytes(bcd >> 24, bcd >> 16, bcd >> 8, bcd));
		body.writeBytes("221231235959".getBytes());
		// Two more big-endian BCD numbers follow the voltage calibration time: 00 00 00 01 is 1
		// and 00 00 10 00 is 1000, the fifth and sixth calibration numbers.
		body.writeBytes(bytes(0, 0, 0, 1, 0, 0, 0x10, 0));
		ReadCalibrationDataPacket cal = (ReadCalibrationDataPacket) new ReadCalibrationDataPacket()
				.readResponse(chunked(response(new ReadCalibrationDataPacket(), body.toByteArray())));
		assertArrayEquals(new int[] { 12345, 87654321, 0, 9, 1, 1000 }, cal.getCalibrationNumbers());
		assertEquals("230415093005", cal.getLastCurrentCalibration());
		assertEquals(date(2022, 12, 31, 23, 59, 59),
				ProfileUtils.PROFILE_TIME_FORMAT.parse(cal.getLastVoltageCalibration()));
	}

	@Test
	public void repliesAreReadWholeWhenTheLineDeliversThemInChunks() throws Exception {
		byte[] data = new byte[20];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i + 1);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The first byte is 20 / 2 + 1 = 11 for this 20-byte data, and the reader must gather all
		// twenty data bytes across several five-byte reads.
		body.writeBytes(bytes(data.length / 2 + 1, 0, 3));
		body.writeBytes(data);
		ReadRecordHeaderPacket header = (ReadRecordHeaderPacket) new ReadRecordHeaderPacket(3)
				.readResponse(chunked(response(new ReadRecordHeaderPacket(3), body.toByteArray())));
		assertArrayEquals(data, header.getRecordHeaderData());

		body.reset();
		body.writeBytes(bytes(0, 0, 0, 7, 0, 100, 20));
		for (int value : new int[] { 1200, 5000, 10, 240, 1000, 2, 0, 0, 0, 0, 0, 0, 0, 0, 7 })
			body.writeBytes(bytes(value, value >> 8));
		ReadP2RecordDataChannelInfo info = (ReadP2RecordDataChannelInfo) new ReadP2RecordDataChannelInfo(7)
				.readResponse(chunked(response(new ReadP2RecordDataChannelInfo(7), body.toByteArray())));
		assertEquals(1200, info.getNumIPoints());
		assertEquals(7, info.getBTriggerPoint());

		// header numbers run to 255
		DeleteHandsetRecordPacket delete = new DeleteHandsetRecordPacket(200, 71);
		// The reply byte 200 is -56 as a signed Java byte, so reading back 200 shows the header
		// number is taken unsigned.
		assertEquals(200, ((DeleteHandsetRecordPacket) delete.readResponse(response(delete, bytes(0, 200))))
				.getHeaderNumber());
	}

	@Test(timeout = 20000)
	public void anInterruptOnTheLastAttemptEndsTheSend() throws Exception {
		// Every read fails with a timeout, as if the device never answers, and during the second
		// read the interrupt flag is set as well.
		TimeoutInputStream silentDevice = new TimeoutInputStream() {
			private int reads;

			@Override
			public int read() throws IOException {
				if (++reads == 2)
					Thread.currentThread().interrupt(); // the download is cancelled
				throw new TimeoutException("Input timed out");
			}

			@Override
			public void enableTimeout(int timeout) {
			}

			@Override
			public void disableTimeout() {
			}

			@Override
			public int getTimeout() {
				return 0;
			}

			@Override
			public boolean isTimeoutEnabled() {
				return true;
			}
		};
		ProfileCommunications comms = new ProfileCommunications(silentDevice, new ByteArrayOutputStream());
		// sendPacket must stop with InterruptedIOException instead of going on; the 20-second test
		// limit fails it if it keeps retrying.
		assertThrows(InterruptedIOException.class, () -> comms.sendPacket(new ReadP2RecordData(7, 2, 1)));
		// Thread.interrupted() both checks that the flag was left set and clears it, so the JUnit
		// thread is not left interrupted for the next test.
		assertTrue(Thread.interrupted());
	}

	@Test
	public void numberAndBitHelpers() {
		assertEquals(0x1234, BinaryUtils.swapBytes((short) 0x3412));
		// 0x00FF swapped is 0xFF00, which as a short is -256; the int overload on the next line
		// gives the unsigned 65280.
		assertEquals(-256, BinaryUtils.swapBytes((short) 0x00FF));
		assertEquals(0xFF00, BinaryUtils.swapBytes(0x00FF));
		// The nibble A is not a decimal digit, so the value is refused.
		assertThrows(NumberFormatException.class, () -> BinaryUtils.fromBcd(0x12A4));
		// 123 becomes the four ASCII digits 0123, one per byte, most significant first; a 0xFF
		// byte makes fromASCII return -1.
		assertEquals(0x30313233, BinaryUtils.toASCII(123));
		assertEquals(123, BinaryUtils.fromASCII(0x30313233));
		assertEquals(-1, BinaryUtils.fromASCII(0x3031FF33));

		// Bits 0 and 3 give 1 + 8 = 9.
		int tags = BinaryUtils.setBit(BinaryUtils.setBit(0, 0, true), 3, true);
		assertEquals(9, tags);
		assertTrue(BinaryUtils.isBitSet(tags, 3));
		assertFalse(BinaryUtils.isBitSet(BinaryUtils.setBit(tags, 3, false), 3));
		// 0x90 is negative as a byte; bit 4 is its 0x10 bit.
		assertTrue(BinaryUtils.isBitSet((byte) 0x90, 4));
	}
}
