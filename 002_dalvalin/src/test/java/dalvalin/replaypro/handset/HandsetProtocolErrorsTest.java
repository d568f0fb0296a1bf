package dalvalin.replaypro.handset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import dalvalin.profile.comm.ProfileCommunicator;
import dalvalin.profile.comm.ProfileConnector;
import dalvalin.profile.comm.protocol.ChecksumException;
import dalvalin.profile.comm.protocol.InvalidResponseException;

/**
 * The protocol's error paths over the serial line: a reply whose checksum doesn't add up, or that
 * names another header than the one asked for, is asked for again; after three such replies the
 * error reaches the caller, and the line still serves the next request. The line runs at the baud
 * rate asked for.
 */
public class HandsetProtocolErrorsTest {

    @ClassRule
    public static final TemporaryFolder folder = new TemporaryFolder();

    private static HandsetLine line;
    /**
     * Shared by all tests; whichever connection is current is the one the next test uses.
     */
    private static ProfileConnector connector = new ProfileConnector();
    private static ProfileCommunicator profile;

    @BeforeClass
    public static void connect() throws Exception {
        line = new HandsetLine(folder.newFolder(), 510, 2345);
        profile = connector.connect(line.port);
    }

    @AfterClass
    public static void disconnect() {
        connector.disconect();
        line.close();
    }

    @Test
    public void theLineRunsAtTheChosenBaudRate() throws Exception {
        // The port is opened here, so the test can read back the rate it runs at.
        connector.disconect();
        SerialPort port = (SerialPort) CommPortIdentifier.getPortIdentifier(line.port).open("test", 2000);
        // Replaces the shared profile; the other tests run on this connection.
        profile = connector.connect(port, 19200);
        assertEquals(19200, port.getBaudRate());
    }

    @Test
    public void aChecksumThatDoesNotAddUpIsAskedForAgainThenReported() throws Exception {
        // Two bad replies: the third try answers, and the header is read.
        line.handset.spoilChecksums(2);
        assertEquals(14, (int) profile.readRecordHeader(0).getRecordNumber());
        line.handset.spoilChecksums(3);
        // Three bad replies: the error reaches the caller.
        assertThrows(ChecksumException.class, () -> profile.readRecordHeader(1));
        // The next request is served, so the line is left in step.
        assertEquals(13, (int) profile.readRecordHeader(1).getRecordNumber());
    }

    @Test
    public void aReplyForAnotherHeaderIsAskedForAgainThenReported() throws Exception {
        // Two misnumbered replies: the third try gives header 2, record 12.
        line.handset.misnumberReplies(2);
        assertEquals(12, (int) profile.readRecordHeader(2).getRecordNumber());
        line.handset.misnumberReplies(3);
        // Three: the error reaches the caller, and header 0 is read after it.
        assertThrows(InvalidResponseException.class, () -> profile.readRecordHeader(0));
        assertEquals(14, (int) profile.readRecordHeader(0).getRecordNumber());
    }
}
