/*
 * Declares the graph window's action names, which ControllerImpl binds to its @Action methods. It
 * also offers a way to fire any of those actions by name and to reach the action map they live in.
 */
package dalvalin.replaypro.graph;

import java.awt.event.ActionEvent;

import javax.swing.ActionMap;

public interface Controller {

	public final static String ACTION_INIT = "graph.init";
	public final static String ACTION_QUIT = "graph.quit";
	public final static String ACTION_SAVE_AS = "graph.save-as";
	public final static String ACTION_PRINT = "graph.print";
	public final static String ACTION_EDIT_SELECTED = "graph.edit-selected";
	public final static String ACTION_SHOW_AC_SELECTED = "graph.show-ac-selected";
	public final static String ACTION_SHOW_COMPARE_DIALOG = "graph.show-compare-dialog";
	public final static String ACTION_TOGGLE_MAIN_CONTACT_PLOT = "graph.toggle-mconplot";
	public final static String ACTION_TOGGLE_CURRENT_VISIBILITY = "graph.toggle-current";
	public final static String ACTION_TOGGLE_VOLTAGE_VISIBILITY = "graph.toggle-voltage";
	public final static String ACTION_RANGE_ZOOM_IN = "graph.range.zoom-in";
	public final static String ACTION_RANGE_ZOOM_OUT = "graph.range.zoom-out";
	public final static String ACTION_RANGE_ZOOM_RESET = "graph.range.zoom-reset";
	public final static String ACTION_DOMAIN_ZOOM_IN = "graph.domain.zoom-in";
	public final static String ACTION_DOMAIN_ZOOM_OUT = "graph.domain.zoom-out";
	public final static String ACTION_DOMAIN_ZOOM_RESET = "graph.domain.zoom-reset";
	public final static String ACTION_ADVANCE_PRIMARY_MARKER = "graph.primary-marker.advance";
	public final static String ACTION_ADVANCE_SECONDARY_MARKER = "graph.secondary-marker.advance";
	public final static String ACTION_STEPBACK_PRIMARY_MARKER = "graph.primary-marker.stepback";
	public final static String ACTION_STEPBACK_SECONDARY_MARKER = "graph.secondary-marker.stepback";

	
	/**
	 * These synthetic actions expect a SeriesKey as the event source instead of a button.
	 * ControllerImpl reads the event id as a visibility flag or as a Phase ordinal, depending on
	 * the action.
	 */
	public final static String SYNTH_ACTION_SERIES_SELECTED = "graph.synth-series-selected";
	public final static String SYNTH_ACTION_SERIES_VISIBILITY_TOGGLE = "graph.synth-series-visibility-toggle";
	public final static String SYNTH_ACTION_SERIES_PHASE_SELECTED = "graph.synth-record-phase-selected";

	/**
	 * Looks the name up in the action map and invokes that action with the given event, so code
	 * outside a button can raise the synthetic actions.
	 */
	public void startManually(final String action, final ActionEvent event);

	public ActionMap getActionMap();
}
