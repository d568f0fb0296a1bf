package dalvalin.profile.comm;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import dalvalin.profile.CalibrationData;
import dalvalin.profile.HardwareVersionDetails;
import dalvalin.profile.bean.AnalysisResults;
import dalvalin.profile.bean.Device;
import dalvalin.profile.bean.EventType;
import dalvalin.profile.bean.Phase;
import dalvalin.profile.bean.PhaseResults;
import dalvalin.profile.bean.Product;
import dalvalin.profile.bean.Record;
import dalvalin.profile.bean.Recordings;
import dalvalin.profile.bean.TestOperation;
import dalvalin.profile.comm.protocol.DeleteHandsetRecordPacket;
import dalvalin.profile.comm.protocol.ProtocolException;
import dalvalin.profile.comm.protocol.ReadCalibrationDataPacket;
import dalvalin.profile.comm.protocol.ReadHardwareVersionPacket;
import dalvalin.profile.comm.protocol.ReadRecordHeaderPacket;
import dalvalin.profile.comm.protocol.ReadTextStringPacket;
import dalvalin.profile.comm.protocol.ReadVersionNumberPacket;
import dalvalin.profile.comm.protocol.SetTimePacket;
import dalvalin.profile.comm.utils.BinaryUtils;
import dalvalin.profile.comm.utils.CommsUtils;
import dalvalin.profile.comm.utils.ProfileUtils;

/**
 * Handles Comms of Profiles, deals with packet retries, timeouts adjustments
 * and error checking.
 */
public abstract class ProfileCommunicator implements HardwareDetailsProfile {

    protected ProfileCommunications ioComms;

    /**
     * The three slots hold hardware version, software version and serial. A value of -1 means not
     * read yet.
     */
    private int[] systemIdDetails = {-1, -1, -1};

    private final static double TIME_SCALLING = 5.0;

    /**
     * Constructs a ProfileCommunicator which uses in as the input stream,
     * and out as the output stream, and uses as default 2500mS timeout value
     *
     * @param in  - the Input Stream (comm stream from the profile)
     * @param out - the Output Stream (comm stream to the profile)
     */
    public ProfileCommunicator(InputStream in, OutputStream out) {
        this(in, out, 2500);
    }

    /**
     * Constructs a ProfileCommunicator which uses in as the input stream,
     * and out as the output stream, and the given timeout value
     *
     * @param in      - the Input Stream (comm stream from the profile)
     * @param out     - the Output Stream (comm stream to the profile)
     * @param timeout - the timeout value in mS to wait for a response from the profile
     */
    public ProfileCommunicator(InputStream in, OutputStream out, int timeout) {
        // All packet traffic for this device goes through this one ioComms instance.
        ioComms = new ProfileCommunications(in, out, timeout);
    }

    public Record[] readDataForRecords(Record[] records) throws IOException {
        for (int i = 0; i < records.length; i++) {
            // Each array element is replaced in place, and the same array is returned.
            records[i] = readDataForRecord(records[i]);
        }
        return records;
    }

    public abstract Record readDataForRecord(Record record) throws IOException;

    //TODO Not thread safe.
    protected void resetSystemId() throws IOException {
        ReadVersionNumberPacket request = new ReadVersionNumberPacket();
        // A single request refills all three slots at once.
        ReadVersionNumberPacket response = (ReadVersionNumberPacket) ioComms.sendPacket(request);
        systemIdDetails[0] = response.getHardwareVersion();
        systemIdDetails[1] = response.getSoftwareVersion();
        systemIdDetails[2] = response.getSerial();
    }

    public String getProfileText() throws IOException {
        ReadTextStringPacket request = new ReadTextStringPacket();
        return ((ReadTextStringPacket) ioComms.sendPacket(request)).getTextString();
    }

    public int getSerialNumber() throws IOException, ProtocolException {
        // The first call fetches from the device and later calls use the cached value. A device
        // reporting -1 is queried every time.
        if (systemIdDetails[2] == -1) resetSystemId();
        return systemIdDetails[2];
    }

    public int getHardwareVersion() throws IOException, ProtocolException {
        if (systemIdDetails[0] == -1) resetSystemId();
        return systemIdDetails[0];
    }

    public int getSoftwareVersion() throws IOException, ProtocolException {
        if (systemIdDetails[1] == -1) resetSystemId();
        return systemIdDetails[1];
    }

    /**
     * Allows the Record specified by record to be erased from the profile
     *
     * @param record - The Record to erase from the profile
     * @throws IOException - when there is a communications error
     */
    public void eraseRecord(Record record) throws IOException {
        DeleteHandsetRecordPacket request = new DeleteHandsetRecordPacket(record.getHeaderNumber(),
                record.getRecordNumber());
        ioComms.sendPacket(request);
    }

    /**
     * Reads the record header of the record specified by recordHeaderNumber
     *
     * @param recordHeaderNumber 0 for the latest record
     * @return The Record object that represents the record header
     * @throws IOException - when there is a communications error
     */
    public Record readRecordHeader(int recordHeaderNumber) throws IOException {
        ReadRecordHeaderPacket request = new ReadRecordHeaderPacket(recordHeaderNumber);
        ReadRecordHeaderPacket response = (ReadRecordHeaderPacket) ioComms.sendPacket(request);
        // The product type, found from the software version, decides how the header is parsed
        // below.
        Record record = parseRecordHeader(response.getRecordHeaderData(), Product.getProductBySoftwareVersion(getSoftwareVersion()));
        record.setHeaderNumber(recordHeaderNumber);
        record.getDevice().setSerial(getSerialNumber());
        record.setSoftwareVersion(Integer.toString(getSoftwareVersion()));
        return record;
    }

    public Record readRecentRecordHeader() throws IOException {
        return readRecordHeader(0);
    }

    public Record[] readAllAvailableRecordHeaders() throws IOException {
        Record r = readRecentRecordHeader();
        // A record number of 0xFFFF marks the end of the stored headers: here, an empty handset.
        if (r.getRecordNumber() == 0xFFFF) {
            return new Record[0];
        }
        // The initial capacity uses the most recent record number as a size hint.
        List<Record> records = new ArrayList<Record>(r.getRecordNumber() + 1);
        records.add(r);
        int recordNumber = 1;
        while (true) {
            r = readRecordHeader(recordNumber++);
            // A record number of 0xFFFF marks the end of the stored headers.
            if (r.getRecordNumber() == 0xFFFF) {
                break;
            } else {
                records.add(r);
            }
        }
        return records.toArray(new Record[records.size()]);
    }


    private static Record parseRecordHeader(byte[] data, Product product) throws IOException {
        Record record = new Record();
        record.setDevice(new Device(product, 0));
        DataInputStream din = new DataInputStream(new ByteArrayInputStream(data));
        try {
            record.setRecordNumber(din.readUnsignedShort());

            // read time into string
            StringBuilder timestampBuffer = new StringBuilder(12);
            // Six bytes are each written as at least two digits to build the timestamp string that
            // the formatter parses.
            for (int k = 0; k < 6; k++) {
                byte c = din.readByte();
                if (c < 10) {
                    timestampBuffer.append("0");
                    timestampBuffer.append(Byte.toString(c));
                } else {
                    timestampBuffer.append(Byte.toString(c));
                }
            }

            record.setTimestamp(CommsUtils.RECORDHEADERDATEFORMATTER.parse(timestampBuffer.toString()));
            // Substation, breaker and type are fixed 21-byte fields, decoded with the platform
            // charset and trimmed.
            byte[] strbuf = new byte[21];
            din.read(strbuf);
            record.setSubstation(new String(strbuf).trim());
            din.read(strbuf);
            record.setBreaker(new String(strbuf).trim());
            din.read(strbuf);
            record.setType(new String(strbuf).trim());

            // This one byte sets both the current range and the voltage scaling below.
            int rangeAndMask = din.read();
            record.setDataBlock(din.read());

            record.getRecordings().getVoltageL1().setRange(300.0);
            record.getRecordings().getCurrentL1().setRange(Recordings.CurrentRange(rangeAndMask));


            //analysis block
            AnalysisResults ar = new AnalysisResults();
            PhaseResults l1 = ar.getL1Results();
            PhaseResults l2 = ar.getL2Results();
            PhaseResults l3 = ar.getL3Results();
            // The time values are raw counts divided by 5.0, so 250 becomes 50.0.
            l1.setLatch(din.readUnsignedShort() / TIME_SCALLING);
            l1.setBuffer(din.readUnsignedShort() / TIME_SCALLING);
            l1.setAcon(din.readUnsignedShort() / TIME_SCALLING);
            l1.setEnd(din.readUnsignedShort() / TIME_SCALLING);
            l1.setIpk(din.readUnsignedShort() * record.getCurrentScaleFactor(Phase.L1));
            l1.setIplt(din.readUnsignedShort() * record.getCurrentScaleFactor(Phase.L1));
            l1.setVIni(Recordings.ScaledVoltageP2AnalysisValue(rangeAndMask, din.readUnsignedByte()));
            l1.setVMin(Recordings.ScaledVoltageP2AnalysisValue(rangeAndMask, din.readUnsignedByte()));
            l1.setMainCon(getMContTimeOverflow(din.readUnsignedShort()));

            // Bit 3 marks a relay operation. Otherwise bits 6 and 7 select the operation.
            int operationBits = din.readUnsignedByte();
            if (BinaryUtils.isBitSet(operationBits, 3)) {
                record.setOperation(TestOperation.RELAY);
            } else {
                record.setOperation(TestOperation.OperationForDigit((operationBits >> 6) & 3));
            }
            // Only P2 headers carry the event type, flags and the L2 and L3 main-contact times.
            if (product == Product.P2) {
                record.setEventType(EventType.typeForCode(din.readUnsignedByte()));
                ar.setFlags2(din.readByte());
                record.setFlags3(din.readByte());

                l2.setMainCon(getMContTimeOverflow(din.readUnsignedShort()));
                l3.setMainCon(getMContTimeOverflow(din.readUnsignedShort()));
            } else {
                record.setEventType(EventType.ONLINE_1PHASE_TEST);
                // P1 has a single phase, so -1 marks L2 and L3 as absent.
                l2.setMainCon(-1);
                l3.setMainCon(-1);
                record.setFlags3(0b00000010);
            }

            record.setAnalysisResults(ar);

            return record;
        } catch (ParseException e) {
            // The ParseException cause is dropped. Only the message is kept.
            throw new IOException("Wrong timestamp format");
        }
    }

    public void setTime(java.util.Date dateToSet) throws IOException, ProtocolException {
        SetTimePacket spo = new SetTimePacket(dateToSet);
        ioComms.sendPacket(spo);
    }

    public CalibrationData getCalibrationData() throws IOException, ProtocolException {
        ReadCalibrationDataPacket packet = new ReadCalibrationDataPacket();
        ReadCalibrationDataPacket response = (ReadCalibrationDataPacket) ioComms.sendPacket(packet);
        try {
            Date l1Date = ProfileUtils.PROFILE_TIME_FORMAT.parse(response.getLastCurrentCalibration());
            Date volatge = ProfileUtils.PROFILE_TIME_FORMAT.parse(response.getLastVoltageCalibration());
            return new CalibrationData(l1Date, volatge, response.getCalibrationNumbers());
        } catch (ParseException e) {
            throw new ProtocolException("Failed to Parse  Calibration Time's");
        }
    }

    /**
     * Reads the text string stored on the Profile
     *
     * @return string Text Cutome string from Profile
     * @throws IOException     - when there is a communications error
     * @throws ProtocolException
     */
    public String getProfileTextString() throws IOException, ProtocolException {
        ReadTextStringPacket packet = new ReadTextStringPacket();
        ReadTextStringPacket response = (ReadTextStringPacket) ioComms.sendPacket(packet);
        return response.getTextString();
    }

    /* (non-Javadoc)
      * @see dalvalin.profile.comm.HardwareDetailsProfile#getHardwareVersionDetails()
      */
    public HardwareVersionDetails getHardwareVersionDetails() throws IOException {
        // Firmware below 430 does not get the request; an empty details object is returned
        // instead.
        if (getSoftwareVersion() < 430) {
            return new HardwareVersionDetails();
        }

        ReadHardwareVersionPacket hwd = new ReadHardwareVersionPacket();
        return ((ReadHardwareVersionPacket) ioComms.sendPacket(hwd)).getDetails();
    }

    public long getLastCommandMillis() {
        return ioComms.getLastActivity();
    }

    /**
     * Returns the Communications object associated with this particular Profile
     *
     * @return the Communications class associated with a Profile
     */
    public final ProfileCommunications getProfileComms() {
        return ioComms;
    }

    /**
     * Equality is not supported.
     *
     * @throws UnsupportedOperationException will always get thrown
     */
    public boolean equals(Object obj) {
        // Calling equals or hashCode always throws, so instances must not be used as keys in
        // hash-based collections.
        throw new UnsupportedOperationException("Equals");
    }

    /**
     * Defined due to Overriding equals method above
     *
     * @throws UnsupportedOperationException will always get thrown
     */
    public int hashCode() {
        throw new UnsupportedOperationException("HashCode");
    }

    /**
     * Returns the Serial number of the system
     *
     * @see dalvalin.profile.comm.ProfileCommunicator#toString()
     */
    public String toString() {
        String result = "";
        try {
            // Reading the serial may query the device. Any failure gives an empty string.
            result = Integer.toString(getSerialNumber());
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Raw values of 5000 or more are taken as wrapped 16-bit negatives. For example, 65531 gives 5
     * / 5.0 = 1.0, and 100 gives 20.0.
     */
    public static double getMContTimeOverflow(int value) {
        if (value < 5000.0) { //Not Overflowed
            return value / TIME_SCALLING;
        } else {
            return (65536 - value) / TIME_SCALLING;
        }
    }

}
