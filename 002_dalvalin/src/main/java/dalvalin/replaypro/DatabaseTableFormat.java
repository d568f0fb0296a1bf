package dalvalin.replaypro;

import ca.odell.glazedlists.gui.TableFormat;

import dalvalin.profile.db.ReplayProDatabase;

/**
 * Maps each database to one table row: column 0 is the alias, 1 the home-connection flag, 2 the
 * host description (its type). The names array must hold at least three entries in that order.
 */
class DatabaseTableFormat implements TableFormat<ReplayProDatabase>{

	private final String[] columns;

	DatabaseTableFormat( String[] columns){
		this.columns = columns;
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
	public Object getColumnValue(ReplayProDatabase obj, int index) {
		// Any index other than 0, 1 or 2 throws, so the column count must never exceed three.
		switch(index){
		case 0:
			return obj.getAlias();
		case 1:
			return obj.isHomeConnection();
		case 2:
			return obj.getHostDescription();
		default:
			throw new IllegalArgumentException("Column index out of range: " + index);
		}
	}

}
