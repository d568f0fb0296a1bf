/*
 * Reads a stored record's sample data from a meter. It first asks for the record's point count on
 * each channel. Then, for each channel with a nonzero count, it requests that channel's data
 * packet by packet and joins the bytes. Channel 1 fills the L1 current recording and channel 2 the
 * L1 voltage recording, each with a fixed sample rate and start sample number. All traffic goes
 * through the inherited ioComms, and the given record is changed in place and returned.
 */
package dalvalin.profile.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import dalvalin.profile.bean.Record;
import dalvalin.profile.bean.Recordings;
import dalvalin.profile.comm.protocol.ReadP2RecordData;
import dalvalin.profile.comm.protocol.ReadP2RecordDataChannelInfo;
import dalvalin.profile.comm.utils.ExpandableByteArray;

/**
 * Profile meters protocol P2
 */
public class ProfileP2Communicator extends ProfileCommunicator {

	public ProfileP2Communicator(InputStream in, OutputStream out) {
		super(in, out);
	}

	public ProfileP2Communicator(InputStream in, OutputStream out, int timeout) {
		super(in, out, timeout);
	}

	@Override
	public Record readDataForRecord(Record record) throws IOException {
		int hn = record.getHeaderNumber();
		// A header number of -1 is rejected before any packet is sent.
		if (hn == -1)
			throw new IllegalStateException("Header Number == -1");
		ReadP2RecordDataChannelInfo result = readRecordChannelsInfo(record);
		Recordings recordings = record.getRecordings();
		if (result.getNumIPoints() != 0) {
			byte[] data = readDataForRecord(hn, 1);
			recordings.getCurrentL1().setData(data);
			recordings.getCurrentL1().setSampleRate(5000);
			recordings.getCurrentL1().setStartSampleNr(10);
		}
		if (result.getNumVPoints() != 0) {
			byte[] data = readDataForRecord(hn, 2);
			recordings.getVoltageL1().setData(data);
			recordings.getVoltageL1().setSampleRate(1000);
			recordings.getVoltageL1().setStartSampleNr(2);
		}
		if (result.getNumEPoints() != 0) {
			readDataForRecord(hn, 3);
		}
		return record;
	}

	private ReadP2RecordDataChannelInfo readRecordChannelsInfo(Record record) throws IOException {
		int headerNumber = record.getHeaderNumber();
		ReadP2RecordDataChannelInfo request = new ReadP2RecordDataChannelInfo(
				headerNumber);
		// The reply is cast to the request's type, so a reply of another packet type raises
		// ClassCastException.
		return (ReadP2RecordDataChannelInfo) ioComms.sendPacket(request);
	}

	private byte[] readDataForRecord(int hn, int channelType)
			throws IOException {
		// Packet numbers start at 1 and go up by one per request.
		int packetNumber = 1;
		int accumulatedPacketDataSize = 0;
		int totalDataCount;
		ExpandableByteArray read = new ExpandableByteArray(512);
		do {
			ReadP2RecordData readData = new ReadP2RecordData(hn, packetNumber,
					channelType);
			ReadP2RecordData response = (ReadP2RecordData) ioComms.sendPacket(
					readData, 1000);
			totalDataCount = response.totalDataCount();
			accumulatedPacketDataSize += response.getPacketDataSize();
			byte[] data = response.getData();
			// The total is taken from each response, and the buffer is sized to the latest total
			// before that packet's bytes are appended.
			read.ensureSize(totalDataCount);
			read.add(data);
			packetNumber++;
		} while (accumulatedPacketDataSize < totalDataCount);
		return read.toArray();
	}
}
