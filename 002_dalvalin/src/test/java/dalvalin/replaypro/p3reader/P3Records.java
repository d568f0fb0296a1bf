/*
 * Builds the fixture records for the P3 reader tests and checks a read record against its source.
 * sources writes three record files through RecordFiles.v5 into the given folder and reads each
 * back through RecordFileFactory, so the expected records hold whatever that file reader fills in.
 * profileRecords packs such a list into a profile.records file of a given schema. byNumber and
 * assertSame let a test find each record's source by record number and compare the two field by
 * field.
 */
package dalvalin.replaypro.p3reader;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import dalvalin.profile.bean.Record;
import dalvalin.profile.bean.Recording;
import dalvalin.profile.bean.exin.RecordFileFactory;
import dalvalin.profile.bean.exin.RecordFiles;
import dalvalin.stubs.p3.ProfileRecordsMaker;

/**
 * The records of a P3 device for the reader's tests: three record files read as the file import
 * reads them, and profile.records files holding them.
 */
final class P3Records {

    private P3Records() {
    }

    static List<Record> sources(File dir) throws Exception {
        // Each row holds the record number, time, substation and breaker ID. The number also names
        // the file (src7.rec to src9.rec) and goes into the circuit and comment, so the three
        // records differ in each of these.
        String[][] rows = { { "7", "2024/03/05 10:15:30", "North", "CB-1" }, { "8", "2024/03/06 11:20:00", "North", "CB-2" },
            { "9", "2024/03/07 09:05:10", "South", "CB-7" } };
        List<Record> records = new ArrayList<Record>();
        for (String[] r : rows) {
            File f = RecordFiles.write(new File(dir, "src" + r[0] + ".rec"),
                RecordFiles.v5(1234, Integer.parseInt(r[0]), r[1], r[2], r[3], "HVX", "C-" + r[0], "test " + r[0]));
            // The expected records are the file reader's own output, not hand-built beans, so a
            // test compares one reader's output against the other's.
            records.add(RecordFileFactory.read(f));
        }
        return records;
    }

    static File profileRecords(File dir, int schema, List<Record> records) throws Exception {
        // The target folder may not exist yet; when it already does, mkdirs returns false and that
        // result is ignored.
        dir.mkdirs();
        return ProfileRecordsMaker.write(new File(dir, "profile.records"), schema, records);
    }

    static Record byNumber(List<Record> records, int number) {
        for (Record r : records) {
            if (r.getRecordNumber() == number) {
                return r;
            }
        }
        // A missing number fails the test here instead of passing null on to assertSame.
        throw new AssertionError("no record " + number);
    }

    /** Header fields and analysis results; with data, every channel's samples and metadata too. */
    static void assertSame(Record expected, Record actual, boolean l2Device, boolean data) {
        // Prefix for every assertion message, so a failure names the record.
        String n = "record " + expected.getRecordNumber();
        assertEquals(n, expected.getRecordNumber(), actual.getRecordNumber());
        assertEquals(n, expected.getTimestamp(), actual.getTimestamp());
        assertEquals(n, expected.getDevice(), actual.getDevice());
        // With l2Device false, the actual record must have no L2 device at all, whatever the
        // expected one holds.
        assertEquals(n, l2Device ? expected.getDeviceL2() : null, actual.getDeviceL2());
        // The five text fields are compared as one joined string, so a mismatch in any of them
        // fails this single assertion.
        assertEquals(n, expected.getSubstation() + expected.getBreaker() + expected.getType() + expected.getCircuit()
            + expected.getComment(), actual.getSubstation() + actual.getBreaker() + actual.getType()
            + actual.getCircuit() + actual.getComment());
        assertEquals(n, expected.getOperation(), actual.getOperation());
        assertEquals(n, expected.getEventType(), actual.getEventType());
        assertEquals(n, expected.getCurrentProbe(), actual.getCurrentProbe());
        assertEquals(n, expected.getBoolTags(), actual.getBoolTags());
        assertEquals(n, expected.getSoftwareVersion(), actual.getSoftwareVersion());
        assertEquals(n, expected.getAnalysisResults(), actual.getAnalysisResults());
        if (data) {
            // Both sides go through ProfileRecordsMaker.channels, so index c points at the
            // corresponding channel in each array.
            Recording[] e = ProfileRecordsMaker.channels(expected.getRecordings());
            Recording[] a = ProfileRecordsMaker.channels(actual.getRecordings());
            // The loop runs over the expected channels only; an actual array shorter than that
            // throws ArrayIndexOutOfBoundsException.
            for (int c = 0; c < e.length; c++) {
                assertEquals(n + " channel " + c, e[c].getSamples(), a[c].getSamples());
                // Range is a floating value and is compared within 1e-9; the other channel fields
                // must match exactly.
                assertEquals(n + " channel " + c, e[c].getRange(), a[c].getRange(), 1e-9);
                assertEquals(n + " channel " + c, e[c].getSampleRate(), a[c].getSampleRate());
                assertEquals(n + " channel " + c, e[c].getStartSampleNr(), a[c].getStartSampleNr());
            }
        }
    }
}
