package dalvalin.replaypro;

import static dalvalin.ProgramStartTest.await;
import static dalvalin.ProgramStartTest.onEdt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdesktop.application.ApplicationAction;

import dalvalin.ApplicationManager;
import dalvalin.profile.ProfilePreferences;
import dalvalin.profile.db.EmbeddedDatabase;

/**
 * The main program started by its main on an embedded home database in the given folder (not a
 * first run), driven through its controller's actions as its menus join them.
 */
final class MainWindow {

    /**
     * Set by start and shared by every test in the process.
     */
    static JFrame frame;

    private MainWindow() {
    }

    static void start(File folder) throws Exception {
        // Preferences and the embedded database both go under the given folder.
        System.setProperty("java.util.prefs.userRoot", new File(folder, "prefs").getPath());
        System.setProperty(EmbeddedDatabase.FOLDER_PROPERTY, new File(folder, "db").getPath());
        // Clearing the first-run flag keeps the connections dialog from opening.
        ProfilePreferences.setFirstRun(false);
        ReplayProMain.main();
        // The test waits for the framework instance to exist and for its frame to show.
        frame = await(() -> {
            ReplayProMain app = (ReplayProMain) ApplicationManager.getInstance(ReplayProMain.class);
            return app != null && app.getMainFrame().isShowing() ? app.getMainFrame() : null;
        });
        // The status label confirms the embedded home is connected; the record count is not
        // checked.
        label("Connected to Local (");
    }

    /** Clicks, later on the event thread, the menu item of the controller's action of that name. */
    static void click(String action) throws Exception {
        AbstractButton item = onEdt(() -> {
            // getMenu returns null for a menu bar component that is not a menu, and that entry is
            // skipped.
            for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
                JMenu menu = frame.getJMenuBar().getMenu(i);
                for (Component c : menu == null ? new Component[0] : menu.getMenuComponents())
                    if (c instanceof AbstractButton && ((AbstractButton) c).getAction() instanceof ApplicationAction
                        && action.equals(((ApplicationAction) ((AbstractButton) c).getAction()).getName()))
                        return (AbstractButton) c;
            }
            return null;
        });
        // The click is queued so that a modal dialog opened by the item does not block the test
        // thread.
        SwingUtilities.invokeLater(item::doClick);
    }

    static JLabel label(String textStart) throws Exception {
        return showing(JLabel.class, l -> l.getText() != null && l.getText().startsWith(textStart));
    }

    static JFileChooser chooser() throws Exception {
        return showing(JFileChooser.class, c -> true);
    }

    /** Answers the option pane that shows this message with the option. */
    static void answer(String message, int option) throws Exception {
        JOptionPane pane = showing(JOptionPane.class, p -> message.equals(p.getMessage()));
        onEdt(() -> {
            // Setting the value answers the pane, and its dialog closes as when a button is
            // pressed.
            pane.setValue(option);
            return null;
        });
    }

    /** Waits for a showing component of the type, in any window, that the test accepts. */
    static <T extends Component> T showing(Class<T> type, Predicate<T> test) throws Exception {
        return await(() -> {
            for (Window w : Window.getWindows()) {
                T found = w.isShowing() ? find(w, type, test) : null;
                if (found != null)
                    return found;
            }
            return null;
        });
    }

    static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        for (Component c : root.getComponents()) {
            // The predicate runs only after the type check, so it always gets the type it expects.
            if (type.isInstance(c) && c.isShowing() && test.test(type.cast(c)))
                return type.cast(c);
            T found = c instanceof Container ? find((Container) c, type, test) : null;
            if (found != null)
                return found;
        }
        return null;
    }
}
