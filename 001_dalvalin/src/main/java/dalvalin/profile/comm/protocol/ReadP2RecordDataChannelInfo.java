/*
 * Requests the channel description table for one record header and decodes the reply into word
 * counts and a 30-byte table of 16-bit settings. serializePacket sends the header number with a
 * checksum. parsePacketBody reads and drops a record number, then reads the word count, the words
 * per block and the table. Each getter decodes one pair of table bytes, low byte first.
 * checkRespose only requires the reply to be a response of this type.
 */
package dalvalin.profile.comm.protocol;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import dalvalin.profile.comm.io.ProfileDataInputStream;
import dalvalin.profile.comm.utils.ProfileUtils;

public class ReadP2RecordDataChannelInfo extends AbstractPacket {
    private int headerNumber;
    private int numWords;
    private int wordSinBlock;
    private byte[] channelData;

    public ReadP2RecordDataChannelInfo(int headerNumber) {
        super(true);
        this.headerNumber = headerNumber;
    }

    public ReadP2RecordDataChannelInfo(boolean isCommand) {
        super(isCommand);
    }

    public ReadP2RecordDataChannelInfo(InputStream in, boolean isCommand) throws IOException {
        super(in, isCommand);
    }

    protected void checkRespose(AbstractPacket packet) throws IOException {
        if (!packet.isResponse()) {
            throw new InvalidResponseException("Not a response packet");
        } else if (!(packet instanceof ReadP2RecordDataChannelInfo)) {
            throw new InvalidResponseException("Wrong packet type");
        } else {
            ReadP2RecordDataChannelInfo readDataChannelInfo = (ReadP2RecordDataChannelInfo)packet;
            int headerNumber = readDataChannelInfo.getHeaderNumber();
        }
    }

    public byte getPacketHeader() {
        return 68;
    }

    protected void parsePacketBody(ProfileDataInputStream in) throws IOException {
        // Read just to advance the stream; the value is not kept.
        int recordNumber = in.readInt();
        this.numWords = in.readShort();
        this.wordSinBlock = in.readByte();
        this.channelData = new byte[30];
        // Read byte by byte, as the table may arrive in several chunks; the end of the stream
        // throws an EOFException.
        for (int i = 0; i < this.channelData.length; i++) {
            this.channelData[i] = in.readByte();
        }
    }

    protected void serializePacket(DataOutputStream out) throws IOException {
        // The checksum is computed over the header value 68, the header number and the fixed 0 and
        // 1; the 0 written first is not part of it.
        byte[] data = new byte[]{68, (byte)this.headerNumber, 0, 1};
        out.writeByte(0);
        out.write(data[1]);
        out.write(data[2]);
        out.write(data[3]);
        out.writeByte(ProfileUtils.computeChecksum(data));
    }

    public int getHeaderNumber() {
        return this.headerNumber;
    }

    public int getNumWords() {
        return this.numWords;
    }

    public int getWordSinBlock() {
        return this.wordSinBlock;
    }

    /**
     * Every getter from here on reads its fixed pair of table positions, so it needs a parsed
     * reply; before parsing, channelData is null.
     */
    public int getNumIPoints() {
        return this.getIntValueFromDataArray(0, 1);
    }

    public int getISampleRate() {
        return this.getIntValueFromDataArray(2, 3);
    }

    public int getITriggerPoint() {
        return this.getIntValueFromDataArray(4, 5);
    }

    public int getNumVPoints() {
        return this.getIntValueFromDataArray(6, 7);
    }

    public int getVSampleRate() {
        return this.getIntValueFromDataArray(8, 9);
    }

    public int getVTriggerPoint() {
        return this.getIntValueFromDataArray(10, 11);
    }

    public int getNumEPoints() {
        return this.getIntValueFromDataArray(12, 13);
    }

    public int getEventSampleRate() {
        return this.getIntValueFromDataArray(14, 15);
    }

    public int getETriggerPoint() {
        return this.getIntValueFromDataArray(16, 17);
    }

    public int getNumDpoints() {
        return this.getIntValueFromDataArray(18, 19);
    }

    public int getDTriggerPoint() {
        return this.getIntValueFromDataArray(22, 23);
    }

    public int getBPoints() {
        return this.getIntValueFromDataArray(24, 25);
    }

    public int getVibrationSampleRate() {
        return this.getIntValueFromDataArray(26, 27);
    }

    public int getBTriggerPoint() {
        return this.getIntValueFromDataArray(28, 29);
    }

    /**
     * The low byte is masked to 0-255 while the high byte keeps its sign, so results lie in
     * -32768..32767. Low 16 with high 2 gives 2*256+16 = 528, and low 0 with high -1 gives -256.
     */
    private int getIntValueFromDataArray(int lowbyteIndex, int highbyteIndex) {
        return (this.channelData[highbyteIndex] << 8) + (this.channelData[lowbyteIndex] & 255);
    }
}
