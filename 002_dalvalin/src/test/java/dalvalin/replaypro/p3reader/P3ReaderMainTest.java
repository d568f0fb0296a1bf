/*
 * Starts the P3 reader once through its main, with the host and port properties pointing at a
 * P3DeviceServer that serves a schema-4 file of three records, and drives it through its window.
 * Each test reaches the frame through frame(), which calls start; the started flag keeps main from
 * running twice, so all tests share one running program and one home database. click finds a
 * button, or an item of the first menu, by text, queues the click and waits for the task service
 * to empty; chooseIn answers the file chooser that opens; amend fills the amend dialog. Tests that
 * amend a record end with Reload Records, so later tests see the device's values again.
 */
package dalvalin.replaypro.p3reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.text.ParseException;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.hibernate.Session;
import org.jdesktop.application.Task;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import dalvalin.ApplicationManager;
import dalvalin.ProgramStartTest;
import dalvalin.RecordInfoPanel;
import dalvalin.WApplication;
import dalvalin.common.comms.HttpApi;
import dalvalin.common.comms.SqliteConnector;
import dalvalin.profile.bean.Record;
import dalvalin.profile.bean.swing.RecordTableModel;
import dalvalin.profile.bean.exin.RecordFileFactory;
import dalvalin.profile.bean.exin.RecordFiles;
import dalvalin.profile.db.DatabaseAction;
import dalvalin.profile.db.DatabaseGateway;
import dalvalin.profile.db.dao.RecordDAO;
import dalvalin.replaypro.AmendRecordDialog;
import dalvalin.replaypro.swing.text.AnalysisTimeTextField;
import dalvalin.replaypro.swing.text.AnalysisVoltageField;
import dalvalin.stubs.p3.P3DeviceServer;

/**
 * The P3 reader started by its main, which finds the device (the HTTP stand-in on a free loopback
 * port) through the setting and starts the embedded home database of the test's own; each job
 * from the window's buttons and menu. Opening another file (a schema-3 file of two records) runs
 * last (methods run in name order).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class P3ReaderMainTest extends ProgramStartTest {

    /**
     * Three records built once; the device file, the other file and the expected values all come
     * from them.
     */
    private static List<Record> sources;
    /**
     * A schema-3 file with only the first two sources, opened by the last test to replace the
     * rows.
     */
    private static File v3File;
    /**
     * Static, because JUnit makes a new instance for each test and the flag must outlive it.
     */
    private static boolean started;

    @BeforeClass
    public static void device() throws Exception {
        // folder is the class-level folder of ProgramStartTest.
        sources = P3Records.sources(folder.newFolder("src"));
        File v4File = P3Records.profileRecords(folder.newFolder("device"), 4, sources);
        v3File = P3Records.profileRecords(folder.newFolder("other"), 3, sources.subList(0, 2));
        // The server takes a free port, and that port goes into the property the reader's main
        // uses to find the device.
        P3DeviceServer server = new P3DeviceServer(v4File, 0).start();
        System.setProperty(HttpApi.HOST_PROPERTY, "127.0.0.1");
        System.setProperty(HttpApi.PORT_PROPERTY, Integer.toString(server.getPort()));
    }

    @Override
    protected Class<? extends WApplication> programClass() {
        return P3ReaderMain.class;
    }

    @Override
    protected void start() throws Exception {
        // Only the first call runs main; later calls do nothing, so frame() can call start from
        // every test.
        if (!started) {
            started = true;
            P3ReaderMain.main(new String[0]);
        }
    }

    /** The home database is empty here: the record's own values are in no list of the dialog. */
    @Test
    public void amendKeepsTheFieldsLeftAlone() throws Exception {
        // Row 1 gets latch 13.75 and a comment; substation, breaker, type and circuit must come
        // back as the source has them.
        Record amended = amend(1, 13.75, "amended");
        Record source = P3Records.byNumber(sources, amended.getRecordNumber());
        assertEquals(source.getSubstation() + source.getBreaker() + source.getType() + source.getCircuit(),
            amended.getSubstation() + amended.getBreaker() + amended.getType() + amended.getCircuit());
        assertEquals("amended", amended.getComment());
        assertEquals(13.75, amended.getAnalysisResults().getL1Results().getLatch(), 0);
        // Reloading brings back the device's values for the tests that follow.
        click("Reload Records");
    }

    @Test
    public void amendWithNoSelectionOpensNothingAfterTheMessage() throws Exception {
        final JFrame frame = frame();
        final JTable table = table();
        onEdt(() -> {
            table.clearSelection();
            return null;
        });
        // Queued, since the button may open a modal message that would block this thread.
        SwingUtilities.invokeLater(find(frame, AbstractButton.class, "Amend Selected")::doClick);
        AbstractButton ok = await(() -> findButtonInOtherWindow(frame, "OK"));
        onEdt(() -> {
            ok.doClick();
            return null;
        });
        idle();
        // Once the message is closed, no amend dialog may be showing.
        assertNull(onEdt(P3ReaderMainTest::amendDialog));
    }

    /** Over the device's HTTP API, as the reader's main finds it. */
    @Test
    public void amendedResultsStayOnDownloadAndExport() throws Exception {
        // Row 2 is amended, then downloaded; the copy saved in the home database must carry latch
        // 13.75, not the device's value.
        final Record amended = amend(2, 13.75, "amended");
        click("Download Selected");
        Record saved = DatabaseGateway.GetHomeDatabase().performAction(s -> RecordDAO.getRecordByExample(amended, s));
        assertEquals(13.75, saved.getAnalysisResults().getL1Results().getLatch(), 0);
        File dir = folder.newFolder("amended");
        // Export Selected opens a chooser; the one file written to dir must read back with the
        // amended latch.
        chooseIn(click("Export Selected"), dir);
        assertEquals(13.75, RecordFileFactory.read(dir.listFiles()[0]).getAnalysisResults().getL1Results().getLatch(), 0);
        click("Reload Records");
    }

    @Test
    public void downloadSavesEachRecordWithItsDataOnce() throws Exception {
        // Downloading all twice must leave three records; the second pass adds none.
        for (int i = 0; i < 2; i++) {
            click("Download All");
            assertEquals(3, DatabaseGateway.GetHomeDatabase().getRecordCount());
        }
        // Source 2's L2 current samples must come back unchanged from the database, read within
        // the action's session.
        final Record source = sources.get(2);
        List<Integer> saved = DatabaseGateway.GetHomeDatabase().performAction(new DatabaseAction<List<Integer>>() {
            public List<Integer> run(Session session) {
                return RecordDAO.getRecordByExample(source, session).getRecordings().getCurrentL2().getSamples();
            }
        });
        assertEquals(source.getRecordings().getCurrentL2().getSamples(), saved);
    }

    /** Before any header load has succeeded (here on a file that is no database): nothing to export or download. */
    @Test
    public void exportAndDownloadAllBeforeAnyLoadDoNothing() throws Exception {
        frame();
        P3ReaderMain app = (P3ReaderMain) ApplicationManager.getInstance(P3ReaderMain.class);
        File broken = RecordFiles.write(new File(folder.newFolder("broken"), "profile.records"), "no database\n");
        // Built beside the program's own controller, on a SqliteConnector for a file that holds a
        // line of text instead of a database.
        ControllerImpl controller = new ControllerImpl(new ContextImpl(app.getContext()), new SqliteConnector(broken.getPath()));
        assertNull(onEdt(controller::exportAll2Files));
        // The task is created on the event thread but run here on the test thread; its result must
        // be 0.
        Task<Integer, Void> download = onEdt(controller::downloadAll);
        download.run();
        assertEquals(0, (int) download.get());
    }

    /** Text in a voltage field that is no number is refused as a parse error, so the field reverts. */
    @Test
    public void voltageTextThatIsNoNumberIsAParseError() throws Exception {
        AnalysisVoltageField field = component(frame(), AnalysisVoltageField.class);
        onEdt(() -> {
            // Empty text cannot parse, so commitEdit must throw; reaching fail would mean the text
            // was accepted.
            field.setText("");
            try {
                field.commitEdit();
                fail();
            } catch (ParseException e) {
                // on leaving a field, a parse error reverts its text
            }
            return null;
        });
    }

    @Test
    public void exportAllWritesFilesThatReadBackEqual() throws Exception {
        File dir = folder.newFolder("export");
        // Export All must write one file per record, three in all, and each must read back equal
        // to its source, data included.
        chooseIn(click("Export All"), dir);
        File[] files = dir.listFiles();
        assertEquals(3, files.length);
        for (File f : files) {
            Record read = RecordFileFactory.read(f);
            P3Records.assertSame(P3Records.byNumber(sources, read.getRecordNumber()), read, true, true);
        }
    }

    @Test
    public void choosingARecordFetchesItsResults() throws Exception {
        final JTable table = table();
        // Row 1 as the model holds it; its header was loaded without results.
        final Record shown = ((RecordTableModel) table.getModel()).getElementAt(1);
        assertNull("headers come without results", shown.getAnalysisResults());
        onEdt(new Callable<Void>() {
            public Void call() {
                table.setRowSelectionInterval(1, 1);
                return null;
            }
        });
        final RecordInfoPanel panel = component(frame(), RecordInfoPanel.class);
        // the panel may still show a record chosen before
        await(() -> ((TitledBorder) panel.getBorder()).getTitle().equals("Record " + shown.getRecordNumber() + " - Device 1234") ? true : null);
        // The results fetched on selection must equal the source's results.
        assertEquals(P3Records.byNumber(sources, shown.getRecordNumber()).getAnalysisResults(), shown.getAnalysisResults());
    }

    @Test
    public void loadShowsTheHeadersOnceEvenWhenReloaded() throws Exception {
        JTable table = table();
        // After a reload the table must still have three rows, and the set must hold 7, 8 and 9
        // each once, so no row is duplicated.
        click("Reload Records");
        assertEquals("rows", 3, table.getRowCount());
        Set<Integer> numbers = new TreeSet<Integer>();
        for (int row = 0; row < 3; row++) {
            numbers.add(((RecordTableModel) table.getModel()).getElementAt(row).getRecordNumber());
        }
        assertEquals("[7, 8, 9]", numbers.toString());
    }

    @Test
    public void openAFileThatCannotBeOpenedKeepsTheRecords() throws Exception {
        // src7.rec lies in the sources folder and is a file the reader cannot open as a database;
        // the three rows must stay.
        chooseIn(click("Open Database File"), new File(folder.getRoot(), "src/src7.rec"));
        assertEquals(3, table().getRowCount());
    }

    /**
     * Named so it sorts last, because it replaces the rows with the schema-3 file's two records
     * and later tests expect three rows.
     */
    @Test
    public void openAnotherFileReplacesTheRecords() throws Exception {
        final JTable table = table();
        chooseIn(click("Open Database File"), v3File);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return table.getRowCount() == 2 ? true : null;
            }
        });
        // A row from the schema-3 file has no L2 device.
        assertNull(((RecordTableModel) table.getModel()).getElementAt(0).getDeviceL2());
    }

    private JFrame frame() throws Exception {
        // Starts the program if needed, then waits until the instance exists and its main frame is
        // showing.
        start();
        return await(new Callable<JFrame>() {
            public JFrame call() {
                P3ReaderMain app = (P3ReaderMain) ApplicationManager.getInstance(P3ReaderMain.class);
                return app != null && app.getMainFrame().isShowing() ? app.getMainFrame() : null;
            }
        });
    }

    /** The record table once the start's load has filled it. */
    private JTable table() throws Exception {
        // component searches depth-first from the frame and gives the first JTable it finds.
        final JTable table = component(frame(), JTable.class);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return table.getRowCount() > 0 ? true : null;
            }
        });
        return table;
    }

    /**
     * Clicks the window's button or menu item that starts with the text (later on the event
     * thread, as a dialog may open) and waits until the reader's tasks are done; returns its frame.
     */
    private JFrame click(String text) throws Exception {
        final JFrame frame = frame();
        // Waits for the start's load to fill the table before any click, so the click does not
        // race it.
        table();
        AbstractButton button = find(frame, AbstractButton.class, text);
        // If no button matches, the first menu's items are matched by prefix; button is set back
        // to null after each miss, so the loop runs until a match or the end of the menu.
        JMenu menu = frame.getJMenuBar().getMenu(0);
        for (int i = 0; button == null && i < menu.getItemCount(); i++) {
            button = menu.getItem(i).getText().startsWith(text) ? menu.getItem(i) : null;
        }
        SwingUtilities.invokeLater(button::doClick);
        // The pause gives the click time to start its task before idle checks the task list, which
        // would otherwise be empty straight away.
        Thread.sleep(300);
        idle();
        return frame;
    }

    /**
     * Waits for a showing window other than the frame that holds a file chooser, sets the file and
     * approves it on the event thread as the chooser's own button would, then pauses and waits for
     * the tasks.
     */
    private void chooseIn(final JFrame frame, final File file) throws Exception {
        final JFileChooser chooser = await(new Callable<JFileChooser>() {
            public JFileChooser call() {
                for (Window w : Window.getWindows()) {
                    JFileChooser c = w.isShowing() && w != frame ? component(w, JFileChooser.class) : null;
                    if (c != null) {
                        return c;
                    }
                }
                return null;
            }
        });
        onEdt(new Callable<Void>() {
            public Void call() {
                chooser.setSelectedFile(file);
                chooser.approveSelection();
                return null;
            }
        });
        Thread.sleep(300);
        idle();
    }

    /**
     * Amends the record of the row in the reader's dialog as a user would, its latch and comment
     * only; gives the record.
     */
    private Record amend(int row, double latch, String comment) throws Exception {
        final JFrame frame = frame();
        final JTable table = table();
        onEdt(() -> {
            table.setRowSelectionInterval(row, row);
            return null;
        });
        idle();
        SwingUtilities.invokeLater(find(frame, AbstractButton.class, "Amend Selected")::doClick);
        AmendRecordDialog dialog = await(P3ReaderMainTest::amendDialog);
        // the record shows once the value lists are in
        await(() -> dialog.getTitle().isEmpty() ? null : true);
        onEdt(() -> {
            // The dialog's first time field is taken as the latch and its first text area as the
            // comment.
            all(dialog, AnalysisTimeTextField.class).get(0).setValue(latch);
            all(dialog, JTextArea.class).get(0).setText(comment);
            find(dialog, AbstractButton.class, "Save All").doClick();
            return null;
        });
        idle();
        // The row is read from the model after saving, so it is the record as the table now holds
        // it.
        return ((RecordTableModel) table.getModel()).getElementAt(row);
    }

    private static AmendRecordDialog amendDialog() {
        // Gives the first showing AmendRecordDialog, or null so await keeps polling.
        for (Window w : Window.getWindows()) {
            if (w instanceof AmendRecordDialog && w.isShowing()) {
                return (AmendRecordDialog) w;
            }
        }
        return null;
    }

    private static <T> T component(Container root, Class<T> type) {
        for (Component c : root.getComponents()) {
            // Pre-order, depth-first: a child that matches is returned before any later sibling,
            // and a container's contents are searched before the siblings that follow it.
            T found = type.isInstance(c) ? type.cast(c) : c instanceof Container ? component((Container) c, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void idle() throws Exception {
        // Waits until the task service holds no task; this can pass at once if a task has not
        // started yet, which is why click and chooseIn sleep first.
        final P3ReaderMain app = (P3ReaderMain) ApplicationManager.getInstance(P3ReaderMain.class);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return app.getContext().getTaskService().getTasks().isEmpty() ? true : null;
            }
        });
    }
}
