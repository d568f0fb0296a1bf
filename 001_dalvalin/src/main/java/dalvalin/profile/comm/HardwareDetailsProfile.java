package dalvalin.profile.comm;

import java.io.IOException;

import dalvalin.profile.HardwareVersionDetails;
import dalvalin.profile.comm.protocol.ProtocolException;

/**
 * Implemented by communicators that can report the detailed hardware version of the connected
 * device.
 */
public interface HardwareDetailsProfile {
    /**
     * Reads the hardware version details
     *
     * @return The hardware version details
     * @throws IOException - when there is a communications error
     */

    public HardwareVersionDetails getHardwareVersionDetails()
            throws IOException, ProtocolException;


}
