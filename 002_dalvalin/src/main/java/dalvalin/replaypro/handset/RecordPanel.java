/*
 * Shows the handset's records in a scrollable table backed by a shared event list. It tells
 * callers which records an action should apply to: either the table's selected rows or the whole
 * list. Column widths persist across sessions as a byte array in Preferences. saveSession packs
 * each width into two bytes, and restoreSession, run from the constructor after the table exists,
 * unpacks them.
 */
package dalvalin.replaypro.handset;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;

import java.awt.BorderLayout;
import java.util.prefs.Preferences;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import dalvalin.profile.bean.Record;
import dalvalin.replaypro.SessionState;
import dalvalin.replaypro.swing.RecordTable;
import dalvalin.replaypro.swing.RecordTableFormat;
import dalvalin.replaypro.swing.RecordTableModel;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXPanel;

public class RecordPanel extends JXPanel implements SessionState {

    private final static Logger logger = Logger.getLogger(RecordPanel.class);
    private EventList<Record> recordList;
    private JTable recordTable;

    public RecordPanel() {
        // Without preferences no widths are restored; the table starts on an empty list with
        // initial capacity 10.
        this(null, new BasicEventList<Record>(10));
    }

    public RecordPanel(Preferences prefs, EventList<Record> sourceList) {
        recordList = sourceList;
        // init must come first, because restoreSession needs recordTable's column model.
        init();
        if (prefs != null) {
            restoreSession(prefs);
        }
    }

    private void init() {
        recordTable = new RecordTable(recordList, new RecordTableFormat(null));
        JScrollPane recordListScroller = new JScrollPane(recordTable);
        recordListScroller.getViewport().setOpaque(false);
        recordListScroller.setOpaque(false);

        setLayout(new BorderLayout());
        add(recordListScroller, BorderLayout.CENTER);
    }

    private Record[] getSelectedRecords() {
        // Each selected row index is passed straight to the model, which returns the record for
        // it; an empty selection yields an empty array.
        int[] rows = recordTable.getSelectedRows();
        Record[] recs = new Record[rows.length];
        RecordTableModel model = (RecordTableModel) recordTable.getModel();
        for (int i = 0; i < rows.length; i++) {
            recs[i] = model.getElementAt(rows[i]);
        }
        return recs;
    }

    public Record[] getActionRecords(RecordDownloadOption option) {
        switch (option) {
        case SELECTED:
            return getSelectedRecords();

        case NOT_IN_DATABASE:
        // NOT_IN_DATABASE gets the full list as well; this method does no database filtering.
        case ALL:
        default:
            return recordList.toArray(new Record[recordList.size()]);
        }
    }

    public void addListSelectionListener(ListSelectionListener l) {
        recordTable.getSelectionModel().addListSelectionListener(l);
    }

    /**
     * Restores column widths from preferences.
     *
     * @param storage preferencess store
     */
    private void restoreSession(Preferences storage) {
        byte[] columnWidths = storage.getByteArray(getClass() + ".columnwidths", null);
        if (columnWidths != null) {
            TableColumnModel model = recordTable.getColumnModel();
            // Two bytes a column: a stored array shorter than that is ignored entirely. Extra
            // stored entries are ignored.
            if (columnWidths.length < 2 * model.getColumnCount()) {
                logger.warn("Stored values count dont match column count.");
                return;
            }
            for (int i = 0; i < model.getColumnCount(); i++) {
                // Example: bytes 0x01 and 0x2C give (1 << 8) | 44 = 300. Masking the low byte
                // stops its sign from spreading, and the stored -1 (0xFF, 0xFF) decodes back to
                // -1.
                int width = (columnWidths[2 * i] << 8) | (columnWidths[2 * i + 1] & 0xff);
                // Non-positive entries mark non-resizable columns, and are skipped.
                if (width > 0) {
                    model.getColumn(i).setPreferredWidth(width);
                }
            }
        }
    }

    /**
     * Stores column width values in preferences.
     *
     * @param storage store
     */
    public void saveSession(Preferences storage) {
        TableColumnModel columnModel = recordTable.getColumnModel();
        byte[] columns = new byte[2 * columnModel.getColumnCount()];
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            TableColumn column = columnModel.getColumn(i);
            // Each width takes two bytes, high byte first. Non-resizable columns are stored as -1.
            int width = column.getResizable() ? column.getWidth() : -1;
            columns[2 * i] = (byte) (width >> 8);
            // The cast keeps the low 8 bits, so 300 is written as 0x01 then 0x2C.
            columns[2 * i + 1] = (byte) width;
        }
        storage.putByteArray(getClass() + ".columnwidths", columns);
    }

    public Record getSelectedRecord() {
        RecordTableModel model = (RecordTableModel) recordTable.getModel();
        // getSelectedRow returns the first selected row, so with several rows selected only that
        // record is returned.
        int selection = recordTable.getSelectedRow();
        if (selection == -1) {
            return null;
        }
        return model.getElementAt(selection);
    }
}
