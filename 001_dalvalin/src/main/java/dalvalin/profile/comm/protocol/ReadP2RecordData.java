/*
 * Builds the request for one block of record data on one data channel and decodes the device's
 * reply into a byte array. A request is made with the header number, block and channel, and
 * serializePacket sends them with a checksum. parsePacketBody fills the record number, channel,
 * block, sizes and data from a reply. checkRespose then compares the reply with this request, so
 * the request must keep the values it was sent with.
 */
package dalvalin.profile.comm.protocol;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import dalvalin.profile.comm.io.ProfileDataInputStream;
import dalvalin.profile.comm.utils.ProfileUtils;

public class ReadP2RecordData extends AbstractPacket {
    private int headerNumber;
    private int recordNumber;
    private int dataBlock;
    private int dataChannel;
    private int totalDataSize;
    private int packetDataSize;
    private byte[] data;

    public ReadP2RecordData() {
        super(true);
    }

    public ReadP2RecordData(int headerNumber, int dataBlock, int dataChannel) {
        this();
        this.headerNumber = headerNumber;
        this.dataBlock = dataBlock;
        this.dataChannel = dataChannel;
    }

    public ReadP2RecordData(InputStream in, boolean isCommand) throws IOException {
        super(in, isCommand);
    }

    /**
     * Rejects a packet that is not a response, is not of this type, or names another channel or
     * block, and one whose data array length differs from its decoded packet size.
     */
    protected void checkRespose(AbstractPacket packet) throws IOException {
        if (!packet.isResponse()) {
            throw new InvalidResponseException("Not a response");
        } else if (!(packet instanceof ReadP2RecordData)) {
            throw new InvalidResponseException("Wrong Packet Type");
        } else {
            ReadP2RecordData p2r = (ReadP2RecordData)packet;
            if (this.dataChannel != p2r.getDataChannel()) {
                throw new InvalidResponseException("Data Channel don't match");
            } else if (this.dataBlock != p2r.getDataBlock()) {
                throw new InvalidResponseException("Data Block don't match");
            } else if (p2r.getPacketDataSize() != p2r.getData().length) {
                throw new InvalidResponseException("Not enough data read " + p2r.getPacketDataSize() + "!=" + p2r.getData().length);
            }
        }
    }

    public byte getPacketHeader() {
        return 68;
    }

    protected void parsePacketBody(ProfileDataInputStream in) throws IOException {
        this.recordNumber = in.readSwapedShort();
        this.dataChannel = in.readByte();
        this.dataBlock = in.readByte();
        // The device reports the total in 16-bit words; doubling gives bytes, so 300 words become
        // 600, which totalDataCount returns.
        this.totalDataSize = in.readSwapedShort();
        this.totalDataSize *= 2;
        // Read only to move the stream past the offset; the value is not stored.
        int dataOffset = in.readSwapedShort();
        this.packetDataSize = in.readUnsignedByte();
        // A zero count stands for a full block of 256 words, so 0 gives 512 bytes, while 100 gives
        // 200 and 255 gives 510.
        this.packetDataSize = this.packetDataSize == 0 ? 512 : this.packetDataSize * 2;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(this.packetDataSize);
        DataOutputStream dos = new DataOutputStream(baos);

        // Each word read with readSwapedShort is written back by DataOutputStream.writeShort high
        // byte first, so data ends up holding packetDataSize bytes.
        for(int i = 0; i < this.packetDataSize; i += 2) {
            dos.writeShort(in.readSwapedShort());
        }

        this.data = baos.toByteArray();
    }

    protected void serializePacket(DataOutputStream out) throws IOException {
        // The checksum covers the header value 68 and the four body bytes, so it must change
        // together with getPacketHeader and the writes below; each cast keeps only a field's low 8
        // bits.
        byte[] data = new byte[]{68, 0, (byte)this.headerNumber, (byte)this.dataChannel, (byte)this.dataBlock};
        out.writeByte(0);
        out.writeByte(this.headerNumber);
        out.writeByte(this.dataChannel);
        out.writeByte(this.dataBlock);
        out.writeByte(ProfileUtils.computeChecksumByte(data));
    }

    public int getHeaderNumber() {
        return this.headerNumber;
    }

    public void setHeaderNumber(int headerNumber) {
        this.headerNumber = headerNumber;
    }

    public int getDataBlock() {
        return this.dataBlock;
    }

    public void setDataBlock(int dataBlock) {
        this.dataBlock = dataBlock;
    }

    public int getRecordNumber() {
        return this.recordNumber;
    }

    public int getDataChannel() {
        return this.dataChannel;
    }

    public void setDataChannel(int dataChannel) {
        this.dataChannel = dataChannel;
    }

    public byte[] getData() {
        return this.data;
    }

    public int getPacketDataSize() {
        return this.packetDataSize;
    }

    public int totalDataCount() {
        return this.totalDataSize;
    }
}
