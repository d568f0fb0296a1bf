/*
 * Asks the device for its version numbers and decodes the reply into hardware version, software
 * version and serial number. The request has no body, and parsePacketBody reads three ASCII
 * numbers. checkRespose rejects the reply unless all three are positive, which also catches fields
 * left at their default of 0.
 */
package dalvalin.profile.comm.protocol;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import dalvalin.profile.comm.io.ProfileDataInputStream;

public class ReadVersionNumberPacket extends AbstractPacket {
    private int hardwareVersion;
    private int softwareVersion;
    private int serial;

    public ReadVersionNumberPacket() {
        super(true);
    }

    public ReadVersionNumberPacket(InputStream in, boolean isCommand) throws IOException {
        super(in, isCommand);
    }

    protected void checkRespose(AbstractPacket response) throws IOException {
        if (!(response instanceof ReadVersionNumberPacket)) {
            throw new InvalidResponseException("Wrong packet type received");
        } else {
            ReadVersionNumberPacket versionPacket = (ReadVersionNumberPacket)response;
            if (versionPacket.getHardwareVersion() <= 0) {
                throw new InvalidResponseException("Bad Hardware Version Number: " + versionPacket.getHardwareVersion());
            } else if (versionPacket.getSoftwareVersion() <= 0) {
                throw new InvalidResponseException("Bad Software Version Number: " + versionPacket.getSoftwareVersion());
            } else if (versionPacket.getSerial() <= 0) {
                throw new InvalidResponseException("Bad Serial Number: " + versionPacket.getSerial());
            }
        }
    }

    public byte getPacketHeader() {
        return 86;
    }

    protected void parsePacketBody(ProfileDataInputStream in) throws IOException {
        // Each number is preceded by one byte that is read and discarded, so the order of skips
        // and reads must match the reply layout.
        in.read();
        this.hardwareVersion = in.readASCIInumber();
        in.read();
        this.softwareVersion = in.readASCIInumber();
        in.read();
        this.serial = in.readASCIInumber();
    }

    /**
     * Nothing follows the packet header in this request.
     */
    protected void serializePacket(DataOutputStream out) throws IOException {
    }

    public int getHardwareVersion() {
        return this.hardwareVersion;
    }

    public int getSoftwareVersion() {
        return this.softwareVersion;
    }

    public int getSerial() {
        return this.serial;
    }
}
