/*
 * Reads the sample data of one stored record from a P1 device and fills the record's single-phase
 * current and voltage recordings. Each read uses its own 2500 ms timeout whatever the constructor
 * was given. The record must already carry the header number from a header read.
 */
package dalvalin.profile.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import dalvalin.profile.bean.Record;
import dalvalin.profile.bean.Recordings;
import dalvalin.profile.comm.protocol.ReadP1RecordData;

/**
 * Class that deals with the P1 Profile comms
 */
public final class ProfileP1Communicator extends ProfileCommunicator {

    /**
     * Timeout used when reading record data packets
     */
    private static final int DATA_PACKET_TIMEOUT = 2500;

    public ProfileP1Communicator(InputStream in, OutputStream out) {
        super(in, out, DATA_PACKET_TIMEOUT);
    }

    public ProfileP1Communicator(InputStream in, OutputStream out, int inputTimeout) {
        super(in, out, inputTimeout);
    }

    public Record readDataForRecord(Record record) throws IOException {
        ReadP1RecordData packet = new ReadP1RecordData(record.getHeaderNumber());
        // Passing the timeout also sets the shared input timeout of ioComms, so later packets sent
        // without a timeout keep this value.
        ReadP1RecordData response = (ReadP1RecordData) ioComms.sendPacket(packet, DATA_PACKET_TIMEOUT);
        byte[] currentData = response.getCurrent();
        byte[] voltageData = response.getVoltage();
        Recordings recordings = record.getRecordings();
        recordings.getCurrentL1().setData(currentData);
        recordings.getVoltageL1().setData(voltageData);
        // Current gets a sample rate of 5000 and voltage 1000, with start sample numbers 10 and 2.
        // The same record object is changed in place and returned.
        recordings.getCurrentL1().setSampleRate(5000);
        recordings.getVoltageL1().setSampleRate(1000);
        recordings.getCurrentL1().setStartSampleNr(10);
        recordings.getVoltageL1().setStartSampleNr(2);
        return record;
    }

}
