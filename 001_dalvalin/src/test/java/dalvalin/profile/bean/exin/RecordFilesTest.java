/*
 * Each test builds file text with RecordFiles, often edited with replace or substring, writes it
 * into a TemporaryFolder and reads it back. The assertions compare every field with what the text
 * holds. Version 5 is also exported and re-read to check the round trip. Cut, reordered or wrongly
 * named files show which layouts RecordImportException refuses and which still read. The CSV test
 * checks the names and UTF-8 content that writeAnalysisResults produces.
 */
package dalvalin.profile.bean.exin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import dalvalin.profile.bean.AnalysisResults;
import dalvalin.profile.bean.CurrentProbe;
import dalvalin.profile.bean.Device;
import dalvalin.profile.bean.EventType;
import dalvalin.profile.bean.Product;
import dalvalin.profile.bean.Record;
import dalvalin.profile.bean.Recordings;
import dalvalin.profile.bean.TestOperation;

/**
 * Record files read by RecordFileFactory (versions 2, 4 and 5, plain or gzipped) and by
 * RecordFileImport3, written by RecordFileExport5; CSV results written by RecordFileFactory.
 */
public class RecordFilesTest {

    /**
     * Tolerance for doubles parsed from text, such as 1.6 or 41.5.
     */
    private static final double DELTA = 1e-9;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Parses the "yyyy/MM/dd HH:mm:ss" text written into the test files with
     * RecordFile.VERSION5DATEFORMATTER, giving the Date a read record is expected to hold.
     */
    private static Date time(String text) throws Exception {
        return RecordFile.VERSION5DATEFORMATTER.parse(text);
    }

    @Test
    public void version5FileReadsExportsAndReadsBackEqual() throws Exception {
        File file = RecordFiles.write(tmp.newFile("in.rec"),
            RecordFiles.v5(1234, 7, "2024/03/05 10:15:30", "North", "CB-1", "HVX", "C-12", "first test"));

        Record record = RecordFileFactory.read(file);

        // From the header line "100,1234,7": product code 100, serial 1234, record number 7.
        assertEquals(Integer.valueOf(7), record.getRecordNumber());
        assertEquals(time("2024/03/05 10:15:30"), record.getTimestamp());
        assertEquals(Product.P3, record.getDevice().getProduct());
        assertEquals(1234, record.getDevice().getSerial());
        // The devices line "L2,100-1235" gives a second P3 with serial 1235, and the empty "L3,"
        // gives no device at all.
        assertEquals(new Device(Product.P3, 1235), record.getDeviceL2());
        assertNull(record.getDeviceL3());
        assertEquals("North", record.getSubstation());
        assertEquals("CB-1", record.getBreaker());
        assertEquals("HVX", record.getType());
        assertEquals("C-12", record.getCircuit());
        assertEquals("first test", record.getComment());
        assertEquals(5, record.getBoolTags());
        assertEquals("600", record.getSoftwareVersion());
        assertEquals(TestOperation.TRIP_OPERATION, record.getOperation());
        assertEquals(EventType.NONE, record.getEventType());
        assertEquals(CurrentProbe.PR200_200A, record.getCurrentProbe());

        AnalysisResults analysis = record.getAnalysisResults();
        assertEquals(1.5, analysis.getL1Results().getLatch(), DELTA);
        assertEquals(1.6, analysis.getL2Results().getLatch(), DELTA);
        assertEquals(2.25, analysis.getL1Results().getBuffer(), DELTA);
        assertEquals(40.5, analysis.getL1Results().getEnd(), DELTA);
        // "End2=41,5" is written with a decimal comma and still reads as 41.5.
        assertEquals(41.5, analysis.getL2Results().getEnd(), DELTA);
        assertEquals(30.125, analysis.getMainConA(), DELTA);
        assertEquals(31.0, analysis.getMainConB(), DELTA);
        // "Mcon3=--" marks the value as unset, which reads back as -1.
        assertEquals(-1, analysis.getMainConC(), DELTA);
        assertEquals(5.5, analysis.getL1Results().getIpk(), DELTA);
        assertEquals(95.0, analysis.getL1Results().getvMin(), DELTA);
        assertEquals(1, analysis.getL1Results().getModFlags());

        Recordings recordings = record.getRecordings();
        // The Voltage cells are empty after the first row, and only 50 is kept. The v4 test shows
        // that an empty cell is skipped rather than read as 0.
        assertEquals(Arrays.asList(100, -200, 300), recordings.getCurrentL1().getSamples());
        assertEquals(Arrays.asList(110, 220, 330), recordings.getCurrentL2().getSamples());
        assertEquals(Arrays.asList(50), recordings.getVoltageL1().getSamples());
        assertEquals(Arrays.asList(7, 8, 9), recordings.getAcL1().getSamples());
        assertEquals(20.0, recordings.getCurrentL1().getRange(), DELTA);
        assertEquals(300.0, recordings.getVoltageL1().getRange(), DELTA);
        assertEquals(5000, recordings.getCurrentL1().getSampleRate());
        assertEquals(1000, recordings.getVoltageL1().getSampleRate());
        // Start samples come from the fourth header row "10,12,2,0", so the Current2 column gets
        // 12.
        assertEquals(12, recordings.getCurrentL2().getStartSampleNr());
        // an AC start sample of 0 takes the start of current L1
        assertEquals(10, recordings.getAcL1().getStartSampleNr());

        File exported = RecordFileFactory.exportTestResults(record, tmp.newFolder("out"), RecordFileFormat.PRF_V5, null);
        // The name is the date 20240305, then serial 1234, then record number 7 padded to 0007,
        // plus ".rec".
        assertEquals("2024030512340007.rec", exported.getName());

        Record back = RecordFileFactory.read(exported);
        // Besides equals, the fields are checked one by one after the round trip, including the
        // null L3 device and the single voltage sample.
        assertEquals(record, back);
        assertEquals("North", back.getSubstation());
        assertEquals("C-12", back.getCircuit());
        assertEquals("first test", back.getComment());
        assertNull(back.getDeviceL3());
        assertEquals(Arrays.asList(50), back.getRecordings().getVoltageL1().getSamples());
    }

    @Test
    public void version4FileReadsItsValues() throws Exception {
        Record record = RecordFileFactory.read(RecordFiles.write(tmp.newFile("v4.rec"),
            RecordFiles.v4(321, 12, "2023/11/30 23:59:58", "West", "CB-4", "SF6")));

        assertEquals(Integer.valueOf(12), record.getRecordNumber());
        // The v4 header "321,12" has no product code, only serial and record number.
        assertEquals(321, record.getDevice().getSerial());
        // software version 420 belongs to a P1
        assertEquals(Product.P1, record.getDevice().getProduct());
        assertEquals(time("2023/11/30 23:59:58"), record.getTimestamp());
        assertEquals("West", record.getSubstation());
        assertEquals("CB-4", record.getBreaker());
        assertEquals("SF6", record.getType());
        assertEquals("v4 comment", record.getComment());
        // Flag 8 has the relay bit set
        assertEquals(TestOperation.RELAY, record.getOperation());
        assertEquals(EventType.OFFLINE_1PHASE_TEST, record.getEventType());
        assertEquals(CurrentProbe.PR200_20A, record.getCurrentProbe());

        AnalysisResults analysis = record.getAnalysisResults();
        // Spaces around "=" and the decimal comma in "Ltch = 1,5" still give 1.5.
        assertEquals(1.5, analysis.getL1Results().getLatch(), DELTA);
        assertEquals(-1, analysis.getL1Results().getBuffer(), DELTA);
        assertEquals(30.2, analysis.getMainConA(), DELTA);
        // The key is written "MCon2" here, against "Mcon2" in the v5 file, and is still read.
        assertEquals(31.4, analysis.getMainConB(), DELTA);
        assertEquals(25.0, analysis.getRelay(), DELTA);
        assertEquals(5.5, analysis.getL1Results().getIpk(), DELTA);

        Recordings recordings = record.getRecordings();
        // The voltage column "50", "", "60" gives [50, 60]: the empty middle cell is skipped.
        assertEquals(Arrays.asList(100, 200, 300), recordings.getCurrentL1().getSamples());
        assertEquals(Arrays.asList(50, 60), recordings.getVoltageL1().getSamples());
        assertEquals(20.0, recordings.getCurrentL1().getRange(), DELTA);
        assertEquals(300.0, recordings.getVoltageL1().getRange(), DELTA);
        // The v4 data has no start-sample row, only names, ranges and rates, yet the current
        // starts at 10.
        assertEquals(10, recordings.getCurrentL1().getStartSampleNr());
        assertEquals(1000, recordings.getVoltageL1().getSampleRate());
    }

    @Test
    public void version2FileReadsItsValues() throws Exception {
        Record record = RecordFileFactory.read(RecordFiles.write(tmp.newFile("v2.rec"),
            RecordFiles.v2(55, 3, "2019/01/02 03:04:05", "East", "CB-2", "OIL")));

        assertEquals(Integer.valueOf(3), record.getRecordNumber());
        assertEquals(55, record.getDevice().getSerial());
        // Like v4, the header "55,3" has no product code.
        assertEquals(Product.P2, record.getDevice().getProduct());
        assertEquals(time("2019/01/02 03:04:05"), record.getTimestamp());
        assertEquals("East", record.getSubstation());
        assertEquals("CB-2", record.getBreaker());
        assertEquals("OIL", record.getType());
        assertEquals("v2 comment", record.getComment());
        // operation digit 3 in bits 6 and 7 of Flag 192
        assertEquals(TestOperation.TRIP_OPERATION, record.getOperation());
        // version 2 files always give these
        assertEquals(EventType.ONLINE_1PHASE_TEST, record.getEventType());
        assertEquals(CurrentProbe.PR200_20A, record.getCurrentProbe());
        // 13000 is a wrapped main contact time: (65536 - 5 * 13000) / 5
        assertEquals(107.2, record.getAnalysisResults().getMainConA(), DELTA);
        assertEquals(2.5, record.getAnalysisResults().getL1Results().getLatch(), DELTA);
        // The columns "Amps" and "Volts" fill current and voltage L1, and the data ends at the
        // blank line.
        assertEquals(Arrays.asList(100, 200), record.getRecordings().getCurrentL1().getSamples());
        assertEquals(Arrays.asList(50), record.getRecordings().getVoltageL1().getSamples());
    }

    @Test
    public void gzippedFileReadsAndOtherFilesAreRefused() throws Exception {
        // The null circuit and comment are written as empty lines.
        String text = RecordFiles.v5(1234, 7, "2024/03/05 10:15:30", "North", "CB-1", "HVX", null, null);
        Record plain = RecordFileFactory.read(RecordFiles.write(tmp.newFile("plain.rec"), text));
        // write gzips a ".recx" name, and the reader must unpack it to match the plain file.
        Record zipped = RecordFileFactory.read(RecordFiles.write(tmp.newFile("zipped.recx"), text));
        assertEquals(plain, zipped);
        assertEquals("North", zipped.getSubstation());
        // The empty circuit line reads back as null, not "".
        assertNull(zipped.getCircuit());

        File unknownSuffix = RecordFiles.write(tmp.newFile("record.txt"), text);
        // The content is valid, but the ".txt" suffix alone is refused.
        assertThrows(RecordImportException.class, () -> RecordFileFactory.read(unknownSuffix));

        File version3 = RecordFiles.write(tmp.newFile("v3.rec"), text.replace("[Version 5.0]", "[Version 3.0]"));
        // The factory refuses a "[Version 3.0]" header, although RecordFileImport3 reads files
        // with no version line.
        assertThrows(RecordImportException.class, () -> RecordFileFactory.read(version3));

        File noData = RecordFiles.write(tmp.newFile("nodata.rec"), text.substring(0, text.indexOf("[Data]")));
        // The text is cut just before "[Data]", so the recordings are missing.
        assertThrows(RecordImportException.class, () -> RecordFileFactory.read(noData));
    }

    @Test
    public void version4AnalysisKeepsItsVersionAndReadsALoneMinusAsUnset() throws Exception {
        // An extra HSet line follows the version, and Bffr holds a single "-" instead of "--".
        String text = RecordFiles.v4(321, 12, "2023/11/30 23:59:58", "West", "CB-4", "SF6")
            .replace("Ver = 420", "Ver = 420\nHSet = 0321082001000000").replace("Bffr = --", "Bffr = -");
        Record record = RecordFileFactory.read(RecordFiles.write(tmp.newFile("hset.rec"), text));

        // Even with the HSet line present, the software version and the P1 product still come from
        // "Ver = 420".
        assertEquals("420", record.getSoftwareVersion());
        assertEquals(Product.P1, record.getDevice().getProduct());
        assertEquals(-1, record.getAnalysisResults().getL1Results().getBuffer(), DELTA);
    }

    @Test
    public void filesEndingEarlyAreReadOrRefusedWithTheirReason() throws Exception {
        RecordImportException empty = assertThrows(RecordImportException.class,
            () -> RecordFileFactory.read(RecordFiles.write(tmp.newFile("empty.rec"), "")));
        // An empty file is refused, and the reason is carried as the cause of the
        // RecordImportException, not as its own message.
        assertEquals("Version section not found", empty.getCause().getMessage());

        String v4 = RecordFiles.v4(321, 12, "2023/11/30 23:59:58", "West", "CB-4", "SF6");
        int analysis = v4.indexOf("[Analysis]");
        int comment = v4.indexOf("[Comment]");
        // The file keeps only the header and two blank lines, so the analysis, comment and data
        // sections are all missing.
        File headerOnly = RecordFiles.write(tmp.newFile("header.rec"), v4.substring(0, analysis) + "\n\n");
        RecordImportException missing = assertThrows(RecordImportException.class, () -> RecordFileFactory.read(headerOnly));
        assertTrue(missing.getCause().getMessage(),
            missing.getCause().getMessage().startsWith("One of mandatory File Sections was not read"));

        // the analysis section last, with no blank line after it
        Record analysisLast = RecordFileFactory.read(RecordFiles.write(tmp.newFile("last.rec"),
            v4.substring(0, analysis) + v4.substring(comment) + "\n" + v4.substring(analysis, comment).trim()));
        assertEquals(1.5, analysisLast.getAnalysisResults().getL1Results().getLatch(), DELTA);
        assertEquals(Arrays.asList(50, 60), analysisLast.getRecordings().getVoltageL1().getSamples());
    }

    @Test
    public void singlePhaseRecorderFileKeepsItsEventProbeAndValues() throws Exception {
        String v2 = RecordFiles.v2(55, 3, "2019/01/02 03:04:05", "East", "CB-2", "OIL").replace("Ltch = 2.5", "Ltch = -");
        int analysis = v2.indexOf("[Analysis]");
        int data = v2.indexOf("[Data]");
        // no version line, and the analysis section last with no blank line after it
        String text = v2.substring(v2.indexOf('\n') + 1, analysis) + v2.substring(data) + v2.substring(analysis, data).trim();

        // This bypasses RecordFileFactory and feeds a CSVReader over the bytes to
        // RecordFileImport3 directly.
        Record record = new RecordFileImport3()
            .parseSourceFile(new CSVReader(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));

        // The same v2 body read by the factory gives ONLINE_1PHASE_TEST and PR200_20A, so these
        // values come from RecordFileImport3 itself. The "Ltch = -" line reads as -1.
        assertEquals(EventType.OFFLINE_3PHASE_TEST, record.getEventType());
        assertEquals(CurrentProbe.PR200_200A, record.getCurrentProbe());
        assertEquals(-1, record.getAnalysisResults().getL1Results().getLatch(), DELTA);
        assertEquals(Arrays.asList(100, 200), record.getRecordings().getCurrentL1().getSamples());
    }

    @Test
    public void csvExportToAFolderWritesAUtf8FilePerRecord() throws Exception {
        // The type "Ölkessel" holds a non-ASCII letter, which checks the output encoding.
        Record first = RecordFileFactory.read(RecordFiles.write(tmp.newFile("1.rec"),
            RecordFiles.v5(1234, 1, "2024/03/01 12:05:07", "North", "CB-1", "Ölkessel", null, null)));
        Record second = RecordFileFactory.read(RecordFiles.write(tmp.newFile("2.rec"),
            RecordFiles.v5(1234, 2, "2024/03/11 02:05:07", "North", "CB-1", "Ölkessel", null, null)));
        File out = tmp.newFolder("csv");

        RecordFileFactory.writeAnalysisResults(Arrays.asList(first, second), out);

        // File.list gives no fixed order, so the names are sorted before comparing.
        String[] names = out.list();
        Arrays.sort(names);
        // Each name is substation_breaker_ followed by the timestamp as yyyyMMddHHmmss: 2024/03/01
        // 12:05:07 gives 20240301120507.
        assertEquals(Arrays.asList("North_CB-1_20240301120507.csv", "North_CB-1_20240311020507.csv"), Arrays.asList(names));
        for (String name : names) {
            // Files.readString decodes UTF-8, so "Ö" matches only if the file was written as
            // UTF-8. The row holds substation, type and breaker in that order.
            assertTrue(Files.readString(new File(out, name).toPath()).contains(",North,Ölkessel,CB-1,"));
        }
    }
}
