/*
 * Runs the shared handset jobs against a P1 handset whose port is saved in the preferences before
 * the program starts. Adds job0, which cancels a first header read while the start-up prompt stays
 * open, and a check that a record panel's column width survives a saved session.
 */
package dalvalin.replaypro.handset;

import static dalvalin.ProgramStartTest.all;
import static dalvalin.ProgramStartTest.await;
import static dalvalin.ProgramStartTest.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.prefs.Preferences;

import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

import ca.odell.glazedlists.BasicEventList;
import dalvalin.profile.ProfilePreferences;
import dalvalin.profile.bean.Record;

/** The jobs with a P1 handset (software 435) on the port kept in the preferences. */
public class HandsetP1JobsTest extends HandsetJobsTest {

    @BeforeClass
    public static void startP1() throws Exception {
        // Serial 777 comes back in expectedDetails and in the device id that job1 checks.
        start(435, 777, true);
    }

    @Override
    protected boolean isP2() {
        return false;
    }

    @Override
    protected String expectedDetails() {
        return "Handset S/N 777|Memory: 256K|Max. input voltage (V): 300|Power switch: Momentary|Current calibrated: ";
    }

    @Test
    public void job0_aCancelledHeaderReadCanBeRunAgain() throws Exception {
        await(() -> app.isReadRecordHeadersEnabled() ? true : null); // the start-up prompt's state
        // a first read, cancelled as the Cancel button of its progress dialog does (the start-up
        // prompt stays for job1)
        onEdt(() -> app.readRecordHeaders().cancel(true));
        // After the cancel, the header download action must be enabled again, or job1's read could
        // not run.
        assertTrue(onEdt(() -> app.getContext().getActionMap().get("headerDownload").isEnabled()));
    }

    /**
     * Under name order this runs before the jobs, because "c" sorts before "j"; it builds its own
     * panels and leaves the program's window alone.
     */
    @Test
    public void columnWidthsAreKeptFromOneSessionToTheNext() throws Exception {
        Preferences prefs = ProfilePreferences.getPreferencesStorage();
        int width = onEdt(() -> {
            RecordPanel panel = new RecordPanel(prefs, new BasicEventList<Record>());
            // Column 1 is set to 200 on one panel and saveSession writes it; a new panel on the
            // same preferences must start with a preferred width of 200.
            all(panel, JTable.class).get(0).getColumnModel().getColumn(1).setWidth(200);
            panel.saveSession(prefs);
            JTable next = all(new RecordPanel(prefs, new BasicEventList<Record>()), JTable.class).get(0);
            return next.getColumnModel().getColumn(1).getPreferredWidth();
        });
        assertEquals(200, width);
    }
}
