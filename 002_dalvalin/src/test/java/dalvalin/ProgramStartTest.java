package dalvalin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.jdesktop.application.SingleFrameApplication;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import dalvalin.profile.db.EmbeddedDatabase;

/**
 * Starts a program the way its main does (each subclass runs in a JVM of its own) and finds its
 * main window with labelled menus.
 */
public abstract class ProgramStartTest {

    @ClassRule
    public static final TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void isolate() throws Exception {
        // This redirects a file-based preferences store into the test folder, so real user
        // settings are untouched.
        System.setProperty("java.util.prefs.userRoot", folder.newFolder("prefs").getPath());
        // Both properties must be set before start(), as the program reads them while starting.
        System.setProperty(EmbeddedDatabase.FOLDER_PROPERTY, new File(folder.getRoot(), "db").getPath());
    }

    protected abstract Class<? extends WApplication> programClass();

    protected abstract void start() throws Exception;

    @Test
    public void startsToItsLabelledMainWindow() throws Exception {
        start();
        // main can return before the window shows, so the frame is polled for.
        final JFrame frame = await(new Callable<JFrame>() {
            public JFrame call() {
                WApplication app = (WApplication) ApplicationManager.getInstance(programClass());
                JFrame f = app == null ? null : ((SingleFrameApplication) app).getMainFrame();
                return f != null && f.isShowing() ? f : null;
            }
        });
        JMenuBar bar = onEdt(new Callable<JMenuBar>() {
            public JMenuBar call() {
                return frame.getJMenuBar();
            }
        });
        assertNotNull("menu bar", bar);
        assertTrue(bar.getMenuCount() > 0);
        for (Component c : bar.getComponents()) {
            if (!(c instanceof JMenu)) {
                continue; // glue
            }
            JMenu menu = (JMenu) c;
            assertLabelled(menu);
            for (Component item : menu.getMenuComponents()) {
                // Separators are not buttons and are skipped.
                if (item instanceof AbstractButton) {
                    assertLabelled((AbstractButton) item);
                }
            }
        }
        checkWindow(frame);
    }

    /** What a program shows besides its menus; nothing by default. */
    protected void checkWindow(JFrame frame) throws Exception {
    }

    private static void assertLabelled(AbstractButton button) {
        String text = button.getText();
        assertTrue("unlabelled " + button, text != null && text.trim().length() > 0);
        // a resource key shown instead of its text
        assertFalse(text, text.matches("[\\w-]+(\\.[\\w-]+)+") || text.contains("???"));
    }

    /** Runs the call on the event thread (or here, on it); what it throws is thrown here. */
    public static <T> T onEdt(final Callable<T> call) throws Exception {
        // invokeAndWait throws when called on the event thread, so the call runs directly there.
        if (SwingUtilities.isEventDispatchThread()) {
            return call.call();
        }
        // Slot 0 holds the result and slot 1 the exception; an array lets the anonymous Runnable
        // set them.
        final Object[] result = new Object[2];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    result[0] = call.call();
                } catch (Exception e) {
                    result[1] = e;
                }
            }
        });
        if (result[1] != null) {
            // Only Exceptions are carried back. An Error from the call leaves invokeAndWait as an
            // InvocationTargetException.
            throw (Exception) result[1];
        }
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    /** Polls on the event thread until the call gives a value, for at most 60 seconds. */
    public static <T> T await(Callable<T> call) throws Exception {
        // 600 polls 100 ms apart make 60 seconds.
        for (int i = 0; i < 600; i++) {
            T value = onEdt(call);
            if (value != null) {
                return value;
            }
            Thread.sleep(100);
        }
        fail("timed out");
        // fail always throws; this return is never reached.
        return null;
    }

    /** The first showing component of the type (a label or button with a text that starts so) under root. */
    public static <T extends Component> T find(final Container root, final Class<T> type, final String textStart) {
        for (Component c : root.getComponents()) {
            // Only labels and buttons have a text, so other types match only when textStart is
            // null.
            String text = c instanceof JLabel ? ((JLabel) c).getText()
                : c instanceof AbstractButton ? ((AbstractButton) c).getText() : null;
            // The search is depth first in add order. A component that is not showing is not
            // returned, but its children are still searched.
            if (type.isInstance(c) && c.isShowing() && (textStart == null || text != null && text.startsWith(textStart))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, textStart);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every component of the type under the root, showing or not, in the order they were added. */
    public static <T> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(all((Container) c, type));
            }
        }
        return found;
    }

    /** The showing window, other than the given one, that holds a button with this text. */
    protected static AbstractButton findButtonInOtherWindow(Window except, String text) {
        for (Window w : Window.getWindows()) {
            // Skipping the given window keeps its own buttons from matching.
            if (w != except && w.isShowing()) {
                AbstractButton b = find(w, AbstractButton.class, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
