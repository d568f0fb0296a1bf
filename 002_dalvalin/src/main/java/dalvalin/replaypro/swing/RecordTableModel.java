package dalvalin.replaypro.swing;

import ca.odell.glazedlists.EventList;

import dalvalin.profile.bean.Record;

/**
 * The library's record table model with the columns of this package's RecordTableFormat, which
 * has the same first columns.
 */
public class RecordTableModel extends dalvalin.profile.bean.swing.RecordTableModel {

    /**
     * The list and this package's format are handed unchanged to the library's model.
     */
    public RecordTableModel(EventList<Record> source, RecordTableFormat tableFormat) {
        super(source, tableFormat);
    }
}
