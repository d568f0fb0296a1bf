/*
 * Declares the action keys and the two methods of a search controller: getActionMap, which returns
 * an ActionMap, and startManually, which takes an action name with an ActionEvent.
 */
package dalvalin.replaypro.search.reset;

import java.awt.event.ActionEvent;

import javax.swing.ActionMap;

public interface Controller {
	/**
	 * Every value starts with "search.", and most pot actions sit under "search.pot.".
	 */
	public static final String ACTION_INIT = "search.init";
	public static final String ACTION_SEARCH = "search.search-with-constraints";
	public static final String ACTION_RESET_SEARCH = "search.reset-search-with-constraints";
	public static final String ACTION_ADD_SELECTION_TO_POT = "search.add-selected-records-to-pot"; 
	public static final String ACTION_ADD_ALL_TO_POT = "search.add-all-records-to-pot";
	public static final String ACTION_POT_REMOVE_SELECTED = "search.pot.remove-selected";
	public static final String ACTION_POT_REMOVE_ALL = "search.pot.remove-all";
	public static final String ACTION_POT_DELETE_SELECTED = "search.pot.delete-selected";
	public static final String ACTION_POT_EXPORT_SELECTED = "search.pot.export-selected";
	//<SAVE-MULTIPLE_RECORDS>
	public static final String ACTION_POT_MULTIEXPORT_SELECTED = "search.pot.multiexport-selected";
	//</SAVE-MULTIPLE_RECORDS>
	public static final String ACTION_POT_EDIT_SELECTED = "search.pot.edit-selected";
	/**
	 * These two keys join "pot" with a hyphen, so a lookup by the "search.pot." prefix does not
	 * match them.
	 */
	public static final String ACTION_POT_COMPARE_SELECTED = "search.pot-compare-selected";
	public static final String ACTION_POT_GRAPH_SELECTED = "search.pot-graph-selected";
	//<SHOW_RECORD_DIFF>
	public static final String ACTION_EDIT_PROPERTY_VALUE = "search.diag.edit-property-value";
	//</SHOW_RECORD_DIFF>
	public static final String ACTION_QUIT = "search.quit";

	@SuppressWarnings("serial")
	public abstract ActionMap getActionMap();

	/**
	 * Pairs an action name with an ActionEvent supplied by the caller, so callers can name the
	 * same actions listed above.
	 */
	public abstract void startManually(String actionName, ActionEvent e);

}
