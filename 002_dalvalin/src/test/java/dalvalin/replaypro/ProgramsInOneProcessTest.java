package dalvalin.replaypro;

import static dalvalin.ProgramStartTest.await;
import static dalvalin.ProgramStartTest.onEdt;
import static dalvalin.replaypro.MainWindow.answer;
import static dalvalin.replaypro.MainWindow.click;
import static dalvalin.replaypro.MainWindow.find;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import dalvalin.ApplicationManager;
import dalvalin.WApplication;
import dalvalin.common.comms.HttpApi;
import dalvalin.profile.bean.exin.RecordFileFactory;
import dalvalin.profile.bean.exin.RecordFiles;
import dalvalin.profile.db.DatabaseGateway;
import dalvalin.replaypro.handset.HandsetApplication;
import dalvalin.replaypro.p3reader.P3ReaderMain;
import dalvalin.replaypro.search.reset.SearchApplicationMain;
import dalvalin.stubs.p3.P3DeviceServer;
import dalvalin.stubs.p3.ProfileRecordsMaker;

/**
 * Handset > Connect, Database > Search and Import (a P3 device stand-in answers) start the other
 * programs in the main program's process; each closes alone and leaves the main window running,
 * and asking for one that is open starts no second one.
 */
public class ProgramsInOneProcessTest {

    @ClassRule
    public static final TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        File rec = RecordFiles.write(tmp.newFile("a.rec"),
            RecordFiles.v5(400, 7, "2024/03/01 10:15:00", "North", "CB-1", "SF6", "C-12", null));
        File device = ProfileRecordsMaker.write(new File(tmp.newFolder("device"), "profile.records"), 4,
            Arrays.asList(RecordFileFactory.read(rec)));
        P3DeviceServer server = new P3DeviceServer(device, 0).start();
        System.setProperty(HttpApi.HOST_PROPERTY, "127.0.0.1");
        System.setProperty(HttpApi.PORT_PROPERTY, Integer.toString(server.getPort()));
        MainWindow.start(tmp.newFolder("home"));
    }

    @Test
    public void handsetAndSearchStartOnceAndCloseAlone() throws Exception {
        click("replaypro.connectp3");
        HandsetApplication handset = running(HandsetApplication.class);
        // The prompt's title comes from the handset's own resource map, so the match follows
        // whatever text the resources hold.
        String prompt = handset.getContext().getResourceMap().getString("defaultpopup.title");
        JDialog startPrompt = await(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && prompt.equals(((JDialog) w).getTitle()))
                    return (JDialog) w;
            return null;
        });
        onEdt(() -> {
            // Disposing the start prompt closes it without answering.
            startPrompt.dispose();
            return null;
        });
        click("replaypro.searchRecordDatabase");
        SearchApplicationMain search = running(SearchApplicationMain.class);

        // Clicking each action again while both programs are open, then settling so the queued
        // launches run, must leave the same two instances registered.
        click("replaypro.connectp3");
        click("replaypro.searchRecordDatabase");
        settle();
        assertSame(handset, ApplicationManager.getInstance(HandsetApplication.class));
        assertSame(search, ApplicationManager.getInstance(SearchApplicationMain.class));

        // the handset's options act on its own actions while Search is the framework's latest program
        onEdt(() -> {
            // The radio button is matched by its component name inside the handset's own frame.
            find(handset.getMainFrame(), JRadioButton.class, b -> "selectedRecordsRadioBtn".equals(b.getName())).doClick();
            return null;
        });

        // The handset asks for confirmation on closing and is answered Yes; Search is closed with
        // no answer given.
        close(handset);
        answer(handset.getContext().getResourceMap().getString("exitOptionPane.confirmExitMessage"),
            JOptionPane.YES_OPTION);
        closed(handset);
        close(search);
        closed(search);
    }

    @Test
    public void importStartsTheP3ReaderWhenTheDeviceAnswers() throws Exception {
        click("replaypro.importRecords");
        P3ReaderMain reader = running(P3ReaderMain.class);
        // it reads the device's one record
        await(() -> find(reader.getMainFrame(), JTable.class, t -> t.getRowCount() == 1));
        click("replaypro.importRecords");
        // the second connection to the device ends without a second reader
        await(() -> MainWindow.frame.isEnabled()
            && ((Application) ApplicationManager.getInstance(ReplayProMain.class)).getContext().getTaskService()
                .getTasks().isEmpty() ? true : null);
        settle();
        assertSame(reader, ApplicationManager.getInstance(P3ReaderMain.class));
        close(reader);
        closed(reader);
    }

    private static <T extends WApplication> T running(Class<T> type) throws Exception {
        return await(() -> {
            // A program counts as running once it is registered with ApplicationManager and its
            // main frame shows.
            T app = type.cast(ApplicationManager.getInstance(type));
            return app != null && ((SingleFrameApplication) app).getMainFrame().isShowing() ? app : null;
        });
    }

    /** The window's close button. */
    private static void close(WApplication app) {
        JFrame frame = ((SingleFrameApplication) app).getMainFrame();
        // Dispatching WINDOW_CLOSING takes the same path as the close button. It is queued with
        // invokeLater because closing may open a modal confirmation.
        SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
    }

    /** The program is gone; the main window and the home database are still there. */
    private static void closed(WApplication app) throws Exception {
        // await stops only on a non-null value, so true is returned once the program is neither
        // registered as running nor showing its frame.
        await(() -> ApplicationManager.isApplicationRunning(app.getClass())
            || ((SingleFrameApplication) app).getMainFrame().isShowing() ? null : true);
        assertTrue(onEdt(() -> MainWindow.frame.isShowing()));
        assertSame(ReplayProMain.class, ApplicationManager.getInstance(ReplayProMain.class).getClass());
        assertTrue(DatabaseGateway.isRunning());
    }

    /** Runs what the clicks queued and what that queued in turn (a program's launch). */
    private static void settle() throws Exception {
        // Each empty onEdt call returns only after the events queued before it have run. Three
        // rounds cover the click, the launch it queues and what that launch queues in turn.
        for (int i = 0; i < 3; i++)
            onEdt(() -> null);
    }
}
