/*
 * Runs the shared handset jobs against a P2 handset with no port saved beforehand, so job1 also
 * shows that the program stored the port it found. Adds job2b, where spoiled checksums make a
 * download of all records fail.
 */
package dalvalin.replaypro.handset;

import static dalvalin.ProgramStartTest.find;
import static dalvalin.ProgramStartTest.onEdt;
import static org.junit.Assert.assertEquals;

import javax.swing.AbstractButton;

import org.junit.BeforeClass;
import org.junit.Test;

import dalvalin.profile.db.DatabaseGateway;

/**
 * The jobs with a P2 handset (software 510); no port is kept, so the program takes the first port
 * that answers.
 */
public class HandsetP2JobsTest extends HandsetJobsTest {

    @BeforeClass
    public static void startP2() throws Exception {
        // Serial 2345 comes back in expectedDetails and in the device id that job1 checks.
        start(510, 2345, false);
    }

    @Override
    protected boolean isP2() {
        return true;
    }

    @Override
    protected String expectedDetails() {
        return "Handset S/N 2345|Memory: 256K|Max. input voltage (V): 600|Power switch: Momentary|Current calibrated: ";
    }

    @Test
    public void job2b_aDownloadWhoseChecksumsDoNotAddUpFailsAndSavesNothing() throws Exception {
        // Three spoiled replies let the error reach the program; under name order this runs
        // between job2 and job3, which is why job3 counts reads relative to the start.
        line.handset.spoilChecksums(3);
        onEdt(() -> {
            find(app.getMainFrame(), AbstractButton.class, "All").doClick();
            return null;
        });
        action("recordDataDownload");
        clickInDialog("OK", "The handset operation failed");
        settle();
        assertEquals(0, DatabaseGateway.GetHomeDatabase().getRecordCount());
    }
}
