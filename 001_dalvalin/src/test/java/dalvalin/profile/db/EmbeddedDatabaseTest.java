/*
 * Runs the record database against a fresh embedded store in a temporary folder for each test.
 * start() points EmbeddedDatabase at that folder through a system property, writes one version-5
 * record file and starts the gateway, and each test then works on the home database it hands out.
 * stop() shuts the gateway down and clears the property. Records come from files parsed by
 * RecordFileFactory, so what the database returns can be compared with a fresh read of the same
 * file.
 */
package dalvalin.profile.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import dalvalin.profile.ProfilePreferences;
import dalvalin.profile.bean.Device;
import dalvalin.profile.bean.Product;
import dalvalin.profile.bean.Record;
import dalvalin.profile.bean.RecordProperty;
import dalvalin.profile.bean.exin.RecordFileFactory;
import dalvalin.profile.bean.exin.RecordFiles;
import dalvalin.profile.db.dao.RecordDAO;
import dalvalin.profile.exception.VersionUnSupportedException;

/**
 * Records read from record files kept in an embedded Derby database in a folder of the test's
 * own, started through DatabaseGateway.
 */
public class EmbeddedDatabaseTest {

    /**
     * Deleted after each test, so each test gets an empty database folder and its own record
     * files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ReplayProDatabase db;
    private File firstFile;

    @Before
    public void start() throws Exception {
        // Set before the database is created so its files go under the temporary folder.
        System.setProperty(EmbeddedDatabase.FOLDER_PROPERTY, tmp.newFolder("db").getPath());
        firstFile = RecordFiles.write(tmp.newFile("first.rec"),
            RecordFiles.v5(1234, 7, "2024/03/05 10:15:30", "North", "CB-1", "HVX", "C-12", "first test"));
        // a new folder starts empty
        assertEquals(0, DatabaseGateway.initialize(new EmbeddedDatabase("Local")));
        // initialize returned 0 on this empty folder and returns 1 in the restart test after one
        // saved record.
        db = DatabaseGateway.GetHomeDatabase();
    }

    @After
    public void stop() {
        // Shutting down and clearing the property keep the next test from reaching this folder,
        // which TemporaryFolder deletes.
        DatabaseGateway.shutDown();
        System.clearProperty(EmbeddedDatabase.FOLDER_PROPERTY);
    }

    private Record read(String name, String text) throws Exception {
        return RecordFileFactory.read(RecordFiles.write(tmp.newFile(name), text));
    }

    /** The record with its recordings, loaded in one session. */
    private Record loadWithRecordings(Long id) {
        // The id is wrapped in a one-element set and the flag asks for the recordings too, which
        // the sample check needs; exactly one record must come back.
        List<Record> records = db.performAction(session -> RecordDAO.fetch(Collections.singleton(id), true, session));
        assertEquals(1, records.size());
        return records.get(0);
    }

    private static HashSet<Object> set(Object... values) {
        // A set, so the tests do not depend on the order in which the database lists values.
        return new HashSet<Object>(Arrays.asList(values));
    }

    @Test
    public void recordsAreSavedCountedFoundListedUpdatedAndDeleted() throws Exception {
        Record first = RecordFileFactory.read(firstFile);
        Record second = read("second.rec",
            RecordFiles.v5(1234, 8, "2024/03/06 11:00:00", "South", "CB-2", "HVX", null, null));

        // Saving sets ids on the records passed in, which the later id comparisons rely on.
        db.saveRecords(Arrays.asList(first, second));
        assertEquals(2, db.getRecordCount());
        // the same record read again is found and not saved twice
        Record again = RecordFileFactory.read(firstFile);
        db.saveRecords(Collections.singletonList(again));
        assertEquals(2, db.getRecordCount());

        // again, a separate read of the same file, finds the row that first was saved as.
        Record found = db.findSimilarRecord(again);
        assertNotNull(found);
        assertEquals(first.getId(), found.getId());
        Record loaded = loadWithRecordings(found.getId());
        // equals compares the loaded record with one read straight from the file, so a field the
        // database drops or alters fails here.
        assertTrue("stored record differs from the file's", loaded.equals(again));
        assertEquals("North", loaded.getSubstation());
        assertEquals("C-12", loaded.getCircuit());
        assertEquals("first test", loaded.getComment());
        assertEquals(Arrays.asList(50), loaded.getRecordings().getVoltageL1().getSamples());
        assertNull(loaded.getDeviceL3());

        // The fifth element of getAllEntities lists the records whose ids are stored in the
        // preferences; the finally block stores an empty list so this does not reach other tests.
        ProfilePreferences.storePotRecordIds(Collections.singletonList(second.getId()));
        try {
            // Element order is breaker ids, breaker types, devices, substations, pot records,
            // circuits; the second record's null circuit adds nothing to the circuit list.
            Object[] all = db.getAllEntities();
            assertEquals(set("CB-1", "CB-2"), new HashSet<Object>((List<?>) all[0]));
            assertEquals(set("HVX"), new HashSet<Object>((List<?>) all[1]));
            assertEquals(Collections.singletonList(new Device(Product.P3, 1234)), all[2]);
            assertEquals(set("North", "South"), new HashSet<Object>((List<?>) all[3]));
            List<?> pot = (List<?>) all[4];
            assertEquals(1, pot.size());
            assertEquals(second.getId(), ((Record) pot.get(0)).getId());
            assertEquals(set("C-12"), new HashSet<Object>((List<?>) all[5]));
        } finally {
            ProfilePreferences.storePotRecordIds(Collections.<Long>emptyList());
        }
        assertEquals(set("CB-1", "CB-2"), new HashSet<Object>(db.getAllEntities(RecordProperty.BREAKER_ID)));
        assertEquals(set("HVX"), new HashSet<Object>(db.getAllEntities(RecordProperty.BREAKER_TYPE)));
        assertEquals(set("C-12"), new HashSet<Object>(db.getAllEntities(RecordProperty.CIRCUIT_ID)));
        // The per-property lookup gives null for DEVICE, while the array form lists devices.
        assertNull(db.getAllEntities(RecordProperty.DEVICE));

        char[] longComment = new char[200];
        Arrays.fill(longComment, 'x');
        found.setSubstation("East");
        found.setComment(new String(longComment));
        found.setBoolTags(3);
        // The comment is 200 characters long, and the new substation removes North, held only by
        // this record, from the substation list checked below.
        db.updateRecords(Collections.singletonList(found), null);
        Record updated = db.findSimilarRecord(again);
        assertEquals("East", updated.getSubstation());
        // comments are cut to 150 characters when stored
        assertEquals(150, updated.getComment().length());
        assertEquals(3, updated.getBoolTags());
        assertEquals(set("East", "South"), new HashSet<Object>(db.getAllEntities(RecordProperty.SUBSTATION)));

        // Deleting second leaves one row, and only second stops being found.
        db.deleteRecords(Collections.singletonList(second), null);
        assertEquals(1, db.getRecordCount());
        assertNull(db.findSimilarRecord(second));
        assertNotNull(db.findSimilarRecord(again));
    }

    @Test
    public void secondStartOnTheSameFolderChecksTheSchemaVersion() throws Exception {
        db.saveRecords(Collections.singletonList(RecordFileFactory.read(firstFile)));
        DatabaseGateway.shutDown();
        assertFalse(DatabaseGateway.isRunning());

        // Restarting on the same folder finds the saved record, so initialize returns 1 where it
        // returned 0 on the empty folder.
        assertEquals(1, DatabaseGateway.initialize(new EmbeddedDatabase("Local")));
        assertTrue(DatabaseGateway.isRunning());
        db = DatabaseGateway.GetHomeDatabase();
        assertEquals("4", db.schemaVersion());

        // a folder of another schema version is refused
        db.setPropertyValue("schema.version", "3".getBytes(StandardCharsets.US_ASCII));
        DatabaseGateway.shutDown();
        EmbeddedDatabase other = new EmbeddedDatabase("Local");
        assertThrows(VersionUnSupportedException.class, other::initialize);
        assertFalse(other.isInitialized());
    }
}
