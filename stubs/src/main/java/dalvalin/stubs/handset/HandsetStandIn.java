// Stand-in for a P1 or P2 handset on a serial line: answers the handset protocol of dalvalin.profile.comm from a record store of its own (a text file).
package dalvalin.stubs.handset;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import dalvalin.profile.bean.Product;
import dalvalin.profile.bean.TestOperation;
import dalvalin.profile.comm.utils.BinaryUtils;
import dalvalin.profile.comm.utils.ProfileUtils;

/**
 * Plays a handset on one end of a serial line (e.g. a socat pty pair): reads each request, frames
 * the reply from its record store and the request, with the byte order and checksums the packet
 * classes parse. Requests: V version, R hardware, C calibration, H record header, D record data
 * (P1: sector and header; P2: channel info or a 256-word block of a channel), E erase, S set time.
 * <p>
 * The store is a text file, one record a line (lines starting with # are comments):
 * {@code number; yyyy-MM-dd HH:mm:ss; substation; breaker; type; operation; latch; buffer;
 * aux contact; end (ms); ipk; iplt (A); V initial; V min (V); main contact A; B; C (ms)}, operation
 * a TestOperation name (TRIP_OPERATION, CLOSE_OPERATION, TRIP_FREE_OPERATION, RELAY). Header 0 is
 * the highest record number. Erasing rewrites the file without the record. The samples are computed
 * from the analysis values: current rising to ipk at the latch time, falling to iplt at the buffer
 * time, held to the end time; the voltage at V initial, at V min from 0 to the end time. The clock
 * starts at the newest record's time and runs on; a set time request sets it.
 * <p>
 * Usage: {@code HandsetStandIn <port device> <store file> [P1|P2|software version] [serial]}
 */
public class HandsetStandIn implements Runnable {

    private static final int HARDWARE_VERSION = 12;
    private static final double CURRENT_RANGE = 20.0; // range bits 1: 20 A, 300 V
    private static final int RANGE_BITS = 1;
    private static final int BLOCK_WORDS = 256;

    private final File store;
    private final int softwareVersion;
    private final int serial;
    private final Product product;
    private final List<String> records = new ArrayList<String>();
    private final Date calibrated;
    private long clockOffset;
    private InputStream in;
    private OutputStream out;
    private int spoiledChecksums;
    private int misnumberedReplies;
    private int dataReads;

    public HandsetStandIn(File store, int softwareVersion, int serial) throws IOException {
        this.store = store;
        this.softwareVersion = softwareVersion;
        this.serial = serial;
        this.product = Product.getProductBySoftwareVersion(softwareVersion);
        for (String line : Files.readAllLines(store.toPath(), StandardCharsets.UTF_8))
            if (line.trim().length() > 0 && !line.startsWith("#"))
                records.add(line);
        records.sort((a, b) -> number(b) - number(a));
        long now = System.currentTimeMillis();
        clockOffset = records.isEmpty() ? 0 : time(records.get(0)).getTime() - now;
        calibrated = new Date(now - 100L * 24 * 3600 * 1000);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: HandsetStandIn <port device> <store file> [P1|P2|software version] [serial]");
            System.exit(2);
        }
        String kind = args.length > 2 ? args[2] : "P2";
        int version = kind.equals("P1") ? 435 : kind.equals("P2") ? 510 : Integer.parseInt(kind);
        HandsetStandIn handset = new HandsetStandIn(new File(args[1]), version, args.length > 3 ? Integer.parseInt(args[3]) : 1234);
        handset.open(args[0]);
        System.out.println(handset.product + " handset " + handset.serial + " (software " + version + ") on " + args[0]
                + ", " + handset.records.size() + " records");
        handset.run();
    }

    /** Opens the device end of the line. */
    public void open(String device) throws IOException {
        in = new FileInputStream(device);
        out = new FileOutputStream(device);
    }

    /** Answers requests until the line closes. */
    public void run() {
        try {
            int c;
            while ((c = in.read()) != -1)
                answer(c);
        } catch (IOException e) {
            System.out.println("line closed: " + e.getMessage());
        }
    }

    /** The next count replies that carry a checksum carry a wrong one. */
    public synchronized void spoilChecksums(int count) {
        spoiledChecksums = count;
    }

    /** The next count replies that name a header or block name the next one instead. */
    public synchronized void misnumberReplies(int count) {
        misnumberedReplies = count;
    }

    /** The handset's clock. */
    public synchronized Date getClock() {
        return new Date(System.currentTimeMillis() + clockOffset);
    }

    /** How many times the data of a record was asked for (P1 data, P2 channel info). */
    public synchronized int getDataReads() {
        return dataReads;
    }

    /** Record numbers in the store, highest first. */
    public synchronized List<Integer> getRecordNumbers() {
        List<Integer> numbers = new ArrayList<Integer>();
        for (String r : records)
            numbers.add(number(r));
        return numbers;
    }

    private synchronized void answer(int header) throws IOException {
        switch (header) {
        case 'V':
            reply(header, (" " + digits(HARDWARE_VERSION) + " " + digits(softwareVersion) + " " + digits(serial))
                    .getBytes(StandardCharsets.US_ASCII));
            break;
        case 'R':
            int flags = BinaryUtils.setBit(product == Product.P2 ? 1 << 4 : 0, 0, true); // 600 V on P2, momentary
            byte[] serialBcd = bcd(serial % 10000);
            reply(header, new byte[] { 0x38, serialBcd[3], serialBcd[2], 16, (byte) 230, (byte) flags, 0, 0, 0 });
            break;
        case 'C':
            ByteArrayOutputStream cal = new ByteArrayOutputStream();
            String when = ProfileUtils.PROFILE_TIME_FORMAT.format(calibrated);
            cal.write(0);
            cal.writeBytes(when.getBytes(StandardCharsets.US_ASCII));
            for (int number : new int[] { 10000, 4000, 0, 0 })
                cal.writeBytes(bcd(number));
            cal.writeBytes(when.getBytes(StandardCharsets.US_ASCII));
            cal.writeBytes(bcd(512));
            cal.writeBytes(bcd(9000));
            reply(header, cal.toByteArray());
            break;
        case 'H':
            byte[] h = request(header, 2, false);
            if (h != null)
                reply(header, recordHeader(h[1] & 0xff));
            break;
        case 'D':
            if (product == Product.P2) {
                byte[] d = request(header, 5, true);
                if (d != null && d[2] == 0 && d[3] == 1) {
                    dataReads++;
                    reply(header, channelInfo(d[1] & 0xff));
                } else if (d != null)
                    reply(header, dataBlock(d[1] & 0xff, d[2], d[3]));
            } else {
                byte[] d = request(header, 2, false);
                if (d != null) {
                    dataReads++;
                    send(header, p1Data(d[1] & 0xff), false);
                }
            }
            break;
        case 'E':
            byte[] e = request(header, 5, true);
            if (e != null)
                reply(header, erase(e[1] & 0xff, ((e[2] & 0xff) << 8) | (e[3] & 0xff)));
            break;
        case 'S':
            byte[] s = request(header, 10, true);
            if (s != null && s[0] == 'T' && s[1] == 'M' && s[2] == 'E') {
                Calendar cal2 = Calendar.getInstance();
                cal2.clear();
                cal2.set(2000 + s[3], s[4] - 1, s[5], s[6], s[7], s[8]);
                clockOffset = cal2.getTimeInMillis() - System.currentTimeMillis();
                System.out.println("clock set to " + cal2.getTime());
                send(header, new byte[0], false);
            }
            break;
        default:
            // not a request this handset knows: ignored like line noise
        }
    }

    /** Reads the rest of a request; null (no answer) if its checksum is wrong. */
    private byte[] request(int header, int length, boolean checksum) throws IOException {
        byte[] body = new byte[length];
        // read byte by byte: a tty has no length or position to read ahead with
        for (int i = 0; i < length; i++) {
            int b = in.read();
            if (b == -1)
                return null;
            body[i] = (byte) b;
        }
        int sum = header;
        for (byte b : body)
            sum += b;
        return checksum && (sum & 0xff) != 0 ? null : body;
    }

    private void reply(int header, byte[] body) throws IOException {
        send(header, body, true);
    }

    /** Header byte, body and, where the packet has one, the byte that makes the sum 0. */
    private void send(int header, byte[] body, boolean checksum) throws IOException {
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        packet.write(header);
        packet.writeBytes(body);
        if (checksum) {
            int chk = ProfileUtils.computeChecksum(packet.toByteArray());
            if (spoiledChecksums > 0) {
                spoiledChecksums--;
                chk++;
            }
            packet.write(chk);
        }
        out.write(packet.toByteArray());
        out.flush();
    }

    /** The number a reply names: the one asked for, or the next one while replies are misnumbered. */
    private int echo(int number) {
        if (misnumberedReplies > 0) {
            misnumberedReplies--;
            return number + 1;
        }
        return number;
    }

    private byte[] recordHeader(int headerNumber) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        if (headerNumber >= records.size()) {
            // past the last record: record number 0xFFFF, the rest blank
            data.write(0xff);
            data.write(0xff);
            data.writeBytes(new byte[product == Product.P2 ? 96 : 88]);
        } else {
            String[] f = fields(records.get(headerNumber));
            short16(data, number(records.get(headerNumber)));
            Calendar cal = Calendar.getInstance();
            cal.setTime(time(records.get(headerNumber)));
            for (int v : new int[] { cal.get(Calendar.YEAR) - 2000, cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH),
                    cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND) })
                data.write(v);
            for (int i = 2; i <= 4; i++)
                data.writeBytes(String.format("%-21.21s", f[i]).getBytes(StandardCharsets.US_ASCII));
            data.write(RANGE_BITS);
            data.write(headerNumber); // data block
            for (int i = 6; i <= 9; i++)
                short16(data, ticks(f[i]));
            short16(data, amps(f[10]));
            short16(data, amps(f[11]));
            data.write(Math.min(255, (volts(f[12]) + 64) >> 7));
            data.write(Math.min(255, (volts(f[13]) + 64) >> 7));
            short16(data, ticks(f[14]));
            TestOperation op = TestOperation.valueOf(f[5]);
            data.write(op == TestOperation.RELAY ? 1 << 3 : op.getDigit() << 6);
            if (product == Product.P2) {
                data.write(1); // event type: online 3-phase test
                data.write(0); // flags2
                data.write(2); // flags3: probe PR200 20A
                short16(data, ticks(f[15]));
                short16(data, ticks(f[16]));
            }
        }
        if (data.size() % 2 != 0)
            data.write(0);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(data.size() / 2 + 1);
        body.write(0);
        body.write(echo(headerNumber));
        body.writeBytes(data.toByteArray());
        return body.toByteArray();
    }

    private byte[] channelInfo(int headerNumber) {
        int[] current = current(headerNumber);
        int[] voltage = voltage(headerNumber);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int number = headerNumber < records.size() ? number(records.get(headerNumber)) : 0xffff;
        body.writeBytes(new byte[] { 0, 0, (byte) (number >> 8), (byte) number });
        int words = current.length + voltage.length;
        body.write(words >> 8);
        body.write(words);
        body.write(0); // words in a block: 256
        for (int v : new int[] { current.length, 5000, 10, voltage.length, 1000, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0 }) {
            body.write(v);
            body.write(v >> 8);
        }
        return body.toByteArray();
    }

    private byte[] dataBlock(int headerNumber, int channel, int block) {
        int[] samples = channel == 1 ? current(headerNumber) : channel == 2 ? voltage(headerNumber) : new int[0];
        int offset = (block - 1) * BLOCK_WORDS;
        int size = Math.max(0, Math.min(BLOCK_WORDS, samples.length - offset));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int number = headerNumber < records.size() ? number(records.get(headerNumber)) : 0xffff;
        for (int v : new int[] { number, channel | echo(block) << 8, samples.length, offset })
            le16(body, v);
        body.write(size); // 256 words is sent as 0
        for (int i = 0; i < size; i++)
            le16(body, samples[offset + i]);
        return body.toByteArray();
    }

    private byte[] p1Data(int headerNumber) {
        int[] current = current(headerNumber);
        int[] voltage = voltage(headerNumber);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(0); // sector
        body.write(1); // message type
        le16(body, current.length);
        for (int v : current)
            le16(body, v);
        for (int v : voltage)
            le16(body, v);
        return body.toByteArray();
    }

    private byte[] erase(int headerNumber, int recordNumber) throws IOException {
        if (headerNumber >= records.size() || number(records.get(headerNumber)) != recordNumber)
            return new byte[] { 1, 0 }; // sector byte set: not erased
        records.remove(headerNumber);
        StringBuilder text = new StringBuilder("# number; time; substation; breaker; type; operation; latch; buffer; aux contact; end;"
                + " ipk; iplt; V initial; V min; main contact A; B; C\n");
        for (String r : records)
            text.append(r).append('\n');
        Files.write(store.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println("erased record " + recordNumber);
        return new byte[] { 0, (byte) echo(headerNumber) };
    }

    /** Current samples (machine units) at 5000 per second from 2 ms before the start to 30 ms after the end. */
    private int[] current(int headerNumber) {
        if (headerNumber >= records.size())
            return new int[0];
        String[] f = fields(records.get(headerNumber));
        double latch = value(f[6]), buffer = value(f[7]), end = value(f[9]), ipk = value(f[10]), iplt = value(f[11]);
        int[] samples = new int[10 + (int) Math.ceil((end + 30) * 5)];
        for (int i = 0; i < samples.length; i++) {
            double t = (i - 10) / 5.0, amps;
            if (t < 0 || t > end)
                amps = 0;
            else if (t <= latch)
                amps = ipk * t / latch;
            else if (t <= buffer)
                amps = ipk + (iplt - ipk) * (t - latch) / (buffer - latch);
            else
                amps = iplt;
            samples[i] = (int) Math.round(amps * Product.P2.getMaxCurrentMachineUnits() / CURRENT_RANGE);
        }
        return samples;
    }

    /** Voltage samples at 1000 per second, one for every five current samples. */
    private int[] voltage(int headerNumber) {
        int[] samples = new int[(current(headerNumber).length + 4) / 5];
        String[] f = samples.length == 0 ? null : fields(records.get(headerNumber));
        for (int j = 0; j < samples.length; j++) {
            int t = j - 2;
            samples[j] = Math.min(32767, volts(f[t >= 0 && t <= value(f[9]) ? 13 : 12]));
        }
        return samples;
    }

    private static String[] fields(String line) {
        String[] f = line.split(";");
        for (int i = 0; i < f.length; i++)
            f[i] = f[i].trim();
        return f;
    }

    private static int number(String line) {
        return Integer.parseInt(fields(line)[0]);
    }

    private static Date time(String line) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(fields(line)[1]);
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad time in store line: " + line);
        }
    }

    private static double value(String field) {
        return Double.parseDouble(field);
    }

    /** A time in ms as the handset counts it: 5 a ms. */
    private static int ticks(String field) {
        return (int) Math.round(value(field) * 5);
    }

    private static int amps(String field) {
        return (int) Math.round(value(field) * Product.P2.getMaxCurrentMachineUnits() / CURRENT_RANGE);
    }

    /** Volts in machine units: 32768 is 300 V. */
    private static int volts(String field) {
        return (int) Math.round(value(field) * 32768 / 300);
    }

    private static String digits(int value) {
        return String.format("%04d", value % 10000);
    }

    private static byte[] bcd(int value) {
        int bcd = Integer.parseInt(Integer.toString(value), 16);
        return new byte[] { (byte) (bcd >> 24), (byte) (bcd >> 16), (byte) (bcd >> 8), (byte) bcd };
    }

    private static void short16(ByteArrayOutputStream out, int value) {
        out.write(value >> 8);
        out.write(value);
    }

    private static void le16(ByteArrayOutputStream out, int value) {
        out.write(value);
        out.write(value >> 8);
    }
}
