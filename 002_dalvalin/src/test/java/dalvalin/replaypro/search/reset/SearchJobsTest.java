/*
 * Drives the search program end to end over an embedded database that it fills from five record
 * files. launch writes and stores the records, starts the program, and reads its controller, user
 * interface and context from private fields. It then waits for the first value list to load. Each
 * test acts only through controller actions and the Swing components of the main frame and its
 * dialogs. run, open, export and potOf all end in idle, so results are read only after the task
 * service is empty. All state is static and shared between tests, and most tests begin from
 * ACTION_RESET_SEARCH or potOf.
 */
package dalvalin.replaypro.search.reset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;
import org.jdesktop.application.TaskService;
import org.jdesktop.swingx.JXDatePicker;
import org.jdesktop.swingx.JXTable;
import org.junit.BeforeClass;
import org.junit.Test;

import dalvalin.ApplicationManager;
import dalvalin.ProgramStartTest;
import dalvalin.WApplication;
import dalvalin.common.BaseContextImpl;
import dalvalin.common.Context;
import dalvalin.profile.ProfilePreferences;
import dalvalin.profile.bean.CurrentProbe;
import dalvalin.profile.bean.Record;
import dalvalin.profile.bean.RecordProperty;
import dalvalin.profile.bean.exin.RecordFileFactory;
import dalvalin.profile.bean.exin.RecordFiles;
import dalvalin.profile.bean.swing.RecordTableModel;
import dalvalin.profile.db.DatabaseGateway;
import dalvalin.profile.db.EmbeddedDatabase;
import dalvalin.profile.db.ReplayProDatabase;
import dalvalin.profile.db.dao.RecordDAO;
import dalvalin.replaypro.AmendRecordDialog;
import dalvalin.replaypro.search.reset.ui.RecordConstraintsPanel;
import dalvalin.replaypro.search.reset.ui.RecordPotPanel;
import dalvalin.replaypro.search.reset.ui.RecordSearchResultsPanel;
import dalvalin.replaypro.search.reset.ui.TagConstraintPanel;
import dalvalin.replaypro.search.reset.ui.TimeConstraintsPanel;
import dalvalin.replaypro.search.reset.ui.UserInterfaceImpl;
import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

/**
 * The search program launched on an embedded database of the test's own that asks for the delete
 * privilege, filled from record files; each job through the program's controller and its tasks,
 * its dialogs answered as a user would.
 */
public class SearchJobsTest extends ProgramStartTest {

    /**
     * The stored records in file order: index n - 1 holds record number n. Search results and pot
     * contents are compared by their ids.
     */
    private static final List<Record> records = new ArrayList<Record>();
    private static SearchApplicationMain app;
    private static ControllerImpl controller;
    private static UserInterfaceImpl ui;
    private static Context context;
    private static File template;

    @BeforeClass
    public static void launch() throws Exception {
        // Each row gives the first argument of RecordFiles.v5, then the time, substation, breaker
        // ID, two more text values, and the value put after [Meta]. Records 1 and 2 share the
        // substation and circuit, and only record 2 carries 2 instead of 5.
        String[][] rows = {
            {"2001", "2024/03/05 10:15:30", "Northfield", "CB-101", "HVX-1", "C-12", "5"},
            {"2001", "2024/03/06 11:20:00", "Northfield", "CB-102", "HVX-1", "C-12", "2"},
            {"2001", "2024/05/10 09:00:00", "Southgate", "CB-201", "LVM-7", "C-30", "5"},
            {"2002", "2025/01/15 08:30:00", "Eastwick", "CB-301", "HVX-2", "C-40", "5"},
            {"2002", "2025/02/01 08:00:00", "Eastwick", "CB-302", "HVX-2", "C-40", "5"}};
        for (int i = 0; i < rows.length; i++) {
            String[] r = rows[i];
            String text = RecordFiles.v5(Integer.parseInt(r[0]), i + 1, r[1], r[2], r[3], r[4], r[5], "comment " + (i + 1));
            // Puts the row's last column in place of the 5 that follows [Meta]. If the text has no
            // such line, replace leaves it unchanged.
            File file = RecordFiles.write(folder.newFile("r" + (i + 1) + ".rec"), text.replace("[Meta]\n5\n", "[Meta]\n" + r[6] + "\n"));
            records.add(RecordFileFactory.read(file));
        }
        // The anonymous subclass makes the database ask for the delete privilege, which
        // deleteIsRefusedOrAllowedByThePrivilege depends on. It is initialized before the launch
        // below.
        DatabaseGateway.initialize(new EmbeddedDatabase("Local") {
            @Override
            public boolean isDelPrivRequired() {
                return true;
            }
        });
        // The records are stored before the launch, so the values the program reads at its start
        // include theirs.
        DatabaseGateway.GetHomeDatabase().saveRecords(records);
        Application.launch(SearchApplicationMain.class, new String[0]);
        // The supplier returns null until the instance is registered and its main frame is
        // showing, so the fields below are read from a started program.
        app = await(() -> {
            SearchApplicationMain a = (SearchApplicationMain) ApplicationManager.getInstance(SearchApplicationMain.class);
            return a != null && a.getMainFrame().isShowing() ? a : null;
        });
        // These are private fields of SearchApplicationMain, read through reflection by field.
        controller = (ControllerImpl) field(app, "controller");
        ui = (UserInterfaceImpl) field(app, "userInterface");
        context = (Context) field(app, "context");
        // the start's value lists are in
        await(() -> all(frame(), JList.class).get(0).getModel().getSize() > 1 ? true : null);
        // Lets any start tasks still running finish before the first test.
        idle();
        // the template the resource names, relative to the working folder (the project root, as
        // the README starts the programs)
        template = new File(context.getResReader().getString("application.xls-export-template"));
    }

    @Override
    protected Class<? extends WApplication> programClass() {
        return SearchApplicationMain.class;
    }

    /**
     * Left empty because the program is launched once for the whole class, in launch.
     */
    @Override
    protected void start() {
    }

    @Test
    public void searchesByValueTimeSpanAndTag() throws Exception {
        run(Controller.ACTION_RESET_SEARCH);
        // Record 3 is the only one with breaker ID CB-201.
        pick(0, "CB-201");
        run(Controller.ACTION_SEARCH);
        assertEquals(ids(3), results());

        // The span starts on record 2's day and ends after record 3's. That gives records 2 and 3;
        // record 1, one day earlier, is left out, and records 4 and 5 fall after the end.
        span(date(2024, 3, 6), date(2024, 6, 1));
        assertEquals(ids(2, 3), results());
        // a span covers its end day, and From = To that one day
        span(date(2024, 5, 10), date(2024, 5, 10));
        assertEquals(ids(3), results());

        run(Controller.ACTION_RESET_SEARCH);
        // The second tag box. Record 2, the only one written with a different value after [Meta],
        // is expected to be the only match.
        click(TagConstraintPanel.class, 1);
        run(Controller.ACTION_SEARCH);
        assertEquals(ids(2), results());
    }

    @Test
    public void resetThenSearchReturnsAll() throws Exception {
        pick(0, "CB-101");
        // from a week ago: later than every record
        click(TimeConstraintsPanel.class, 0);
        // CB-101 belongs to record 1 alone, but the from bound shuts it out, so nothing is found.
        run(Controller.ACTION_SEARCH);
        assertEquals(Collections.emptyList(), results());
        run(Controller.ACTION_RESET_SEARCH);
        run(Controller.ACTION_SEARCH);
        // After the reset the search has no constraint, so it must return every stored record that
        // RecordDAO.fetch(null, …) returns. Both sides are sorted id lists.
        assertEquals(idsOf(DatabaseGateway.GetHomeDatabase().performAction(s -> RecordDAO.fetch(null, s))), results());
        // nothing selected in the results: a list of its own to add to
        onEdt(() -> all(frame(), RecordSearchResultsPanel.class).get(0).getRecords(true)).add(records.get(0));
    }

    @Test
    public void valuesReadAgainLeaveAllPickedAndDropTheOldValues() throws Exception {
        run(Controller.ACTION_RESET_SEARCH);
        // "All" and a breaker ID picked together
        JList<?> breakers = onEdt(() -> all((Container) all(frame(), JTabbedPane.class).get(0).getComponentAt(0), JList.class).get(0));
        onEdt(() -> {
            // Index 3 joins the selection alongside index 0, the All entry.
            breakers.addSelectionInterval(3, 3);
            return null;
        });
        // ACTION_INIT reads the value lists again. Afterwards only index 0 is selected, and the
        // extra breaker ID is dropped.
        run(Controller.ACTION_INIT);
        assertArrayEquals(new int[] {0}, onEdt(() -> breakers.getSelectedIndices()));
    }

    @Test
    public void renameGivesEveryRecordWithTheValueTheNewOneUnlessItExists() throws Exception {
        run(Controller.ACTION_RESET_SEARCH);
        // Tab 3 is the substation list, and Southgate is record 3's substation.
        pick(3, "Southgate");
        JDialog editor = open(Controller.ACTION_EDIT_PROPERTY_VALUE, JList.class);
        // Each save reports its outcome in the label ending with a period: a name that already
        // exists and a blank name are refused, and a new name is saved.
        assertEquals("This value already exists.", save(editor, "Northfield"));
        assertEquals("Choose a value, type its new name and save.", save(editor, "  "));
        assertEquals("Saved.", save(editor, "Southfield"));
        onEdt(() -> {
            editor.setVisible(false);
            return null;
        });
        idle();
        // Only record 3 had Southgate, so only record 3 changes; record 1 keeps Northfield.
        assertEquals("Southfield", load(3).getSubstation());
        assertEquals("Northfield", load(1).getSubstation());
        List<String> listed = DatabaseGateway.GetHomeDatabase().getAllEntities(RecordProperty.SUBSTATION);
        // The listed substation values now hold the new name and no longer the old one.
        assertTrue(listed.contains("Southfield") && !listed.contains("Southgate"));
        // the lists read again keep no selection of the old values: the summary follows a change
        click(TagConstraintPanel.class, 0);
        String summary = onEdt(() -> all(all(frame(), RecordConstraintsPanel.class).get(0), JTextArea.class).get(0).getText());
        // The summary must start with the breaker ID line, showing * for All, and must list Tag 1
        // from the click.
        assertTrue(summary, summary.startsWith("Breaker ID:  * ;") && summary.contains("Tags:Tag 1 ;"));
        // The second click unticks the tag box again.
        click(TagConstraintPanel.class, 0);
    }

    @Test
    public void potIsKeptAcrossARestartOfTheController() throws Exception {
        run(Controller.ACTION_RESET_SEARCH);
        run(Controller.ACTION_SEARCH);
        run(Controller.ACTION_ADD_ALL_TO_POT);
        // After every result goes into the pot, record 1's row alone is selected for removal.
        selectInPot(1);
        run(Controller.ACTION_POT_REMOVE_SELECTED);
        List<Long> kept = idsOf(onEdt(() -> ui.getPotRecords(false)));
        List<Long> expected = results();
        // remove(Object) with a Long removes that id rather than an index.
        expected.remove(records.get(0).getId());
        assertEquals(expected, kept);
        // A second controller with its own user interface runs ACTION_INIT and must find the same
        // ids in the pot.
        assertEquals(kept, idsOf(restartedController().getPotRecords(false)));

        run(Controller.ACTION_POT_REMOVE_ALL);
        // Emptying the pot must also be seen by a fresh controller.
        assertEquals(Collections.emptyList(), restartedController().getPotRecords(false));
    }

    @Test
    public void amendIsSavedClampIncluded() throws Exception {
        potOf(2);
        // Record 2 is alone and selected in the pot. It was stored with PR200_200A.
        assertEquals(CurrentProbe.PR200_200A, load(2).getCurrentProbe());
        JDialog amend = open(Controller.ACTION_POT_EDIT_SELECTED, JComboBox.class);
        onEdt(() -> {
            // The probe combo is found by the type of its selected item, and the comment area by
            // its current text.
            for (JComboBox<?> combo : all(amend, JComboBox.class)) {
                if (combo.getSelectedItem() instanceof CurrentProbe) {
                    combo.setSelectedItem(CurrentProbe.PR200_20A);
                }
            }
            for (JTextArea area : all(amend, JTextArea.class)) {
                if ("comment 2".equals(area.getText())) {
                    area.setText("amended");
                }
            }
            button(amend, "Save All").doClick();
            return null;
        });
        idle();
        // The record is loaded again from the database, so both changes must have been stored.
        Record saved = load(2);
        assertEquals(CurrentProbe.PR200_20A, saved.getCurrentProbe());
        assertEquals("amended", saved.getComment());
    }

    @Test
    public void amendSaveAllKeepsRecordsThatShareANumber() throws Exception {
        // two handsets number their records alike
        Record first = load(1), second = load(4);
        // Record 4 gets record 1's number, while the two keep their other, different fields.
        second.setRecordNumber(first.getRecordNumber());
        Integer changed = onEdt(() -> {
            AmendRecordDialog amend = new AmendRecordDialog(context, Arrays.asList(first, second));
            for (JCheckBox box : all(amend, JCheckBox.class)) {
                // Only the duplicate-substation box stays ticked; every other check box is
                // cleared.
                box.setSelected(box.getText().equals(context.getResReader().getString("amend-diag.duplicate-substation-msg")));
            }
            // saveAll runs on the event thread, without the controller. Both records must count as
            // changed even though they share a number.
            amend.saveAll();
            return amend.getChangedRecords().size();
        });
        assertEquals(2, changed.intValue());
    }

    @Test
    public void eachExportFormatReadsBack() throws Exception {
        potOf(1, 3);
        File dir = folder.newFolder("rec");
        // Records 1 and 3 are in the pot. Exporting record files into a folder writes one file per
        // record.
        export(Controller.ACTION_POT_EXPORT_SELECTED, "Record files (.rec)", dir, null);
        File[] files = dir.listFiles();
        assertEquals(2, files.length);
        for (File f : files) {
            Record read = RecordFileFactory.read(f);
            // Each file read back must equal the stored record with the same number.
            assertTrue(f.getName(), load(read.getRecordNumber()).equals(read));
        }

        File csv = new File(folder.getRoot(), "both.csv");
        export(Controller.ACTION_POT_EXPORT_SELECTED, "CSV results", csv, null);
        List<String> lines = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
        // The CSV holds a header line plus one line per record. Record 1's line carries its
        // number, time, breaker ID, circuit, and the values 1.5 and 2.25.
        assertEquals(3, lines.size());
        assertTrue(lines.get(1).startsWith("1,2024-03-05 10:15:30") && lines.get(1).contains(",CB-101,C-12,1.5,2.25,"));
        assertTrue(lines.get(2).startsWith("3,") && lines.get(2).contains(",CB-201,"));

        // The template's sheet header is the reference. It must be non-empty so that a template
        // export and a plain export can be told apart.
        String templateHeader = Workbook.getWorkbook(template).getSheet(0).getSettings().getHeader().toString();
        assertFalse(templateHeader.isEmpty());
        // With and without the template the workbook has two sheets. Their headers are the
        // template's header or empty.
        for (boolean useTemplate : new boolean[] {true, false}) {
            File xls = new File(folder.getRoot(), useTemplate + ".xls");
            export(Controller.ACTION_POT_EXPORT_SELECTED, "Excel (.xls)", xls, useTemplate);
            Workbook book = Workbook.getWorkbook(xls);
            assertEquals(2, book.getNumberOfSheets());
            for (int i = 0; i < 2; i++) {
                assertEquals(useTemplate ? templateHeader : "", book.getSheet(i).getSettings().getHeader().toString());
            }
            // the last record becomes the first sheet
            Sheet first = book.getSheet(0);
            assertEquals("100-2001 N#3", first.getName());
            // jxl's getCell takes the column first: column 1, row 3 holds the breaker ID.
            assertEquals("CB-201", first.getCell(1, 3).getContents());
        }

        File multi = folder.newFolder("multi");
        // Multi-export writes every format for each record: 2 records × 3 formats = 6 files.
        // Sorted by name, their extensions cycle .csv, .rec, .xls, so index 4 is the second
        // record's .rec, record 3.
        export(Controller.ACTION_POT_MULTIEXPORT_SELECTED, null, multi, null);
        List<String> names = new ArrayList<String>(Arrays.asList(multi.list()));
        Collections.sort(names);
        assertEquals(6, names.size());
        for (int i = 0; i < 6; i++) {
            assertTrue(names.get(i), names.get(i).endsWith(new String[] {".csv", ".rec", ".xls"}[i % 3]));
        }
        assertTrue(load(3).equals(RecordFileFactory.read(new File(multi, names.get(4)))));

        // a workbook a record, after the exports above: each opens, with the analysis values' format
        File xlsDir = folder.newFolder("xls");
        // A folder as target, with the template off, gives one workbook per record.
        export(Controller.ACTION_POT_EXPORT_SELECTED, "Excel (.xls)", xlsDir, false);
        assertEquals(2, xlsDir.list().length);
        for (File f : xlsDir.listFiles()) {
            // Column 1, row 12 of the first sheet must carry the number format 0.0#.
            Cell mainContactA = Workbook.getWorkbook(f).getSheet(0).getCell(1, 12);
            assertEquals(f.getName(), "0.0#", mainContactA.getCellFormat().getFormat().getFormatString());
        }
    }

    @Test
    public void compareColoursAbsoluteDeltasAgainstTheThresholdItShows() throws Exception {
        // Sets the delta comparison mode before the pot and the compare dialog are built.
        ProfilePreferences.setDeltaComparisonMode(1);
        potOf(1, 4);
        // the later record's main contact A 7.125 ms before the reference's: over the 5 ms default
        onEdt(() -> {
            for (Record r : ui.getPotRecords(true)) {
                if (r.getId().equals(records.get(3).getId())) {
                    // Only record 4's entry in the list the pot returns is given the new main
                    // contact A.
                    r.getAnalysisResults().setMainConA(23.0);
                }
            }
            return null;
        });
        JDialog compare = open(Controller.ACTION_POT_COMPARE_SELECTED, JXTable.class);
        JComponent cell = onEdt(() -> {
            JXTable table = all(compare, JXTable.class).get(0);
            // prepareRenderer returns the component as the table would paint row 3, column 4, with
            // the colour and tooltip it would show.
            return (JComponent) table.prepareRenderer(table.getCellRenderer(3, 4), 3, 4);
        });
        // The cell must take the over-threshold foreground from the resources, and its tooltip
        // must name the 5.00 ms threshold.
        assertEquals(context.getResReader().getColor("record-compare-diag.overthreshold.foreground"), cell.getForeground());
        assertTrue(cell.getToolTipText(), cell.getToolTipText().endsWith("and/or 5.00ms"));
        onEdt(() -> {
            // The compare dialog is closed here by hand.
            compare.dispose();
            return null;
        });
    }

    @Test
    public void deleteIsRefusedOrAllowedByThePrivilege() throws Exception {
        ReplayProDatabase db = DatabaseGateway.GetHomeDatabase();
        db.setPropertyValue("del.priv.restrict", "true".getBytes(StandardCharsets.US_ASCII));
        db.setPropertyValue("del.priv.users", "somebody".getBytes(StandardCharsets.US_ASCII));
        run(Controller.ACTION_INIT);
        // With deletion restricted to a user list that lacks the current user, ACTION_INIT must
        // leave the delete action disabled.
        assertFalse(onEdt(() -> controller.getActionMap().get(Controller.ACTION_POT_DELETE_SELECTED).isEnabled()));

        // The current user's name, in upper case after a comma and a space, must still enable the
        // action once the properties are read again.
        String users = "somebody, " + System.getProperty("user.name").toUpperCase();
        db.setPropertyValue("del.priv.users", users.getBytes(StandardCharsets.US_ASCII));
        run(Controller.ACTION_INIT);
        assertTrue(onEdt(() -> controller.getActionMap().get(Controller.ACTION_POT_DELETE_SELECTED).isEnabled()));

        potOf(5);
        JDialog confirm = open(Controller.ACTION_POT_DELETE_SELECTED, JOptionPane.class);
        onEdt(() -> {
            // Setting the option pane's value to YES_OPTION answers the confirmation, and idle
            // then waits for the delete task.
            all(confirm, JOptionPane.class).get(0).setValue(JOptionPane.YES_OPTION);
            return null;
        });
        idle();
        // Record 5 must no longer be found in the database, and the pot must no longer list it.
        assertNull(db.findSimilarRecord(records.get(4)));
        assertFalse(idsOf(onEdt(() -> ui.getPotRecords(false))).contains(records.get(4).getId()));
    }

    /**
     * Reads a private field declared on SearchApplicationMain itself, from whatever object is
     * passed. setAccessible lifts the private modifier.
     */
    private static Object field(Object app, String name) throws Exception {
        Field f = SearchApplicationMain.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(app);
    }

    private static Container frame() {
        return context.getMainFrame();
    }

    /** Runs the controller's action as its button does and waits until its tasks are done. */
    private static void run(String action) throws Exception {
        onEdt(() -> {
            // startManually is called on the event thread with an ActionEvent whose source is the
            // main frame.
            controller.startManually(action, new ActionEvent(frame(), 0, null));
            return null;
        });
        idle();
    }

    /** Starts an action that opens a modal dialog; the dialog once it shows what it holds. */
    private static JDialog open(String action, Class<? extends Component> holding) throws Exception {
        // Uses invokeLater because a modal dialog blocks the call that opens it until the dialog
        // closes, so the call must not be waited on here.
        SwingUtilities.invokeLater(() -> controller.startManually(action, new ActionEvent(frame(), 0, null)));
        JDialog dialog = await(() -> {
            for (Window w : Window.getWindows()) {
                // A dialog counts once it shows and holds a component of the given type, which
                // sets it apart from any other open window.
                if (w instanceof JDialog && w.isShowing() && !all((JDialog) w, holding).isEmpty()) {
                    return (JDialog) w;
                }
            }
            return null;
        });
        idle();
        return dialog;
    }

    private static void idle() throws Exception {
        TaskService service = context.getSAFContext().getTaskService();
        // Waits until the framework's task service lists no tasks, then passes once through the
        // event thread so the UI updates from those tasks are handled.
        await(() -> service.getTasks().isEmpty() ? Boolean.TRUE : null);
        onEdt(() -> null);
    }

    /** Types the new name in the rename dialog, saves it and gives its answer. */
    private static String save(JDialog editor, String newName) throws Exception {
        onEdt(() -> {
            for (JTextField field : all(editor, JTextField.class)) {
                // The exact class check skips JTextField subclasses, so only plain text fields
                // receive the name.
                if (field.getClass() == JTextField.class) {
                    field.setText(newName);
                }
            }
            button(editor, "Save").doClick();
            return null;
        });
        idle();
        return onEdt(() -> {
            for (JLabel label : all(editor, JLabel.class)) {
                // The answer is the first label whose text ends with a period, or null when there
                // is none.
                if (label.getText().endsWith(".")) {
                    return label.getText();
                }
            }
            return null;
        });
    }

    private static void export(String action, String option, File target, Boolean useTemplate) throws Exception {
        JDialog dialog = open(action, JFileChooser.class);
        onEdt(() -> {
            // option names the button that chooses the format; with null the dialog keeps its own
            // choice, as for multi-export.
            if (option != null) {
                button(dialog, option).doClick();
            }
            // null leaves the template box as it is.
            if (useTemplate != null) {
                ((JCheckBox) button(dialog, "Use the template")).setSelected(useTemplate);
            }
            JFileChooser chooser = all(dialog, JFileChooser.class).get(0);
            chooser.setSelectedFile(target);
            // approveSelection accepts the chosen file as the approve button would.
            chooser.approveSelection();
            return null;
        });
        idle();
    }

    /** Clicks the panel's check box of this index. */
    private static void click(Class<? extends Container> panel, int box) throws Exception {
        onEdt(() -> {
            // Uses the first panel of that class in the main frame; box counts that panel's check
            // boxes in component order.
            all(all(frame(), panel).get(0), JCheckBox.class).get(box).doClick();
            return null;
        });
    }

    /** Selects the value (tab: breaker ID 0, breaker type 1, circuit 2, substation 3). */
    private static void pick(int tab, String value) throws Exception {
        onEdt(() -> {
            JTabbedPane tabs = all(frame(), JTabbedPane.class).get(0);
            tabs.setSelectedIndex(tab);
            // The tab is selected before the value is picked. With false, setSelectedValue does
            // not scroll the list.
            all((Container) tabs.getComponentAt(tab), JList.class).get(0).setSelectedValue(value, false);
            return null;
        });
    }

    /** The pot holding the records of these numbers, all selected. */
    private static void potOf(int... numbers) throws Exception {
        // The pot is emptied and then filled from an unconstrained search, so only the selection
        // decides which records the next action gets.
        run(Controller.ACTION_POT_REMOVE_ALL);
        run(Controller.ACTION_RESET_SEARCH);
        run(Controller.ACTION_SEARCH);
        run(Controller.ACTION_ADD_ALL_TO_POT);
        selectInPot(numbers);
    }

    private static void selectInPot(int... numbers) throws Exception {
        onEdt(() -> {
            JTable table = all(all(frame(), RecordPotPanel.class).get(0), JTable.class).get(0);
            // The selection is cleared first so only the given numbers end up selected. Rows are
            // matched by record id, so row order does not matter.
            table.clearSelection();
            for (int row = 0; row < table.getRowCount(); row++) {
                Long id = ((RecordTableModel) table.getModel()).getElementAt(row).getId();
                if (ids(numbers).contains(id)) {
                    table.addRowSelectionInterval(row, row);
                }
            }
            return null;
        });
    }

    private static UserInterfaceImpl restartedController() throws Exception {
        // A second context is built from the application's context, with a new controller and UI
        // on it. ACTION_INIT then loads the pot as a fresh start would.
        Context secondContext = new BaseContextImpl(app.getContext());
        ControllerImpl second = new ControllerImpl(secondContext);
        // The UI is built on the event thread, where Swing components must be created.
        UserInterfaceImpl secondUi = onEdt(() -> new UserInterfaceImpl(secondContext, second));
        second.setUserInterface(secondUi);
        onEdt(() -> {
            second.startManually(Controller.ACTION_INIT, new ActionEvent(frame(), 0, null));
            return null;
        });
        idle();
        return secondUi;
    }

    private static List<Long> results() throws Exception {
        // Ids of the records the results panel gives for false, sorted by idsOf.
        return idsOf(onEdt(() -> all(frame(), RecordSearchResultsPanel.class).get(0).getRecords(false)));
    }

    private static List<Long> ids(int... numbers) {
        List<Long> ids = new ArrayList<Long>();
        for (int n : numbers) {
            // Number n maps to records.get(n - 1); ids(2, 3) gives the ids of the second and third
            // files, in argument order and unsorted.
            ids.add(records.get(n - 1).getId());
        }
        return ids;
    }

    private static List<Long> idsOf(List<Record> list) {
        List<Long> ids = new ArrayList<Long>();
        for (Record r : list) {
            ids.add(r.getId());
        }
        // Sorting lets two lists be compared whatever order the panels list their records in.
        Collections.sort(ids);
        return ids;
    }

    /** The stored record of this number, with its recordings. */
    private static Record load(int number) {
        Long id = records.get(number - 1).getId();
        // Fetches the one id together with its recordings. get(0) throws when the record no longer
        // exists, as for record 5 after the delete test.
        return DatabaseGateway.GetHomeDatabase().performAction(s -> RecordDAO.fetch(Collections.singleton(id), true, s)).get(0);
    }

    /** Searches the span with both bounds ticked. */
    private static void span(Date from, Date to) throws Exception {
        run(Controller.ACTION_RESET_SEARCH);
        onEdt(() -> {
            TimeConstraintsPanel time = all(frame(), TimeConstraintsPanel.class).get(0);
            // Each box is clicked once, which ticks both bounds only if the reset left them
            // unticked; a ticked box would be unticked instead.
            for (JCheckBox box : all(time, JCheckBox.class)) {
                box.doClick();
            }
            // Picker 0 takes the From bound and picker 1 the To bound.
            all(time, JXDatePicker.class).get(0).setDate(from);
            all(time, JXDatePicker.class).get(1).setDate(to);
            return null;
        });
        run(Controller.ACTION_SEARCH);
    }

    private static Date date(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear zeroes every field, so the date falls at midnight in the default time zone. month
        // is 1-based here and is shifted for Calendar's 0-based months.
        c.clear();
        c.set(year, month - 1, day);
        return c.getTime();
    }

    private static AbstractButton button(Container root, String text) {
        // Returns the first button, in component order, whose text matches exactly; when none
        // matches, the test fails and names the text.
        for (AbstractButton b : all(root, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }
}
