/*
 * Drives the main program's menu jobs against an embedded home database. The records folder holds
 * a v5 .rec, a v4 .recx in a subfolder, a gzipped v2 file and a file that is not a record. The P3
 * address is a loopback port that was bound and then released, so no device answers. The jobs
 * share one database in name order: job1 imports three records, job2 and job3 each save one more
 * directly, job3 and job4 export, and job5 answers No to the exit prompt.
 */
package dalvalin.replaypro;

import static dalvalin.ProgramStartTest.onEdt;
import static dalvalin.replaypro.MainWindow.answer;
import static dalvalin.replaypro.MainWindow.chooser;
import static dalvalin.replaypro.MainWindow.click;
import static dalvalin.replaypro.MainWindow.label;
import static dalvalin.replaypro.MainWindow.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import dalvalin.common.comms.HttpApi;
import dalvalin.profile.bean.exin.RecordFileFactory;
import dalvalin.profile.bean.exin.RecordFiles;
import dalvalin.profile.db.DatabaseGateway;

/**
 * The main program's jobs from its menus, on an embedded home database of the test's own, with no
 * P3 device answering (its address is a closed loopback port). The jobs run in name order: the
 * import fills the database the later jobs read.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ReplayProMainJobsTest {

    @ClassRule
    public static final TemporaryFolder tmp = new TemporaryFolder();

    private static File records;
    /**
     * Kept so job1 can compare the failed-file list with its absolute path.
     */
    private static File broken;

    @BeforeClass
    public static void start() throws Exception {
        records = tmp.newFolder("records");
        File v4 = new File(records, "v4");
        v4.mkdir();
        RecordFiles.write(new File(records, "a.rec"),
            RecordFiles.v5(400, 7, "2024/03/01 10:15:00", "North", "CB-1", "SF6", "C-12", null));
        RecordFiles.write(new File(v4, "b.recx"), RecordFiles.v4(300, 11, "2023/11/20 08:00:00", "South", "CB-2", "Oil"));
        RecordFiles.write(new File(records, "c.rec.gz"),
            RecordFiles.v2(200, 3, "2020/05/05 12:30:00", "East", "CB-3", "VAC"));
        broken = RecordFiles.write(new File(records, "broken.rec"), "not a record\n");
        // Binding port 0 yields a free port, and closing the socket when the try block ends leaves
        // nothing listening on it.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(HttpApi.PORT_PROPERTY, Integer.toString(closed.getLocalPort()));
        }
        System.setProperty(HttpApi.HOST_PROPERTY, "127.0.0.1");
        MainWindow.start(tmp.newFolder("home"));
    }

    @Test
    public void job1_importSavesEachRecordOnceAndListsTheFailedFile() throws Exception {
        // The import runs twice over the same folder; the count staying at 3 the second time shows
        // that records already stored are not saved again.
        for (int i = 0; i < 2; i++) {
            click("replaypro.importRecords");
            JFileChooser chooser = chooser();
            onEdt(() -> {
                // A single file is selected first so the chooser's preview shows its header
                // (record 7, North) before the real selection.
                chooser.setSelectedFile(new File(records, "a.rec"));
                return null;
            });
            // the preview shows the chosen file's header
            showing(JTextArea.class, a -> a.getText().contains("Record:\n   7\n") && a.getText().contains("North"));
            onEdt(() -> {
                // The folder itself is the selection; the v4 file in its subfolder and the .gz
                // file are imported, and the broken file is reported.
                chooser.setSelectedFiles(new File[] {records});
                chooser.approveSelection();
                return null;
            });
            JTextArea failed = showing(JTextArea.class, a -> a.getText().contains("broken"));
            // One failed file gives exactly one numbered line: "1. " followed by its absolute
            // path.
            assertEquals("1. " + broken.getAbsolutePath() + "\n", failed.getText());
            onEdt(() -> {
                SwingUtilities.getWindowAncestor(failed).dispose();
                return null;
            });
            assertEquals(3, DatabaseGateway.GetHomeDatabase().getRecordCount());
            label("Connected to Local (3 records)");
        }
    }

    @Test
    public void job2_refreshShowsTheRecordCount() throws Exception {
        // Saving directly bypasses the window, so the label keeps 3 until refresh re-reads the
        // count.
        save(RecordFiles.v5(400, 8, "2024/03/02 11:00:00", "West", "CB-9", "GIS", "C-9", null));
        label("Connected to Local (3 records)");
        click("replaypro.refresh");
        label("Connected to Local (4 records)");
    }

    @Test
    public void job3_exportCbdWritesEachTestLocationOnce() throws Exception {
        // This second CB-9 record repeats job2's location. Five records then give four distinct
        // locations, which with the header makes the 5 lines checked below.
        save(RecordFiles.v5(400, 9, "2024/03/03 12:00:00", "West", "CB-9", "GIS", "C-9", null));
        File out = tmp.newFolder("cbd");
        // an afternoon hour, where a 12-hour clock would differ
        TimeZone zone = TimeZone.getDefault();
        // Picks a default zone where local time is 15:00. At 10:00 UTC this gives 15 - 10 = +5, so
        // GMT+5; at 20:00 UTC it gives -5, so GMT-5. A 12-hour pattern would then write 03 instead
        // of 15.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))));
        List<String> lines;
        try {
            click("replaypro.export-cbd");
            JFileChooser chooser = chooser();
            onEdt(() -> {
                chooser.setSelectedFile(new File(out, "locations"));
                chooser.approveSelection();
                return null;
            });
            answer("The CBD file has been written.", JOptionPane.OK_OPTION);
            lines = Files.readAllLines(new File(out, "locations.cbd").toPath());
            assertTrue(lines.get(0), lines.get(0).matches("CB Database,\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d,locations"));
            Date written = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(lines.get(0).split(",")[1]);
            // The header time is parsed in the same shifted zone, so it must fall within 60
            // seconds of now; the default zone is put back in finally.
            assertTrue(lines.get(0), Math.abs(System.currentTimeMillis() - written.getTime()) < 60000);
        } finally {
            TimeZone.setDefault(zone);
        }
        assertEquals(5, lines.size());
        // The v4 and v2 rows end with an empty circuit field, because those formats were written
        // without one.
        assertEquals(new HashSet<>(Arrays.asList("CB-1,North,SF6,C-12", "CB-2,South,Oil,", "CB-3,East,VAC,",
            "CB-9,West,GIS,C-9")), new HashSet<>(lines.subList(1, 5)));
    }

    /** The name given without its suffix is checked as the file written: out.cbd is kept. */
    @Test
    public void job4_exportCbdKeepsAnExistingFile() throws Exception {
        File out = tmp.newFolder("existing");
        // An out.cbd already exists, and the chooser is given "out" with no suffix.
        File existing = RecordFiles.write(new File(out, "out.cbd"), "kept\n");
        click("replaypro.export-cbd");
        JFileChooser chooser = chooser();
        onEdt(() -> {
            chooser.setSelectedFile(new File(out, "out"));
            chooser.approveSelection();
            return null;
        });
        answer("The selected file already exists. Choose another name.", JOptionPane.OK_OPTION);
        assertEquals("kept\n", new String(Files.readAllBytes(existing.toPath()), "UTF-8"));
        // The suffix must not be added twice either.
        assertFalse(new File(out, "out.cbd.cbd").exists());
    }

    /** Only a confirmed exit ends the program (and the process): answered No, both keep running. */
    @Test
    public void job5_closeButtonAsksBeforeExiting() throws Exception {
        // The close event is queued, because the confirmation it opens is modal.
        SwingUtilities.invokeLater(() -> MainWindow.frame.dispatchEvent(
            new WindowEvent(MainWindow.frame, WindowEvent.WINDOW_CLOSING)));
        answer("Do you really want to exit?", JOptionPane.NO_OPTION);
        assertTrue(onEdt(() -> MainWindow.frame.isShowing()));
        assertTrue(DatabaseGateway.isRunning());
    }

    /**
     * The nanoTime name keeps each saved file unique in the shared temporary folder; the record
     * goes straight to the home database without the import dialog.
     */
    private static void save(String record) throws Exception {
        DatabaseGateway.GetHomeDatabase().saveRecords(Arrays.asList(
            RecordFileFactory.read(RecordFiles.write(tmp.newFile("r" + System.nanoTime() + ".rec"), record))));
    }
}
