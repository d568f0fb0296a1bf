/*
 * Asks the device for one record header and reads back its data as raw bytes. serializePacket
 * sends a zero and the header number, with no checksum. parsePacketBody takes a word count, the
 * header number and that many words of data. checkRespose then requires the request's header
 * number and a data length of twice the word count.
 */
package dalvalin.profile.comm.protocol;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import dalvalin.profile.comm.io.ProfileDataInputStream;

public class ReadRecordHeaderPacket extends AbstractPacket {
    private int headerNumber;
    private int headerDataWordCount;
    private byte[] headerData;

    public ReadRecordHeaderPacket(int headerNumber) {
        super(true);
        this.headerNumber = headerNumber;
    }

    public ReadRecordHeaderPacket(InputStream in, boolean isCommand) throws IOException {
        super(in, isCommand);
    }

    protected void checkRespose(AbstractPacket response) throws IOException {
        if (!(response instanceof ReadRecordHeaderPacket)) {
            throw new InvalidResponseException("Wrong packet type");
        } else {
            ReadRecordHeaderPacket recordHeader = (ReadRecordHeaderPacket)response;
            if (this.getHeaderNumber() != recordHeader.getHeaderNumber()) {
                throw new InvalidResponseException("Record Header Number don't match " + this.getHeaderNumber() + " " + recordHeader.getHeaderNumber());
            } else if (recordHeader.getRecordHeaderData().length != recordHeader.getHeaderWordDataCount() * 2) {
                throw new InvalidResponseException("Data counter doesnt match");
            }
        }
    }

    public byte getPacketHeader() {
        return 72;
    }

    protected void parsePacketBody(ProfileDataInputStream in) throws IOException {
        // The count byte includes one extra word, so 17 yields 16 data words, or 32 bytes; a count
        // of 0 yields -1 and the allocation below throws NegativeArraySizeException.
        this.headerDataWordCount = in.readUnsignedByte();
        --this.headerDataWordCount;
        // One byte between the count and the header number is skipped.
        in.read();
        this.headerNumber = in.readUnsignedByte();
        this.headerData = new byte[this.headerDataWordCount * 2];
        // Read byte by byte, as the data may arrive in several chunks.
        for (int i = 0; i < this.headerData.length; i++) {
            this.headerData[i] = in.readByte();
        }
    }

    protected void serializePacket(DataOutputStream out) throws IOException {
        out.writeByte(0);
        out.writeByte(this.headerNumber);
    }

    public int getHeaderNumber() {
        return this.headerNumber;
    }

    public int getHeaderWordDataCount() {
        return this.headerDataWordCount;
    }

    public byte[] getRecordHeaderData() {
        return this.headerData;
    }
}
