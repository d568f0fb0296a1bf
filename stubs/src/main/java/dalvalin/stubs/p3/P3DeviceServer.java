// Stands in for the HTTP API of a P3 device (what dalvalin.common.comms.HttpApi reads): /v1/info,
// /v1/headers, /v1/results?record_id=, /v1/blobs?record_id= on 127.0.0.1, every answer read from
// the profile.records file given on the command line.
package dalvalin.stubs.p3;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.List;

import dalvalin.profile.bean.AnalysisResults;
import dalvalin.profile.bean.Device;
import dalvalin.profile.bean.Phase;
import dalvalin.profile.bean.PhaseResults;
import dalvalin.profile.bean.Property;
import dalvalin.profile.bean.Record;
import dalvalin.profile.bean.Recording;
import dalvalin.profile.db.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Usage: {@code P3DeviceServer <profile.records> [port]} (port 8080 unless given; 0 takes a free
 * one). One request at a time, each answered from the file as it is then; the connection closes
 * after each answer. Header names are written as given (the device's P3-…-Offset/Size headers are
 * read case-sensitively), which is why this is not a com.sun.net.httpserver server.
 */
public final class P3DeviceServer implements Runnable {

    private static final String[] CHANNELS = { "current_l1", "current_l2", "current_l3", "voltage_l1",
        "voltage_l2", "voltage_l3", "ac_l1", "ac_l2", "ac_l3" };
    private static final String[] BLOB_HEADERS = { "Current-L1", "Current-L2", "Current-L3", "Voltage-L1",
        "Voltage-L2", "Voltage-L3", "AC-L1", "AC-L2", "AC-L3" };

    private final File file;
    private final ServerSocket socket;

    public P3DeviceServer(File file, int port) throws IOException {
        this.file = file;
        this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public static void main(String... args) throws IOException {
        P3DeviceServer server = new P3DeviceServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("P3 device stand-in: " + args[0] + " on http://127.0.0.1:" + server.getPort());
        server.run();
    }

    /**
     * Serves on a daemon thread until close.
     */
    public P3DeviceServer start() {
        Thread t = new Thread(this, "p3-device-stand-in");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void close() throws IOException {
        socket.close();
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try (Socket s = socket.accept()) {
                answer(s);
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void answer(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
        String requestLine = in.readLine();
        for (String line = in.readLine(); line != null && line.length() > 0; line = in.readLine()) {
            // request headers are not needed
        }
        StringBuilder head = new StringBuilder();
        byte[] body;
        String status = "200 OK";
        try {
            URI uri = URI.create(requestLine.split(" ")[1]);
            String query = uri.getQuery();
            Integer id = query != null && query.startsWith("record_id=") ? Integer.valueOf(query.substring(10)) : null;
            SQLiteDatabase db = new SQLiteDatabase(file.getPath());
            db.initialize();
            try {
                body = respond(db, uri.getPath(), id, head);
            } finally {
                db.close();
            }
            if (body == null) {
                status = "404 Not Found";
                body = new byte[0];
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = "500 Internal Server Error";
            head.setLength(0);
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        OutputStream out = s.getOutputStream();
        out.write(("HTTP/1.1 " + status + "\r\n" + head + "Content-Length: " + body.length
            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    /**
     * The body for the path, adding any headers to head; null for an unknown path or record.
     */
    private byte[] respond(SQLiteDatabase db, String path, Integer id, StringBuilder head) throws IOException {
        List<Record> records = db.getAllRecords(false);
        if (path.equals("/v1/info")) {
            Property version = db.getProperty("schema.version");
            JSONObject database = new JSONObject().put("records", records.size())
                .put("version", version == null ? 1 : Double.valueOf(new String(version.getValue())).intValue())
                .put("file_size", file.length());
            return json(new JSONObject().put("database", database).toString(), head);
        }
        if (path.equals("/v1/headers")) {
            SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            JSONArray headers = new JSONArray();
            for (Record r : records) {
                headers.put(new JSONObject().put("id", r.getId()).put("number", r.getRecordNumber())
                    .put("substation", text(r.getSubstation())).put("breaker", text(r.getBreaker()))
                    .put("breaker_type", text(r.getType())).put("circuit", text(r.getCircuit()))
                    .put("tags", r.getBoolTags()).put("version", text(r.getSoftwareVersion()))
                    .put("comment", text(r.getComment())).put("operation", r.getOperation().ordinal())
                    .put("test_type", r.getEventType().ordinal()).put("clamp", r.getCurrentProbe().ordinal())
                    .put("device", device(r.getDevice())).put("device_l2", device(r.getDeviceL2()))
                    .put("device_l3", device(r.getDeviceL3())).put("timestamp", time.format(r.getTimestamp())));
            }
            return json(headers.toString(), head);
        }
        Record record = null;
        for (Record r : records) {
            if (id != null && r.getId() == id.longValue()) {
                record = r;
            }
        }
        if (record == null) {
            return null;
        }
        db.fetchRecordData(record);
        Recording[] channels = ProfileRecordsMaker.channels(record.getRecordings());
        if (path.equals("/v1/results")) {
            AnalysisResults ar = record.getAnalysisResults();
            JSONObject analysis = new JSONObject().put("relay", ar.getRelay());
            for (Phase phase : Phase.values()) {
                PhaseResults p = ar.getPhaseResults(phase);
                analysis.put(phase.name().toLowerCase(), new JSONObject().put("acon", p.getAcon())
                    .put("buffer", p.getBuffer()).put("end", p.getEnd()).put("ipk1", p.getIpk())
                    .put("iplt", p.getIplt()).put("latch", p.getLatch()).put("mcon", p.getMainCon())
                    .put("mod_flags", p.getModFlags()).put("vini", p.getvIni()).put("vmin", p.getvMin()));
            }
            JSONObject recordings = new JSONObject();
            for (int c = 0; c < channels.length; c++) {
                recordings.put(CHANNELS[c], new JSONObject().put("range", channels[c].getRange())
                    .put("s_rate", channels[c].getSampleRate()).put("s_start", channels[c].getStartSampleNr()));
            }
            return json(new JSONObject().put("analysis", analysis).put("recordings", recordings).toString(), head);
        }
        if (path.equals("/v1/blobs")) {
            ByteArrayOutputStream blob = new ByteArrayOutputStream();
            head.append("Content-Type: application/octet-stream\r\n");
            for (int c = 0; c < channels.length; c++) {
                byte[] data = channels[c].getData() == null ? new byte[0] : channels[c].getData();
                head.append("P3-" + BLOB_HEADERS[c] + "-Offset: " + blob.size() + "\r\n");
                head.append("P3-" + BLOB_HEADERS[c] + "-Size: " + data.length + "\r\n");
                blob.write(data);
            }
            return blob.toByteArray();
        }
        return null;
    }

    private static byte[] json(String text, StringBuilder head) {
        head.append("Content-Type: application/json\r\n");
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    private static String device(Device d) {
        return d == null ? "" : d.toString();
    }
}
