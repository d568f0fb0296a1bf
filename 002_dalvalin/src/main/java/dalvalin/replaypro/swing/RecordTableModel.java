package dalvalin.replaypro.swing;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.swing.GlazedListsSwing;

import dalvalin.profile.bean.Record;

/**
 * The library's record table model with the columns of this package's RecordTableFormat, which
 * has the same first columns. The handset adds records from its task thread, so the model reads
 * the list through a proxy that passes its changes on to the event dispatch thread.
 */
public class RecordTableModel extends dalvalin.profile.bean.swing.RecordTableModel {

    public RecordTableModel(EventList<Record> source, RecordTableFormat tableFormat) {
        super(GlazedListsSwing.swingThreadProxyList(source), tableFormat);
    }
}
