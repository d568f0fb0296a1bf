package dalvalin.replaypro.graph;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;

import org.jdesktop.application.Application;
import org.jdesktop.application.ApplicationAction;

import dalvalin.ApplicationManager;
import dalvalin.ProgramStartTest;
import dalvalin.WApplication;
import dalvalin.profile.bean.Record;
import dalvalin.profile.bean.exin.RecordFileFactory;
import dalvalin.profile.bean.exin.RecordFiles;
import dalvalin.profile.db.DatabaseGateway;
import dalvalin.profile.db.EmbeddedDatabase;

/**
 * The graph program launched the way Search launches it (the record ids as arguments) on records
 * saved to an embedded home database of the test's own; each job through the window's controls.
 */
public abstract class GraphWindowTest extends ProgramStartTest {

    /** Voltage of each phase, in volts. */
    protected static final double[] VOLTS = { 100, 200, 150 };

    protected static List<Record> records;
    protected static JFrame frame;

    /**
     * A version 5 file of RecordFiles (its analysis: Mcon 30.125, Mcon2 31.0, End 40.5) with a
     * data section of its own: for phase p (from 0) at 5000 samples/s from sample 10, a current of
     * amps * (p + 1) * (1 + i / 50) A (steps of 10 ms), a flat voltage of VOLTS[p] and a 4 A 50 Hz
     * AC current until the main contact time. Three phases also get an L3 device and Mcon3 = 33.
     */
    protected static String record(int number, int phases, double amps) {
        String text = RecordFiles.v5(1234, number, String.format("2024/03/%02d 10:15:30", number), "North",
            "CB-" + number, "HVX", null, null);
        // Keeps "[Data]" plus one character, its line end, and drops the template's own data
        // section.
        text = text.substring(0, text.indexOf("[Data]") + 7);
        if (phases == 3) {
            // Both replacements rely on the template's exact text; if it is not found, replace
            // changes nothing and no error is raised.
            text = text.replace("L3,\n", "L3,100-1236\n").replace("Mcon3=--", "Mcon3=33.0");
        }
        double[] mcon = { 30.125, 31.0, 33.0 };
        List<String> names = new ArrayList<String>(), ranges = new ArrayList<String>(), starts = new ArrayList<String>();
        for (int p = 0; p < phases; p++) {
            // Phase 1's current and voltage channels have no suffix and later phases take 2 or 3;
            // the AC channels are always numbered.
            String suffix = p == 0 ? "" : Integer.toString(p + 1);
            names.add("Current" + suffix);
            names.add("Voltage" + suffix);
            names.add("ACCurrent" + (p + 1));
            // Each range is the full-scale value that raw() scales a sample by: 20 A, 300 V, 10 A.
            ranges.add("20.0");
            ranges.add("300.0");
            ranges.add("10.0");
            // Current and voltage start at sample 10, the AC at sample 0.
            starts.add("10");
            starts.add("10");
            starts.add("0");
        }
        StringBuilder data = new StringBuilder(text).append(String.join(",", names)).append('\n')
            .append(String.join(",", ranges)).append('\n')
            .append(String.join(",", Collections.nCopies(names.size(), "32768"))).append('\n')
            .append(String.join(",", Collections.nCopies(names.size(), "5000"))).append('\n')
            .append(String.join(",", starts)).append('\n');
        // 400 rows at 0.2 ms each make 80 ms of data.
        for (int i = 0; i < 400; i++) {
            List<String> row = new ArrayList<String>();
            for (int p = 0; p < phases; p++) {
                // Row 9 is at 0 ms.
                double ms = (i - 9) * 0.2;
                // i / 50 is integer division, so the current steps up every 50 rows, or 10 ms.
                // Example: 1 A on phase 0 at row 120 gives 1 * 1 * (1 + 2) = 3 A.
                row.add(raw(amps * (p + 1) * (1 + i / 50), 20));
                row.add(raw(VOLTS[p], 300));
                // Phases are offset by 2.094 radians, about a third of a 20 ms cycle; each phase's
                // AC drops to 0 at its main contact time.
                row.add(raw(ms < mcon[p] ? 4 * Math.sin(2 * Math.PI * ms / 20 + p * 2.094) : 0, 10));
            }
            data.append(String.join(",", row)).append('\n');
        }
        return data.toString();
    }

    private static String raw(double value, double range) {
        // A value equal to the range gives 32768. Example: 100 V on 300 gives round(100 / 300 *
        // 32768) = 10923.
        return Long.toString(Math.round(value / range * 32768));
    }

    /**
     * Saves the record files to a new home database, launches the graph on their ids and waits
     * until the records are shown.
     */
    protected static void launch(String... texts) throws Exception {
        Application.launch(GraphApplicationMain.class, save(texts));
        awaitRecordsShown();
    }

    /** Saves the record files to a new home database; gives their ids. */
    protected static String[] save(String... texts) throws Exception {
        // The gateway gets a new embedded database before the records are saved.
        DatabaseGateway.initialize(new EmbeddedDatabase("Local"));
        records = new ArrayList<Record>();
        for (int i = 0; i < texts.length; i++) {
            records.add(RecordFileFactory.read(RecordFiles.write(folder.newFile("r" + i + ".rec"), texts[i])));
        }
        // Ids are read only after saving.
        DatabaseGateway.GetHomeDatabase().saveRecords(records);
        String[] ids = new String[texts.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = records.get(i).getId().toString();
        }
        return ids;
    }

    protected static void awaitRecordsShown() throws Exception {
        // Waits until the frame shows and holds at least one SeriesControls; the records are
        // loaded by then.
        frame = await(() -> {
            GraphApplicationMain app = app();
            return app != null && app.getMainFrame().isShowing() && !all(app.getMainFrame(), SeriesControls.class)
                .isEmpty() ? app.getMainFrame() : null;
        });
    }

    @Override
    protected Class<? extends WApplication> programClass() {
        return GraphApplicationMain.class;
    }

    @Override
    protected void start() {
    }

    protected static GraphApplicationMain app() {
        return (GraphApplicationMain) ApplicationManager.getInstance(GraphApplicationMain.class);
    }

    protected static Color color(String key) {
        return app().getContext().getResourceMap().getColor(key);
    }

    protected static <T> T one(Container root, Class<T> type) {
        return all(root, type).get(0);
    }

    protected static ProfilePlot plot() {
        return (ProfilePlot) one(frame, ProfileChartPanel.class).getChart().getXYPlot();
    }

    /** The toolbar button of the controller's action of that name. */
    protected static AbstractButton button(String action) {
        // Searches the content pane only, so a menu item with the same action is not picked.
        return control(all(frame.getContentPane(), AbstractButton.class), action);
    }

    /** The menu item of the controller's action of that name. */
    protected static AbstractButton menuItem(String action) {
        List<AbstractButton> items = new ArrayList<AbstractButton>();
        // Menu items sit in each menu's popup, not among the bar's children.
        for (Component menu : frame.getJMenuBar().getComponents()) {
            items.addAll(all(((JMenu) menu).getPopupMenu(), AbstractButton.class));
        }
        return control(items, action);
    }

    private static AbstractButton control(List<AbstractButton> buttons, String action) {
        for (AbstractButton b : buttons) {
            // Matches on the action's name, not the button text, so labels read from resources do
            // not matter.
            if (b.getAction() instanceof ApplicationAction && ((ApplicationAction) b.getAction()).getName().equals(action)) {
                return b;
            }
        }
        throw new AssertionError("no control for " + action);
    }

    protected static void click(AbstractButton button) throws Exception {
        onEdt(() -> {
            button.doClick();
            return null;
        });
    }

    /** Waits for a showing window other than the main frame that holds a component of the type. */
    protected static Window awaitWindowWith(Class<?> type) throws Exception {
        return await(() -> {
            for (Window w : Window.getWindows()) {
                // Skips the main frame; the first matching window found is returned.
                if (w != frame && w.isShowing() && !all(w, type).isEmpty()) {
                    return w;
                }
            }
            return null;
        });
    }
}
