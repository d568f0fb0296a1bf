/*
 * A Swing dialog that lists the registered database connections and lets the user add, edit,
 * remove them or mark one as the home connection. Its shared state is jListWithConnections, a
 * Glazed Lists event list that is filled from ProfilePreferences and handed to the table model.
 * Each editing action reads the selected row through the model, changes the list or its elements,
 * and then writes the whole list back to ProfilePreferences. The actions are found by name in the
 * application framework's action map for this dialog and are offered both as buttons and in a
 * right-click menu. The nested table renders the Home column as yes/no text and tints the home
 * connection's row.
 */
package dalvalin.replaypro;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;

import dalvalin.common.Context;
import dalvalin.common.ResourceReader;
import dalvalin.common.utils.SwingUtils;
import dalvalin.profile.ProfilePreferences;
import dalvalin.profile.db.EmbeddedDatabase;
import dalvalin.profile.db.ReplayProDatabase;
import dalvalin.swing.EscapeDialog;

import org.apache.log4j.Logger;
import org.jdesktop.application.ApplicationActionMap;

public class ConnectionsConfigDialog
   extends EscapeDialog
{
    private static final Logger log =
               Logger.getLogger(ConnectionsConfigDialog.class);

    public static final String ACTION_REFRESH =
        "diag.connections.refresh";

    public static final String ACTION_ADD_CONNECTION =
        "diag.connections.add-connection";

    public static final String ACTION_EDIT_CONNECTION =
        "diag.connections.edit-connection";

    public static final String ACTION_SET_HOME_CONNECTION =
        "diag.connections.set-home-connection";

    public static final String ACTION_REMOVE_CONNECTION =
        "diag.connections.remove-connection";

    public static final String ACTION_CLOSE =
        "diag.connections.close";


    /**
     * Supplies the main frame, localized strings and icons, the framework action map and message
     * dialogs.
     */
    private final Context context;

    private JTable jTableWithConnections;

    /**
     * Rows of the table, in table order; the arrays saved through ProfilePreferences are built
     * from this list, so they follow its order.
     */
    private BasicEventList<ReplayProDatabase> jListWithConnections;

    /**
     * Lays out the table in the center, the action buttons on the east and a warning label at the
     * bottom; context must already provide the main frame and resource reader, since super() uses
     * them.
     */
    public ConnectionsConfigDialog(Context context)
    {
        super(context.getMainFrame(), context.getResReader().getString("diag.connections.title"));
        this.context = context;
        ResourceReader resReader = context.getResReader();

        getContentPane().setLayout(new BorderLayout());

        // Populate the list with configured database connections.
        jListWithConnections = new BasicEventList<ReplayProDatabase>(10);
        ReplayProDatabase[] dbs = ProfilePreferences.getRegisteredDatabases();
        for (ReplayProDatabase db : dbs)
            jListWithConnections.add(db);

        String[] columns = new String[] {resReader.getString("diag.connections.table.column-alias"),
                                         resReader.getString("diag.connections.table.column-home"),
                                         resReader.getString("diag.connections.table.column-type")};
        jTableWithConnections = new DatabaseTable(jListWithConnections, columns);
        jTableWithConnections.addMouseListener(new PopupListener());

        JScrollPane scroller = new JScrollPane(jTableWithConnections);
        // No horizontal scrolling, so the table's auto-resize mode makes the columns share the
        // visible width.
        scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        getContentPane().add(scroller, BorderLayout.CENTER);

        // The array order sets the button order; ACTION_REFRESH is not given a button.
        Action[] actions = new Action[5];
        // getActionMap(this) binds the names to this instance's @Action methods, so the buttons
        // call addConnection(), editConnection() and so on on this dialog.
        ApplicationActionMap actionMap = context.getSAFContext().getActionMap(this);
        actions[0] = actionMap.get(ACTION_ADD_CONNECTION);
        actions[1] = actionMap.get(ACTION_EDIT_CONNECTION);
        actions[2] = actionMap.get(ACTION_REMOVE_CONNECTION);
        actions[3] = actionMap.get(ACTION_SET_HOME_CONNECTION);
        actions[4] = actionMap.get(ACTION_CLOSE);

        getContentPane().add(new ButtonActionsPanel(actions), BorderLayout.EAST);

        JLabel warning = new JLabel(context.getResReader().getString("diag.connections.warningLabel.text"));
        getContentPane().add(warning, BorderLayout.SOUTH);

        // setSize after pack replaces the packed size with the fixed SwingUtils._640x480 size.
        pack();
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setSize(SwingUtils._640x480);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    }

    /**
     * Bound to ACTION_CLOSE, so the Close button reaches EscapeDialog's close through this method.
     */
    @Override
    @org.jdesktop.application.Action(name = ACTION_CLOSE)
    public void close()
    {
        log.debug("close");
        super.close();
    }

    /**
     * Asks for a new connection in a modal yes/no dialog and, when one is configured, appends it
     * and saves the list at once.
     */
    @org.jdesktop.application.Action(name = ACTION_ADD_CONNECTION)
    public void addConnection()
    {
        log.debug("addConnection");

        DatabaseConnectionDetailsPanel details = new DatabaseConnectionDetailsPanel(context);

        int result = JOptionPane.showConfirmDialog(this, details,
                                                   context.getResReader().getString("diag.connections.newconnection.title"),
                                                   JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE,
                                                   context.getResReader().getIcon("diag.connections.newconnection.icon"));
        // Any answer other than yes, including closing the dialog with the window button, leaves
        // the list and preferences unchanged.
        if (result != JOptionPane.YES_OPTION)
        {
            return;
        }

        // A null result shows a warning and stores nothing.
        ReplayProDatabase newConnection = details.getConfiguredDatabaseConnection();
        if (newConnection == null)
        {
            context.showMessageDialog(this, "diag.connections.newconnection.warning-title",
                                            "diag.connections.newconnection.warning-msg",
                                            "diag.connections.newconnection.warning-icon");
        }
        else // Add new connection to the list of registered connections.
        {
            // Appended at the end with no check for an equal entry already in the list.
            jListWithConnections.add(newConnection);
            // Insert updated connections list in preferences.
            ProfilePreferences.setRegisteredDatabases(jListWithConnections.toArray(new ReplayProDatabase[jListWithConnections.size()]));
        }
    }

    @org.jdesktop.application.Action(name = ACTION_EDIT_CONNECTION)
    public void editConnection()
    {
        log.debug("editConnection");

        // getSelectedRow returns -1 when nothing is selected; the upper bound keeps the index
        // inside the list before it is used on the model.
        int selectedRow = jTableWithConnections.getSelectedRow();
        if (selectedRow < 0 || selectedRow >= jListWithConnections.size())
        {
            return;
        }

        DatabaseTableModel model = (DatabaseTableModel) jTableWithConnections.getModel();
        // The view row is used directly as the model index.
        ReplayProDatabase database = model.getElementAt(selectedRow);

        // The embedded database cannot be edited.
        if (database instanceof EmbeddedDatabase)
        {
            context.showMessageDialog(this, "diag.connections.edit-embedded.warning-title",
                                            "diag.connections.edit-embedded.warning-msg",
                                            "diag.connections.edit-embedded.warning-icon");
            return;
        }
        
        // Opens the same panel as addConnection, filled with the selected connection.
        DatabaseConnectionDetailsPanel details = new DatabaseConnectionDetailsPanel(context, database);

        int result = JOptionPane.showConfirmDialog(this, details,
                                                   context.getResReader().getString("diag.connections.edit-connection.title"),
                                                   JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE,
                                                   context.getResReader().getIcon("diag.connections.newconnection.icon"));
        if (result != JOptionPane.YES_OPTION)
        {
            return;
        }

        ReplayProDatabase editedDatabase = details.getConfiguredDatabaseConnection();
        // Unlike addConnection, a null result here is dropped without a warning.
        if (editedDatabase == null)
        {
            return;
        }

        // The edited entry is removed and a new one appended, so it moves to the end of the table.
        // If the panel changed the original in place, this still saves it. The copy keeps the home
        // flag, so an edited home connection is saved as the home entry, not as an extra one.
        editedDatabase.setHomeConnection(database.isHomeConnection());
        // Example: with rows [A, B(home), C], editing B leaves [A, C, B'] with B' still marked
        // home.
        jListWithConnections.remove(database);

        jListWithConnections.add(editedDatabase);

        // Update connection list in preferences.
        ProfilePreferences.setRegisteredDatabases(jListWithConnections.toArray(new ReplayProDatabase[jListWithConnections.size()]));
    }

    @org.jdesktop.application.Action(name = ACTION_SET_HOME_CONNECTION)
    public void setHomeConnection()
    {
        log.debug("setHomeConnection");

        // Same selection guard as editConnection.
        int selectedRow = jTableWithConnections.getSelectedRow();
        if (selectedRow < 0 || selectedRow >= jListWithConnections.size())
        {
            return;
        }

        DatabaseTableModel model = (DatabaseTableModel) jTableWithConnections.getModel();
        ReplayProDatabase newHomeConnection = model.getElementAt(selectedRow);

        // Reset old home connection, if any exist.
        for (ReplayProDatabase connection : jListWithConnections)
        {
            connection.setHomeConnection(false);
        }
        // Assign the new home connection.
        newHomeConnection.setHomeConnection(true);

        // Save the list of available database connections.
        ProfilePreferences.setRegisteredDatabases(jListWithConnections.toArray(new ReplayProDatabase[jListWithConnections.size()]));

        // Only flags inside the elements changed, not the list itself, so the table is told
        // explicitly to repaint the Home column and row tints.
        model.fireTableDataChanged();
    }

    @org.jdesktop.application.Action(name = ACTION_REMOVE_CONNECTION)
    public void removeConnection()
    {
        log.debug("removeConnection");

        int selectedRow = jTableWithConnections.getSelectedRow();
        if (selectedRow < 0 || selectedRow >= jListWithConnections.size())
        {
            return;
        }

        DatabaseTableModel model = (DatabaseTableModel) jTableWithConnections.getModel();
        ReplayProDatabase database = model.getElementAt(selectedRow);

        // The null check skips the whole removal, including the save.
        if (database != null)
        {
            if (database.isHomeConnection()) // The home connection cannot be removed.
            {
                // Show a warning message.
                context.showMessageDialog(this, "diag.connections.remove.warning-title",
                                                "diag.connections.remove.warning-msg",
                                                "diag.connections.remove.warning-icon");
                return;
            }
            
            // Removal is by element, so the first entry equal to the selected one is taken out.
            jListWithConnections.remove(database);

            // Update connections list in preferences.
            ProfilePreferences.setRegisteredDatabases(jListWithConnections.toArray(new ReplayProDatabase[jListWithConnections.size()]));

            model.fireTableDataChanged();
        }

    }

    @org.jdesktop.application.Action(name = ACTION_REFRESH)
    public void refresh()
    {
    }   
    
    /**
     * Opens the connection menu on a right-click, or whatever the platform uses as its popup
     * gesture.
     */
    private class PopupListener extends MouseAdapter
    {
        @Override
        public void mousePressed(MouseEvent event)
        {
           // Both press and release are checked because platforms report the popup trigger on one
           // or the other.
           showPopup(event);
        }

        @Override
        public void mouseReleased(MouseEvent event)
        {
           showPopup(event);
        }

        private void showPopup(MouseEvent e)
        {
           if (e.isPopupTrigger())
           {
               JPopupMenu popup = buildPopupMenu();
               // The menu is placed at the click point, in the table's coordinates.
               popup.show(jTableWithConnections, e.getX(), e.getY());
           }
        }
     }

    /**
     * Builds a new menu on each popup from the same action map the buttons use, so the menu items
     * run the same action methods as the buttons.
     */
    private JPopupMenu buildPopupMenu()
    {
        ActionMap actions = context.getSAFContext().getActionMap(this);

        JPopupMenu popup = new JPopupMenu();
        popup.add(actions.get(ACTION_ADD_CONNECTION));
        popup.add(actions.get(ACTION_EDIT_CONNECTION));
        popup.addSeparator();
        popup.add(actions.get(ACTION_SET_HOME_CONNECTION));
        popup.addSeparator();
        popup.add(actions.get(ACTION_REMOVE_CONNECTION));

        return popup;
    }

    /**
     * Single-selection table over the connection list, with yes/no text for the Home column and a
     * tinted home row.
     */
    class DatabaseTable
        extends JTable
    {
        /**
         * Alpha 25 of 255 makes this a faint green tint over the table's background.
         */
        private final Color HOME_DATABASE_BACKGROUND = new Color(34, 139, 34, 25);

        public DatabaseTable(EventList<ReplayProDatabase> dbs, String[] columns)
        {
            // The model is set before the columns are counted further down, which depends on it.
            setModel(new DatabaseTableModel(dbs, new DatabaseTableFormat(columns)));
            setOpaque(false);
            setShowVerticalLines(false);
            setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
            // Single selection lets every action treat getSelectedRow as the one connection to act
            // on.
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // Set custom default renderer for boolean value columns.
            setDefaultRenderer(Boolean.class, new DefaultTableCellRenderer()
            {
                @Override
                public Component getTableCellRendererComponent(JTable table, Object value,
                        boolean isSelected, boolean hasFocus, int row, int column)
                {
                    JLabel label = (JLabel) super.getTableCellRendererComponent(table, value,
                            isSelected, hasFocus, row, column);

                    label.setHorizontalTextPosition(CENTER);
                    // Unboxing requires a non-null Boolean; a null value would throw a
                    // NullPointerException here.
                    Boolean b = (Boolean) value;
                    if (b) // Set text based on models boolean value.
                    {
                        label.setText(context.getResReader().getString("generic.yes"));
                    }
                    else
                    {
                        label.setText(context.getResReader().getString("generic.no"));
                    }
                    return label;
                }
            });

            // A renderer set on each column takes precedence over the Boolean default renderer set
            // above, so CellRenderer gives the Home column the same yes/no text. Columns are
            // counted here, so the model must already be set.
            CellRenderer renderer = new CellRenderer();
            // One shared renderer instance serves every column.
            for (int i = 0; i < getColumnCount(); ++i)
            {
                getColumnModel().getColumn(i).setCellRenderer(renderer);
            }
        }

        /**
         * Renders table cells, highlighting the row of the home connection.
         */
        private class CellRenderer
            extends DefaultTableCellRenderer
        {
            @Override
            public Component getTableCellRendererComponent(JTable table,
                                                           Object value,
                                                           boolean isSelected,
                                                           boolean hasFocus,
                                                           int row,
                                                           int column)
            {
                JLabel label = (JLabel) super.getTableCellRendererComponent(table,
                                                                            value,
                                                                            isSelected,
                                                                            hasFocus,
                                                                            row,
                                                                            column);
                if (value instanceof Boolean) // the Home column, as the Boolean renderer above
                {
                    label.setText(context.getResReader().getString((Boolean) value ? "generic.yes" : "generic.no"));
                }
                
                // The row's connection is read from the model so the tint follows the home flag,
                // whatever the column.
                ReplayProDatabase db = ((DatabaseTableModel) DatabaseTable.this.getModel()).getElementAt(row);
                // Highlight the home connection unless its row is selected.
                if (db.isHomeConnection())
                {
                    if (isSelected)
                    {
                        label.setBackground(DatabaseTable.this.getSelectionBackground());
                    }
                    else
                    {
                        label.setBackground(HOME_DATABASE_BACKGROUND);
                    }
                }
                else // Other rows use the table's colors.
                {
                    if (isSelected)
                    {
                        label.setBackground(DatabaseTable.this.getSelectionBackground());
                    }
                    else
                    {
                        // DefaultTableCellRenderer keeps a background passed to setBackground as
                        // its unselected color for later cells, so each branch sets it again;
                        // without this, the home tint would carry over to the rows rendered after
                        // it.
                        label.setBackground(DatabaseTable.this.getBackground());
                    }
                }

                return label;
            }
        }
    }
}
