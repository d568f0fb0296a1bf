/*
 * Maps Record objects to Glazed Lists table rows. The column names come from the array passed in,
 * and each column index selects one Record getter for the cell value.
 */
package dalvalin.profile.bean.swing;

import ca.odell.glazedlists.gui.TableFormat;

import dalvalin.profile.bean.Record;

public class RecordTableFormat implements TableFormat<Record> {
    /**
     * The column count is this array's length, while getColumnValue handles only indices 0 to 7,
     * so any extra columns throw.
     */
    private final String[] columns;

    public RecordTableFormat(String[] columns) {
        this.columns = columns;
    }

    public int getColumnCount() {
        return columns.length;
    }

    public String getColumnName(int column) {
        return columns[column];
    }

    public Object getColumnValue(Record record, int column) {
        switch (column) {
            case 0:
                return record.getDevice();
            case 1:
                return record.getRecordNumber();
            case 2:
                return record.getOperation();
            case 3:
                return record.getTimestamp();
            case 4:
                return record.getBreaker();
            case 5:
                return record.getType();
            case 6:
                return record.getCircuit();
            case 7:
                return record.getSubstation();
            default:
                // An index outside 0 to 7 throws rather than giving an empty cell.
                throw new IllegalArgumentException("column=" + column);
        }
    }
}
