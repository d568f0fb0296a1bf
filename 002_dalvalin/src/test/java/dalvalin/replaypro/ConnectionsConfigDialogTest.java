package dalvalin.replaypro;

import static dalvalin.ProgramStartTest.await;
import static dalvalin.ProgramStartTest.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import dalvalin.profile.ProfilePreferences;
import dalvalin.profile.bean.exin.RecordFileFactory;
import dalvalin.profile.bean.exin.RecordFiles;
import dalvalin.profile.db.EmbeddedDatabase;
import dalvalin.profile.db.MSSqlDatabase;
import dalvalin.profile.db.ReplayProDatabase;
import dalvalin.stubs.mssql.SqlServerStandIn;

/**
 * The main program's connections dialog on its first run, used as a user would: a SQL Server
 * (stand-in) connection is added, made home and edited; on closing, the main window shows the new
 * home with its record count.
 */
public class ConnectionsConfigDialogTest {

    @ClassRule
    public static final TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void isolate() throws Exception {
        System.setProperty("java.util.prefs.userRoot", tmp.newFolder("prefs").getPath());
        // Only a path is given here; unlike the other folders it is not created, and the program
        // is left to make it.
        System.setProperty(EmbeddedDatabase.FOLDER_PROPERTY, new File(tmp.getRoot(), "db").getPath());
        System.setProperty(SqlServerStandIn.FOLDER_PROPERTY, tmp.newFolder("mssql").getPath());
        File script = new File(tmp.getRoot(), "schema.sql");
        try (InputStream in = MSSqlDatabase.class.getResourceAsStream("mssql/schema.sql")) {
            Files.copy(in, script.toPath());
        }
        // The record is saved through a direct connection that is closed before the program
        // starts, so the program finds a database holding exactly 1 record.
        SqlServerStandIn.main(new String[] {"replaypro", script.getPath()});
        MSSqlDatabase server = new MSSqlDatabase("127.0.0.1", "replaypro", "1433", "SQLS");
        server.initialize();
        server.saveRecords(Collections.singletonList(RecordFileFactory.read(RecordFiles.write(tmp.newFile("a.rec"),
            RecordFiles.v2(78, 4, "2022/05/06 09:30:00", "South", "CB-3", "LVX")))));
        server.close();
    }

    @Test
    public void serverConnectionIsAddedMadeHomeEditedAndStarted() throws Exception {
        ReplayProMain.main();
        final Window dialog = await(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof ConnectionsConfigDialog && w.isShowing())
                    return w;
            return null;
        });
        // With null text, the first showing table found in the dialog matches.
        final JTable table = find(dialog, JTable.class, null);

        click(dialog, "Add...");
        fillDetails("MSSQL", "127.0.0.1", "1433", "replaypro", "SQLS");
        // Two rows means the Local entry plus the new one; the wait ends once the dialog has
        // stored the connection.
        await(() -> table.getRowCount() == 2 ? table : null);
        // the columns read alias / home / type
        onEdt(() -> {
            assertEquals("Home", table.getColumnName(1));
            assertEquals("Local", table.getValueAt(0, 0));
            // At the start, Local is the home entry.
            assertEquals(true, table.getValueAt(0, 1));
            assertEquals("SQLS", table.getValueAt(1, 0));
            assertEquals(false, table.getValueAt(1, 1));
            assertEquals("MS SQL 127.0.0.1:1433", table.getValueAt(1, 2));
            // Selecting row 1 makes "Set as Home" act on the SQLS entry.
            table.setRowSelectionInterval(1, 1);
            return null;
        });
        click(dialog, "Set as Home");
        // The wait reads the stored preferences rather than the table; table is returned only as a
        // non-null value to end the wait.
        await(() -> "SQLS".equals(ProfilePreferences.getHomeDatabase().getAlias()) ? table : null);

        // editing the home connection rewrites the home entry, with no extra entry
        onEdt(() -> {
            // The SQLS row is selected again so that Edit... opens that entry.
            table.setRowSelectionInterval(1, 1);
            return null;
        });
        click(dialog, "Edit...");
        // A null type leaves the combo box as it is, and only the alias changes.
        fillDetails(null, "127.0.0.1", "1433", "replaypro", "SQLS2");
        await(() -> "SQLS2".equals(ProfilePreferences.getHomeDatabase().getAlias()) ? table : null);
        // The test expects the edited home entry to be stored first and Local second, with no
        // third entry.
        ReplayProDatabase[] registered = ProfilePreferences.getRegisteredDatabases();
        assertEquals(2, registered.length);
        assertTrue(registered[0] instanceof MSSqlDatabase);
        assertEquals("Local", registered[1].getAlias());
        assertEquals(2, (int) onEdt(() -> table.getRowCount()));

        // On Close, the main window's label must name the new alias with the seeded record count.
        click(dialog, "Close");
        await(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && find(w, JLabel.class, "Connected to SQLS2 (1 records)") != null)
                    return w;
            return null;
        });
    }

    /** Fills the details panel of the option pane that shows and answers Yes. */
    private static void fillDetails(String type, String host, String port, String name, String alias) throws Exception {
        // The option pane is found through its alias field, matched by the component name
        // "aliasTxt" in any showing window; the other fields are then looked up within that pane.
        final JTextField aliasField = await(() -> {
            for (Window w : Window.getWindows()) {
                JTextField field = w.isShowing() ? find(w, JTextField.class, "aliasTxt") : null;
                if (field != null)
                    return field;
            }
            return null;
        });
        final Window pane = SwingUtilities.getWindowAncestor(aliasField);
        onEdt(() -> {
            if (type != null)
                find(pane, JComboBox.class, null).setSelectedItem(type);
            find(pane, JTextField.class, "locationTxt").setText(host);
            find(pane, JTextField.class, "portTxt").setText(port);
            find(pane, JTextField.class, "nameTxt").setText(name);
            aliasField.setText(alias);
            return null;
        });
        click(pane, "Yes");
    }

    /** Clicks the button later on the event thread, as a click that may open a modal dialog. */
    private static void click(Container root, String text) throws Exception {
        // The button is looked up on the event thread, but doClick is queued rather than run
        // inside onEdt. A modal dialog the click opens would otherwise block the event thread
        // before onEdt could return.
        final AbstractButton button = onEdt(() -> find(root, AbstractButton.class, text));
        SwingUtilities.invokeLater(button::doClick);
    }

    /**
     * The first showing component of the type under root; a text field by its name, a label or
     * button by its text.
     */
    private static <T extends Component> T find(Container root, Class<T> type, String text) {
        // A text field is matched by its component name, a label or button by its text, and
        // anything else only when text is null. Comparison is exact. The first match in child
        // order wins, and deeper components are searched before later siblings.
        for (Component c : root.getComponents()) {
            String label = c instanceof JTextField ? c.getName() : c instanceof JLabel ? ((JLabel) c).getText()
                : c instanceof AbstractButton ? ((AbstractButton) c).getText() : null;
            if (type.isInstance(c) && c.isShowing() && (text == null || text.equals(label)))
                return type.cast(c);
            if (c instanceof Container) {
                T found = find((Container) c, type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
