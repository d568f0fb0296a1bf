/*
 * Maps each record to table columns by fixed index: device, record number, operation, timestamp,
 * breaker, type and substation. Header names come from the caller or, when the caller passes null,
 * from this class's resource map.
 */
package dalvalin.replaypro.swing;

import ca.odell.glazedlists.gui.TableFormat;

import dalvalin.profile.bean.Record;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

public class RecordTableFormat implements TableFormat<Record> {

    private String[] columns;

    /**
     * Looked up once when the class loads, so the application instance must already exist by then.
     */
    protected final static ResourceMap resource = Application.getInstance().getContext().getResourceMap(RecordTableFormat.class);

    public RecordTableFormat(String[] columns) {
        if (columns == null) {
            // The default headers are seven resource strings in the same order as getColumnValue;
            // a missing TestColumn entry falls back to T.
            this.columns = new String[]{
                resource.getString("DeviceColumn"),
                resource.getString("RecordColumn"),
                resource.getString("TestColumn", "T"),
                resource.getString("DateColumn"),
                resource.getString("BreakerIdColumn"),
                resource.getString("BreakerTypeColumn"),
                resource.getString("SubstationColumn")
            };
        } else {
            // The caller's array is stored as given, and its length sets the column count.
            this.columns = columns;
        }
    }

    @Override
    public int getColumnCount() {
        return columns.length;
    }

    @Override
    public String getColumnName(int index) {
        return columns[index];
    }

    @Override
    public Object getColumnValue(Record rec, int index) {
        switch (index) {
            case 0: return rec.getDevice();
            case 1: return rec.getRecordNumber();
            case 2: return rec.getOperation();
            case 3: return rec.getTimestamp();
            case 4: return rec.getBreaker();
            case 5: return rec.getType();
            case 6: return rec.getSubstation();
            default: throw new IllegalArgumentException("Column index out of range: " + index);
        }
    }
}
