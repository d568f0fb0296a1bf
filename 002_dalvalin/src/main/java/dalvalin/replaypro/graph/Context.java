package dalvalin.replaypro.graph;

import java.awt.Color;
import java.util.List;

import dalvalin.profile.bean.Phase;
import dalvalin.profile.bean.Record;

/**
 * Graph-wide context that maps records and phases to display colours.
 */
public interface Context extends dalvalin.common.Context {

	/**
	 * Assigns colors to the given records
	 */
	public void register(final List<Record> records);

	/**
	 * Get Color for selected Record
	 */
	public Color getColorFor(final Record record);

	/**
	 * Get Color for selected Phase
	 */
	public Color getColorFor(final Phase phase);

}
