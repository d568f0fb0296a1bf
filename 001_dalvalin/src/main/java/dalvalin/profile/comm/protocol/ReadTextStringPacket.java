/*
 * Receives a text string from the device, after a request with no body. parsePacketBody collects
 * bytes until the characters L, t, d and a period arrive in a row, and keeps the text with that
 * ending included. checkRespose rejects a reply in which that ending was never found.
 */
package dalvalin.profile.comm.protocol;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import dalvalin.profile.comm.io.ProfileDataInputStream;

public class ReadTextStringPacket extends AbstractPacket {
    private String textString;

    public ReadTextStringPacket() {
        this(true);
    }

    public ReadTextStringPacket(boolean isCommand) {
        super(isCommand);
    }

    public ReadTextStringPacket(InputStream in, boolean isCommand) throws IOException {
        super(in, isCommand);
    }

    protected void checkRespose(AbstractPacket packet) throws IOException {
        if (!(packet instanceof ReadTextStringPacket)) {
            throw new InvalidResponseException("Wrong packet type received");
        } else if (((ReadTextStringPacket)packet).getTextString() == null) {
            throw new InvalidResponseException("Required Text not received");
        }
    }

    public byte getPacketHeader() {
        return 42;
    }

    protected void parsePacketBody(ProfileDataInputStream in) throws IOException {
        int dataRead = -1;
        int previousDataRead = -1;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(75);

        // previousDataRead tracks how much of the ending has matched: any other byte resets it and
        // an L restarts it, so "LLtd." still ends the text. If the stream ends first, textString
        // stays null.
        while((dataRead = in.read()) != -1) {
            baos.write(dataRead);
            if (dataRead == 'L') {
                previousDataRead = 'L';
            } else if (dataRead == 't' && previousDataRead == 'L') {
                previousDataRead = 't';
            } else if (dataRead == 'd' && previousDataRead == 't') {
                previousDataRead = 'd';
            } else if (dataRead != '.' || previousDataRead != 'd') {
                previousDataRead = -1;
            } else {
                // Decoded with the platform default charset.
                this.textString = new String(baos.toByteArray());
                break;
            }
        }

        // Consumes the one byte after the ending; its value is discarded.
        in.read();
    }

    protected void serializePacket(DataOutputStream out) throws IOException {
    }

    public String getTextString() {
        return this.textString;
    }
}
