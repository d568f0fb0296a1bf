package dalvalin.replaypro;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.swing.DefaultEventTableModel;

import dalvalin.profile.db.ReplayProDatabase;

/**
 * Table model of the connections table: one row per database of the list, in list order, and
 * columns as the format gives them. Changes to the list show in the table.
 */
class DatabaseTableModel extends DefaultEventTableModel<ReplayProDatabase> {

	/**
	 * Glazed Lists' model listens to the list, so its changes reach the table.
	 */
	DatabaseTableModel(EventList<ReplayProDatabase> databases, DatabaseTableFormat tableFormat) {
		super(databases, tableFormat);
	}
}
