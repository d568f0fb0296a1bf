/*
 * Builds three source records, writes them to profile.records files of schema 4 and then 3, and
 * reads them back through SqliteConnector directly and through HttpConnector against a
 * P3DeviceServer on a free port, comparing each with P3Records.assertSame. The last test sets the
 * host and port properties so createDefault and HttpApi.main reach the server, then points the
 * port at one nothing listens on. The @After hook clears both properties and closes any server, so
 * one test's settings do not carry into the next.
 */
package dalvalin.replaypro.p3reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import dalvalin.common.comms.HttpApi;
import dalvalin.common.comms.HttpConnector;
import dalvalin.common.comms.ProfileConnector;
import dalvalin.common.comms.SqliteConnector;
import dalvalin.profile.bean.Record;
import dalvalin.stubs.p3.P3DeviceServer;

/**
 * The reader's connectors as it uses them: headers first, results on selection, data on download
 * and export; from profile.records files of schema 4 and 3, and from the device's HTTP API (the
 * stand-in serving such a file on a free loopback port).
 */
public class P3ConnectorsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept in a field so stop can close it even when an assertion fails partway through.
     */
    private P3DeviceServer server;

    @After
    public void stop() throws Exception {
        System.clearProperty(HttpApi.HOST_PROPERTY);
        System.clearProperty(HttpApi.PORT_PROPERTY);
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void sqliteConnectorReadsHeadersThenDataOfSchema4And3Files() throws Exception {
        List<Record> sources = P3Records.sources(tmp.getRoot());
        // Schema 4 first, then 3; each file gets its own folder.
        for (int schema = 4; schema >= 3; schema--) {
            File file = P3Records.profileRecords(tmp.newFolder(), schema, sources);
            List<Record> headers = new SqliteConnector(file.getPath()).readHeaders();
            assertEquals(3, headers.size());
            for (Record header : headers) {
                // readData fills the given header in place; the last flag to assertSame is true
                // once data has been read, and false before that in the HTTP test.
                new SqliteConnector(file.getPath()).readData(header);
                P3Records.assertSame(P3Records.byNumber(sources, header.getRecordNumber()), header, schema == 4, true);
            }
        }
    }

    @Test
    public void httpConnectorReadsTheSameRecordsFromTheDevice() throws Exception {
        List<Record> sources = P3Records.sources(tmp.getRoot());
        for (int schema = 4; schema >= 3; schema--) {
            // Port 0 lets the server take any free port, which getPort then gives back.
            server = new P3DeviceServer(P3Records.profileRecords(tmp.newFolder(), schema, sources), 0).start();
            HttpConnector connector = new HttpConnector("127.0.0.1", server.getPort());
            List<Record> headers = connector.readHeaders();
            assertEquals(3, headers.size());
            for (Record header : headers) {
                // Over HTTP, a header has no analysis results until readResults is called for it.
                assertNull("results come on selection", header.getAnalysisResults());
                connector.readResults(header);
                Record source = P3Records.byNumber(sources, header.getRecordNumber());
                P3Records.assertSame(source, header, schema == 4, false);
                connector.readData(header);
                P3Records.assertSame(source, header, schema == 4, true);
            }
            server.close();
        }
    }

    @Test
    public void theSettingLeadsCreateDefaultAndHttpApiMainToTheDevice() throws Exception {
        server = new P3DeviceServer(P3Records.profileRecords(tmp.newFolder(), 4, P3Records.sources(tmp.getRoot())), 0).start();
        System.setProperty(HttpApi.HOST_PROPERTY, "127.0.0.1");
        System.setProperty(HttpApi.PORT_PROPERTY, Integer.toString(server.getPort()));
        // With both properties set and the server answering, createDefault gives an HTTP
        // connector.
        assertTrue(ProfileConnector.createDefault() instanceof HttpConnector);

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped for a buffer while HttpApi.main prints, and the finally block puts
        // it back even if main throws.
        System.setOut(new PrintStream(printed, true));
        try {
            HttpApi.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // The printed info must start with the record count 3 and schema 4, and must contain the
        // text for record number 9.
        assertTrue(printed.toString(), printed.toString().startsWith("Info [records=3, databaseVersion=4"));
        assertTrue(printed.toString(), printed.toString().contains("[R:9 "));

        // nothing answers: no connector, so the main window offers the file chooser
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty(HttpApi.PORT_PROPERTY, Integer.toString(closed.getLocalPort()));
        assertNull(ProfileConnector.createDefault());
    }
}
