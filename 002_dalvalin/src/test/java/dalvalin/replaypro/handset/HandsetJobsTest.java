/*
 * Sets up one handset program per subclass and runs the same jobs against it through the program's
 * window. start redirects the preference root and the embedded database folder with system
 * properties, opens the HandsetLine, stores the port only if asked, initialises the database
 * gateway, launches the program and polls until ApplicationManager returns its instance. The
 * static line, app and db are shared by all jobs, so the jobs depend on each other's results: job1
 * fills the table with three headers, job3 relies on those rows, job4 erases record 12, and job5
 * changes the clock. Helpers queue clicks and actions on the event thread and wait with await,
 * which polls until its callable returns non-null, or with settle, which watches the task service.
 */
package dalvalin.replaypro.handset;

import static dalvalin.ProgramStartTest.await;
import static dalvalin.ProgramStartTest.find;
import static dalvalin.ProgramStartTest.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.jdesktop.application.Application;
import org.junit.AfterClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import dalvalin.ApplicationManager;
import dalvalin.common.utils.SwingUtils;
import dalvalin.profile.ProfilePreferences;
import dalvalin.profile.bean.Phase;
import dalvalin.profile.bean.PhaseResults;
import dalvalin.profile.bean.Record;
import dalvalin.profile.db.DatabaseGateway;
import dalvalin.profile.db.EmbeddedDatabase;
import dalvalin.profile.db.ReplayProDatabase;
import dalvalin.profile.db.dao.RecordDAO;

/**
 * The jobs of the handset program, run from its window (start-up prompt, actions, option buttons,
 * confirmations) against the handset stand-in on a socat pty pair; records go to an embedded
 * database of the test's own. A subclass plays a P1 or a P2 handset; the jobs run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public abstract class HandsetJobsTest {

    @ClassRule
    public static final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set once by start and read by the jobs and helpers of both subclasses; stop closes it.
     */
    protected static HandsetLine line;
    protected static HandsetApplication app;
    /**
     * The home database the gateway gives back, used by job3 to count saved records.
     */
    private static ReplayProDatabase db;

    /** Isolates preferences and database, starts the line and the program. */
    protected static void start(int softwareVersion, int serial, boolean portInPreferences) throws Exception {
        // Both folders are set before the gateway and the program start, so the run uses neither
        // the user's preferences nor a shared database.
        System.setProperty("java.util.prefs.userRoot", folder.newFolder("prefs").getPath());
        System.setProperty(EmbeddedDatabase.FOLDER_PROPERTY, folder.newFolder("db").getPath());
        // The line comes first because its port path exists only once socat has made its links.
        line = new HandsetLine(folder.newFolder(), softwareVersion, serial);
        // Only the P1 start stores the port; either way, job1 expects the preferences to end up
        // holding the line's port.
        if (portInPreferences)
            ProfilePreferences.setSerialPort(line.port);
        // A non-zero result from initialize fails the start before the program is launched.
        assertEquals(0, DatabaseGateway.initialize(new EmbeddedDatabase("Local")));
        db = DatabaseGateway.GetHomeDatabase();
        // The instance is polled because await returns only when ApplicationManager gives a
        // non-null HandsetApplication.
        Application.launch(HandsetApplication.class, null);
        app = await(() -> (HandsetApplication) ApplicationManager.getInstance(HandsetApplication.class));
    }

    @AfterClass
    public static void stop() {
        // Ends socat; the handset thread is a daemon, so it does not keep the JVM alive.
        line.close();
    }

    /** Whether the handset is a P2 (L2, L3 main contacts in its headers, data in blocks). */
    protected abstract boolean isP2();

    /**
     * The expected start of the text job1 builds from the details panel: the border title, then
     * each label's text after a bar.
     */
    protected abstract String expectedDetails();

    /**
     * Answers the start-up prompt with Read Headers, waits for the three stored records (12 to
     * 14), then checks record 14 field by field against HandsetLine.STORE and the panel's text.
     */
    @Test
    public void job1_connectAndReadFromTheStartUpPrompt() throws Exception {
        // the handset details come from the read's own thread: the panel must show them on the event thread
        List<String> paintedOffEdt = Collections.synchronizedList(new ArrayList<String>());
        // Every repaint request still goes through to the normal manager; only requests for the
        // details panel or its children made off the event thread are noted, by class name.
        RepaintManager.setCurrentManager(new RepaintManager() {
            @Override
            public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
                if (!SwingUtilities.isEventDispatchThread() && (c instanceof HandsetDetailsPanel
                        || SwingUtilities.getAncestorOfClass(HandsetDetailsPanel.class, c) != null))
                    paintedOffEdt.add(c.getClass().getSimpleName());
                super.addDirtyRegion(c, x, y, w, h);
            }
        });
        clickInDialog("Read Headers");
        // The callable gives null until there are three rows, so await keeps polling until then.
        await(() -> rows().size() == 3 ? true : null);
        // Null makes Swing fall back to its default manager, so later jobs paint without the
        // wrapper.
        RepaintManager.setCurrentManager(null);
        assertEquals(Collections.emptyList(), paintedOffEdt);
        // For P2 nothing was stored by start, so this shows the program saved the port it found.
        assertEquals(line.port, ProfilePreferences.getSerialPort());
        Record newest = row(14);
        assertEquals("Riverside", newest.getSubstation());
        assertEquals("CB-7", newest.getBreaker());
        assertEquals("LTB-145", newest.getType());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-11-20 14:02:11"), newest.getTimestamp());
        // The id ends with the serial each subclass passes to start, 777 or 2345.
        assertEquals(isP2() ? "89-2345" : "89-777", newest.getDevice().toString());
        PhaseResults l1 = newest.getAnalysisResults().getL1Results();
        // Record 14's store line gives latch 11.8, end 38.2, ipk 9.1 and V initial 125.
        assertEquals(11.8, l1.getLatch(), 1e-9);
        assertEquals(38.2, l1.getEnd(), 1e-9);
        assertEquals(9.1, l1.getIpk(), 0.005);
        assertEquals(125, l1.getvIni(), 1.2);
        // Main contact C is 30.6 in the store; for a P1 handset -1 is expected instead.
        assertEquals(isP2() ? 30.6 : -1, newest.getAnalysisResults().getMainConC(), 1e-9);
        // Read on the event thread; each child is cast to JLabel, so any other kind of child fails
        // the job with a ClassCastException.
        String details = onEdt(() -> {
            HandsetDetailsPanel panel = find(app.getMainFrame(), HandsetDetailsPanel.class, null);
            StringBuilder text = new StringBuilder(((TitledBorder) panel.getBorder()).getTitle());
            for (Component c : panel.getComponents())
                text.append('|').append(((JLabel) c).getText());
            return text.toString();
        });
        // Only the prefix is compared, leaving the value after "Current calibrated: " open; no
        // detail may read "unknown".
        assertTrue(details, details.startsWith(expectedDetails()));
        assertFalse(details, details.contains("unknown"));
    }

    /**
     * Selecting record 13 and reading the panel's values and colours happen in one event-thread
     * call, so the panel cannot change in between.
     */
    @Test
    public void job2_browseShowsTheAnalysisValuesOfTheSelectedRecord() throws Exception {
        // record 13's phase 2 main contact was amended
        row(13).getAnalysisResults().getL2Results().setMConModified(true);
        // Filled inside the onEdt call and read after it returns.
        List<Color> colours = new ArrayList<Color>();
        List<Object> values = onEdt(() -> {
            select(13);
            List<Object> shown = new ArrayList<Object>();
            // Only formatted text fields are collected, in the panel's child order; the indexes
            // checked below rely on that order.
            for (Component c : find(app.getMainFrame(), AnalysisDetailsPanel.class, null).getComponents())
                if (c instanceof JFormattedTextField) {
                    shown.add(((JFormattedTextField) c).getValue());
                    colours.add(c.getForeground());
                }
            return shown;
        });
        // Reset right after reading so later jobs see record 13 unamended.
        row(13).getAnalysisResults().getL2Results().setMConModified(false);
        // main contacts A..C: only B shows as modified
        assertEquals(Arrays.asList(SwingUtils.ANALYSIS_UNMODIFIED, SwingUtils.ANALYSIS_MODIFIED, SwingUtils.ANALYSIS_UNMODIFIED),
                Arrays.asList(colours.get(8), colours.get(10), colours.get(12)));
        // latch, ipk, buffer, iplt, aux contact, V initial, end, V min, main contacts A..C
        assertEquals(14.0, (Double) values.get(0), 1e-9);
        assertEquals(22.6, (Double) values.get(2), 1e-9);
        assertEquals(55.0, (Double) values.get(6), 1e-9);
        assertEquals(48.0, (Double) values.get(8), 1e-9);
        assertEquals(isP2() ? 48.6 : -1, (Double) values.get(10), 1e-9);
        assertEquals(isP2() ? 49.2 : -1, (Double) values.get(12), 1e-9);
        assertEquals("CB-101", values.get(15));
    }

    @Test
    public void job3_downloadSelectedThenNotInDatabaseThenAll() throws Exception {
        // Counts are taken relative to the reads done so far, because in the P2 class job2b runs
        // before this and already reads data.
        int reads = line.handset.getDataReads();
        // With Selected and record 13, one data read is expected.
        download("Selected", 13, reads + 1);
        assertEquals(1, db.getRecordCount());
        Record header = row(13);
        // The record is looked up by the table's header and its recordings fetched within the same
        // session.
        Record saved = db.performAction(s -> {
            Record r = RecordDAO.getRecordByExample(header, s);
            RecordDAO.fetchRecordings(r, s);
            return r;
        });
        assertEquals(5000, saved.getRecordings().getCurrentL1().getSampleRate());
        // 7.8 is record 13's ipk in the store, expected as the peak of the scaled L1 current.
        assertEquals(7.8, Collections.max(saved.getScaledCurrentSamples(Phase.L1, 0, -1)), 0.005);
        // 112 is record 13's V initial, expected as the first scaled L1 voltage sample.
        assertEquals(112, saved.getScaledVoltageSamples(Phase.L1, 0, 1).get(0), 0.005);

        // only the two missing are read
        download("Not in database", -1, reads + 3);
        assertEquals(3, db.getRecordCount());

        // all are read, those already there are skipped
        download("All", -1, reads + 6);
        assertEquals(3, db.getRecordCount());
    }

    @Test
    public void job4_eraseAfterTheConfirmationAndReadTheHeadersAgain() throws Exception {
        // Selected and record 12 are chosen first, so the handset's record numbers below show that
        // only 12 is erased.
        onEdt(() -> {
            find(app.getMainFrame(), AbstractButton.class, "Selected").doClick();
            return select(12);
        });
        action("deleteRecordData");
        // Answering No must leave all three records on the handset.
        clickInDialog("No");
        // settle waits out any task the answer may start before the handset is asked.
        settle();
        assertEquals(Arrays.asList(14, 13, 12), line.handset.getRecordNumbers());

        action("deleteRecordData");
        clickInDialog("Yes");
        // Two rows show that the headers were read again after the erase.
        await(() -> rows().size() == 2 ? true : null);
        settle();
        assertEquals(Arrays.asList(14, 13), line.handset.getRecordNumbers());
        // The store file on disk must no longer have a line beginning with record 12.
        assertFalse(new String(Files.readAllBytes(line.store.toPath())).contains("\n12;"));
    }

    @Test
    public void job5_resetTimeSetsTheHandsetClock() throws Exception {
        // The handset clock must differ from the host's by more than a minute first, or the wait
        // below would pass without any reset.
        assertTrue(Math.abs(line.handset.getClock().getTime() - System.currentTimeMillis()) > 60000);
        action("resetTime");
        // After the action, the clock must come within five seconds of the host's time.
        await(() -> Math.abs(line.handset.getClock().getTime() - System.currentTimeMillis()) < 5000 ? true : null);
    }

    /** Chooses the option (and a record), downloads, and waits until so many reads are done and saved. */
    protected static void download(String option, int recordNumber, int reads) throws Exception {
        // A negative record number selects nothing. The wait is on the handset's total read count,
        // so callers pass the total they expect, not the number of new reads.
        onEdt(() -> {
            find(app.getMainFrame(), AbstractButton.class, option).doClick();
            return recordNumber < 0 ? null : select(recordNumber);
        });
        action("recordDataDownload");
        await(() -> line.handset.getDataReads() == reads ? true : null);
        settle();
    }

    /** Waits until no task has run for half a second (a save starts when its download ends). */
    protected static void settle() throws Exception {
        // idle counts consecutive empty checks and drops back to 0 whenever a task is seen; five
        // in a row at 100 ms each is half a second of quiet. i caps the wait at 600 checks, about
        // a minute, before failing.
        for (int i = 0, idle = 0; idle < 5; i++, idle = tasksDone() ? idle + 1 : 0) {
            assertTrue("tasks still running", i < 600);
            Thread.sleep(100);
        }
    }

    protected static boolean tasksDone() {
        // True when the application's task service holds no task.
        return app.getContext().getTaskService().getTasks().isEmpty();
    }

    /** Runs an action of the program as its button or menu item does. */
    protected static void action(String name) {
        // Queued on the event thread and not awaited, because the action may open a modal dialog
        // that would block the caller; callers wait with clickInDialog, await or settle.
        SwingUtilities.invokeLater(() -> app.getContext().getActionMap().get(name)
                .actionPerformed(new ActionEvent(app.getMainFrame(), ActionEvent.ACTION_PERFORMED, name)));
    }

    /** Clicks the button with this text in a dialog over the main window (that shows the message). */
    protected static void clickInDialog(String text, String... message) throws Exception {
        // Looks through all windows except the main frame for a showing one that has the button
        // and, if a message is given, a label with message[0]; any further messages are ignored.
        AbstractButton button = await(() -> {
            for (Window w : Window.getWindows())
                if (w != app.getMainFrame() && w.isShowing() && find(w, AbstractButton.class, text) != null
                        && (message.length == 0 || find(w, JLabel.class, message[0]) != null))
                    return find(w, AbstractButton.class, text);
            return null;
        });
        // The click is queued rather than run here, since it may close a modal dialog or start
        // more work.
        SwingUtilities.invokeLater(button::doClick);
    }

    protected static List<Record> rows() throws Exception {
        // Read on the event thread; the model is cast to RecordTableModel and row indexes are used
        // directly as its element indexes.
        return onEdt(() -> {
            JTable table = find(app.getMainFrame(), JTable.class, null);
            List<Record> records = new ArrayList<Record>();
            for (int i = 0; i < table.getRowCount(); i++)
                records.add(((dalvalin.replaypro.swing.RecordTableModel) table.getModel()).getElementAt(i));
            return records;
        });
    }

    protected static Record row(int recordNumber) throws Exception {
        // Gives null when no row has the number, so callers fail only when they use the result.
        for (Record r : rows())
            if (r.getRecordNumber() == recordNumber)
                return r;
        return null;
    }

    /** Selects the row of the record (on the event thread). */
    private static Record select(int recordNumber) throws Exception {
        // Must run on the event thread, as the jobs call it inside onEdt; if no row matches, the
        // job fails, and the return after fail is never reached.
        JTable table = find(app.getMainFrame(), JTable.class, null);
        for (int i = 0; i < table.getRowCount(); i++)
            if (((dalvalin.replaypro.swing.RecordTableModel) table.getModel()).getElementAt(i).getRecordNumber() == recordNumber) {
                table.setRowSelectionInterval(i, i);
                return ((dalvalin.replaypro.swing.RecordTableModel) table.getModel()).getElementAt(i);
            }
        fail("no row for record " + recordNumber);
        return null;
    }
}
