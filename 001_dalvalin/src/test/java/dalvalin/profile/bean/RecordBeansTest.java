/*
 * Each test builds its beans from scratch, mostly from a version 5 file written into a
 * TemporaryFolder and read back with RecordFileFactory. The assertions pin down equality, hash
 * codes and comparator results, a Derby round trip through DatabaseGateway, a fixed-width string
 * and the listing of files in a folder.
 */
package dalvalin.profile.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import dalvalin.common.utils.FileUtils;
import dalvalin.profile.HardwareVersionDetails;
import dalvalin.profile.bean.exin.RecordFileFactory;
import dalvalin.profile.bean.exin.RecordFiles;
import dalvalin.profile.db.DatabaseGateway;
import dalvalin.profile.db.EmbeddedDatabase;
import dalvalin.profile.db.ReplayProDatabase;
import dalvalin.profile.db.dao.RecordDAO;

/**
 * The rules of the record beans that hash sets, sorting and storing rest on, the handset's HSet
 * analysis value and the file listing of a folder import.
 */
public class RecordBeansTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each call writes the same v5 text to a new file and parses it, so two calls give separate
     * Record objects with equal fields. TemporaryFolder.newFile fails on a name already made in
     * the test, so each call needs its own name.
     */
    private Record read(String name) throws Exception {
        return RecordFileFactory.read(RecordFiles.write(tmp.newFile(name),
            RecordFiles.v5(1234, 7, "2024/03/05 10:15:30", "North", "CB-1", "HVX", "C-12", "first test")));
    }

    @Test
    public void recordsEqualToTheSecondHashAlikeAndSortWithOrWithoutId() throws Exception {
        Record inMemory = read("a.rec");
        Record reloaded = read("b.rec");
        // The two timestamps differ by 250 ms within the same second, and the records must still
        // be equal, hash alike and collapse to one entry in a HashSet.
        inMemory.setTimestamp(new Date(reloaded.getTimestamp().getTime() + 250));
        assertEquals(inMemory, reloaded);
        assertEquals(inMemory.hashCode(), reloaded.hashCode());
        assertEquals(1, new HashSet<Record>(Arrays.asList(inMemory, reloaded)).size());

        // the same time: a saved record and an unsaved one
        inMemory.setTimestamp(reloaded.getTimestamp());
        // Only one side has an id, and the comparator must give 0 in both orders, so an id alone
        // must not decide the order.
        inMemory.setId(5L);
        Comparator<Record> byTime = Record.TimestampComparator();
        assertEquals(0, byTime.compare(inMemory, reloaded));
        assertEquals(0, byTime.compare(reloaded, inMemory));
    }

    @Test
    public void recordingsCompareAndHashAlikeEitherWay() {
        Recording loaded = new Recording();
        Recording fresh = new Recording();
        for (Recording r : Arrays.asList(loaded, fresh)) {
            r.setData(new byte[] { 0, 1, 0, 2 });
            r.setSampleRate(5000);
            r.setStartSampleNr(10);
            r.setRange(20.0);
        }
        // After onSave, loaded holds the form a stored recording has while fresh does not, and
        // equals and hashCode must still agree.
        loaded.onSave(null); // the meta XML that a stored recording holds
        assertEquals(loaded, fresh);
        assertEquals(loaded.hashCode(), fresh.hashCode());

        // a channel set on one side only counts as empty on the other, whichever is asked first
        Recordings withAc = new Recordings();
        withAc.setAcL1(new Recording());
        Recordings withoutAc = new Recordings();
        assertTrue(withoutAc.equals(withAc));
        assertTrue(withAc.equals(withoutAc));
        // fresh carries data, so the channel is no longer empty on that side and equality must
        // fail in both directions.
        withAc.setAcL1(fresh);
        assertFalse(withoutAc.equals(withAc));
        assertFalse(withAc.equals(withoutAc));
    }

    @Test
    public void changedSampleRateIsStoredOnUpdate() throws Exception {
        // EmbeddedDatabase reads this property in its constructor, so it must be set before the
        // database below is made. The finally block shuts the static home database and clears the
        // property so later tests start without either.
        System.setProperty(EmbeddedDatabase.FOLDER_PROPERTY, tmp.newFolder("db").getPath());
        try {
            DatabaseGateway.initialize(new EmbeddedDatabase("Local"));
            ReplayProDatabase db = DatabaseGateway.GetHomeDatabase();
            Record record = read("a.rec");
            // The id read right after the save is the one the fetches use, so saveRecords must
            // have set it on the record.
            db.saveRecords(Collections.singletonList(record));
            List<Long> id = Collections.singletonList(record.getId());

            Record loaded = db.performAction(session -> RecordDAO.fetch(id, true, session)).get(0);
            loaded.getRecordings().getVoltageL1().setSampleRate(2000);
            // Only the sample rate changed, from 5000 to 2000. The second fetch must return 2000,
            // which shows an update of a loaded recording reaches the table.
            db.updateRecords(Collections.singletonList(loaded), null);

            Record updated = db.performAction(session -> RecordDAO.fetch(id, true, session)).get(0);
            assertEquals(2000, updated.getRecordings().getVoltageL1().getSampleRate());
        } finally {
            DatabaseGateway.shutDown();
            System.clearProperty(EmbeddedDatabase.FOLDER_PROPERTY);
        }
    }

    @Test
    public void hsetAnalysisValueKeepsItsFixedWidths() {
        // serial 42, 8 blocks of memory (128K), 5 storage blocks, 600 V, momentary switch
        assertEquals("0042080511000000", new HardwareVersionDetails(42, 8, 5, 600, 1).getHSETAnalysisValue());
    }

    @Test
    public void folderListingGoesOnPastAnUnreadableFolder() throws Exception {
        File folder = tmp.newFolder("records");
        File rec = new File(folder, "a.rec");
        rec.createNewFile();
        // listFiles gives null for a folder it cannot read; chmod does not stop root, so the
        // folder says so itself
        File unreadable = new File(tmp.newFolder("locked").getPath()) {
            @Override
            public File[] listFiles() {
                return null;
            }
        };
        // The expected list holds the file from the readable folder followed by the unreadable
        // folder itself. A null listing keeps that entry and lets the walk go on, with no
        // exception.
        assertEquals(Arrays.asList(rec, unreadable), FileUtils.recursiveLoadOfFiles(new File[] { folder, unreadable }));
    }
}
