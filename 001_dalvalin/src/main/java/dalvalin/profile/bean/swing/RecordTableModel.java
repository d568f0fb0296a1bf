package dalvalin.profile.bean.swing;

import java.util.Date;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.gui.TableFormat;
import ca.odell.glazedlists.swing.DefaultEventTableModel;

import dalvalin.profile.bean.Device;
import dalvalin.profile.bean.Record;
import dalvalin.profile.bean.TestOperation;

/**
 * Table model over an event list of records, with the columns of RecordTableFormat. It reports
 * each column's value class, so the table's default renderers for Device, Integer (record
 * number), TestOperation and Date apply. The list must be changed on the event dispatch thread.
 */
public class RecordTableModel extends DefaultEventTableModel<Record> {

    public RecordTableModel(EventList<Record> source, TableFormat<? super Record> tableFormat) {
        super(source, tableFormat);
    }

    /**
     * Follows the column order of RecordTableFormat.getColumnValue; the text columns report
     * String.
     */
    @Override
    public Class<?> getColumnClass(int column) {
        // A change of the column order in RecordTableFormat must be made here too, or a renderer
        // gets a value of another class.
        switch (column) {
            case 0:
                return Device.class;
            case 1:
                return Integer.class;
            case 2:
                return TestOperation.class;
            case 3:
                return Date.class;
            default:
                // Columns 4 and up.
                return String.class;
        }
    }
}
