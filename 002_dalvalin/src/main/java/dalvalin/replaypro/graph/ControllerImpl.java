/*
 * Handles the graph window's actions: series selection, visibility and phase, marker steps and
 * zooming are passed to the UserInterface, while init, edit and print return background tasks for
 * the framework to run. The shared state is the loaded record list and the one selected record.
 * The init success handler fills both and decides which record-dependent actions are enabled, and
 * the edit and AC-viewer actions refuse to run without a selection. Database work happens only
 * inside the two inner task classes.
 */
package dalvalin.replaypro.graph;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.ActionMap;

import dalvalin.WApplication;
import dalvalin.common.BlockingDialogInputBlocker;
import dalvalin.common.RTask;
import dalvalin.profile.bean.Phase;
import dalvalin.profile.bean.Record;
import dalvalin.profile.db.DatabaseAction;
import dalvalin.profile.db.DatabaseGateway;
import dalvalin.profile.db.dao.RecordDAO;
import dalvalin.replaypro.AmendRecordDialog;
import dalvalin.replaypro.search.reset.RecordComparison;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.jdesktop.application.Action;
import org.jdesktop.application.Task;
import org.jdesktop.application.TaskEvent;
import org.jdesktop.application.TaskListener;

public class ControllerImpl implements Controller {

	private final static Logger logger = Logger.getLogger(ControllerImpl.class);
	private final Context context;
	private final UserInterface ui;
	private final ActionMap actionMap;
	private List<Record> allRecords;
	private Record selectedRecord;

	public ControllerImpl(final Context ctx, final UserInterface ui) {
		context = ctx;
		this.ui = ui;
		// The framework builds this map from the @Action methods of this object, so each
		// annotation name must match a Controller constant for getActionMap().get to find it.
		actionMap = context.getSAFContext().getActionMap(this);
		context.getEventBus().register(this);
		// Both record-dependent actions stay disabled until a series is selected or init loads
		// exactly one record.
		getActionMap().get(Controller.ACTION_EDIT_SELECTED).setEnabled(false);
		getActionMap().get(Controller.ACTION_SHOW_AC_SELECTED).setEnabled(false);

	}

	@Action(name=SYNTH_ACTION_SERIES_SELECTED)
	public void onSeriesSelectionChange(final ActionEvent aev) {
		// Events from any other source are ignored; the key supplies both the record to select and
		// the phase to highlight.
		if (aev.getSource() instanceof SeriesKey) {
			SeriesKey key = (SeriesKey) aev.getSource();
			logger.debug("onSeriesSelectionChange: " + key.toString());
			selectedRecord = key.getRecord();
			ui.selectRecord(key.getRecord(), key.getPhase());
			getActionMap().get(Controller.ACTION_EDIT_SELECTED).setEnabled(true);
			getActionMap().get(Controller.ACTION_SHOW_AC_SELECTED).setEnabled(true);
		}
	}

	@Action(name=SYNTH_ACTION_SERIES_VISIBILITY_TOGGLE)
	public void onSeriesVisibilityToggle(final ActionEvent aev) {
		if (aev.getSource() instanceof SeriesKey) {
			SeriesKey key = (SeriesKey) aev.getSource();
			logger.debug("onSeriesVisibilityToggle: " + key.name());
			// The event id carries the new state: any positive id shows the series, while zero or
			// a negative id hides it.
			boolean visible = aev.getID() > 0;
			ui.setSeriesVisible(key, visible);
		}
	}

	@Action(name=SYNTH_ACTION_SERIES_PHASE_SELECTED)
	public void onSeriesPhaseSelected(final ActionEvent aev) {
		if (aev.getSource() instanceof SeriesKey) {
			SeriesKey key = (SeriesKey) aev.getSource();
			// The event id is taken as a Phase ordinal, so an id outside 0 to
			// Phase.values().length - 1 throws an index exception before the key is touched.
			Phase phase = Phase.values()[aev.getID()];
			logger.debug("onSeriesPhaseSelected. New phase: " + phase.name());
			key.setPhase(phase);
		}
	}

	@Action(name = ACTION_ADVANCE_PRIMARY_MARKER)
	public void advancePrimaryMarker() {
		logger.debug("advancePrimaryMarker");
		// The boolean picks the direction: true for the two advance actions and false for the two
		// step-back actions.
		ui.movePrimaryMarker(true);
	}

	@Action(name = ACTION_ADVANCE_SECONDARY_MARKER)
	public void advanceSecondaryMarker() {
		logger.debug("advanceSecondaryMarker");
		ui.moveSecondaryMarker(true);
	}

	@Action(name = ACTION_STEPBACK_PRIMARY_MARKER)
	public void stepBackPrimaryMarker() {
		logger.debug("stepBackPrimaryMarker");
		ui.movePrimaryMarker(false);
	}

	@Action(name = ACTION_STEPBACK_SECONDARY_MARKER)
	public void stepBackSecondaryMarker() {
		logger.debug("stepBackSecondaryMarker");
		ui.moveSecondaryMarker(false);
	}

	@Action(name=ACTION_DOMAIN_ZOOM_IN)
	public void doDomainZoomIn() {
		logger.debug("doRangeZoomIn");
		ui.zoomInDomain();
	}

	@Action(name=ACTION_DOMAIN_ZOOM_OUT)
	public void doDomainZoomOut() {
		logger.debug("doRangeZoomOut");
		ui.zoomOutDomain();
	}

	@Action(name=ACTION_DOMAIN_ZOOM_RESET)
	public void doDomainZoomReset() {
		logger.debug("doRangeZoomReset");
		ui.zoomResetDomain();
	}

	@Action(name=ACTION_RANGE_ZOOM_IN)
	public void doRangeZoomIn() {
		logger.debug("doRangeZoomIn");
		ui.zoomInRange();
	}

	@Action(name=ACTION_RANGE_ZOOM_OUT)
	public void doRangeZoomOut() {
		logger.debug("doRangeZoomOut");
		ui.zoomOutRange();
	}

	@Action(name=ACTION_RANGE_ZOOM_RESET)
	public void doRangeZoomReset() {
		logger.debug("doRangeZoomReset");
		ui.zoomResetRange();
	}

	@Action(name=ACTION_TOGGLE_CURRENT_VISIBILITY)
	public void toggleCurrentVisibility(final ActionEvent ev) {
		// The button's selected state after the click decides visibility, which keeps the toggle
		// and the curves in step; events from non-button sources do nothing.
		if (ev.getSource() instanceof AbstractButton) {
			AbstractButton toggle = (AbstractButton) ev.getSource();
			logger.debug("toggleCurrentVisiblity: " + toggle.isSelected());
			ui.setCurrentWaveformsVisibility(toggle.isSelected());
		}
	}

	@Action(name=ACTION_TOGGLE_VOLTAGE_VISIBILITY)
	public void toggleVoltageVisibility(final ActionEvent ev) {
		if (ev.getSource() instanceof AbstractButton) {
			AbstractButton toggle = (AbstractButton) ev.getSource();
			logger.debug("toggleVoltageVisibility: " + toggle.isSelected());
			ui.setVoltageWaveformsVisibility(toggle.isSelected());
		}
	}

	@Action(name=ACTION_TOGGLE_MAIN_CONTACT_PLOT)
	public void toggleMConPlot(final ActionEvent ev) {
		if (ev.getSource() instanceof AbstractButton) {
			AbstractButton toggle = (AbstractButton) ev.getSource();
			logger.debug("toggleMainContactPlot: " + toggle.isSelected());
			ui.setMainContactPlotVisible(toggle.isSelected());
		}
	}

	@Action(name=ACTION_SHOW_AC_SELECTED)
	public void showDisconsDialog() {
		// Without a selection a message dialog asks for one, and no viewer opens.
		if (selectedRecord == null) {
			context.showMessageDialog(context.getMainFrame(), "graph.popup.must-select-record.title", "graph.popup.must-select-record.msg");
			return;
		}
		RecordDisconsViewer viewer = new RecordDisconsViewer(context, selectedRecord);
		viewer.show();
		// After the viewer is shown, the same record is selected again with a null phase, as init
		// does for a single record.
		ui.selectRecord(selectedRecord, null);
	}

	@Action(name=ACTION_SHOW_COMPARE_DIALOG)
	public void showRecordCompareDialog() {
		logger.debug("showRecordCompareDialog");
		List<Record> selected = new RecordPicker(context, allRecords).show();
		// The picker's result decides the path: an empty list means nothing was chosen and returns
		// quietly, one record triggers a warning because a comparison needs at least two, and two
		// or more go to RecordComparison.
		if (selected.size() == 1) {
			context.showMessageDialog(context.getMainFrame(), "generic.not-enough-records-selected.title", "generic.not-enough-records-selected.msg", "generic.popup-warning.icon");
			return;
		}
		if (selected.size() == 0) {
			return;
		}
		RecordComparison comparison = new RecordComparison(context);
		comparison.compare(selected);
	}
	
	@Action(name = ACTION_EDIT_SELECTED)
	public RTask<Void, Void> editSelectedRecord() {
		if (selectedRecord == null) {
			context.showMessageDialog(context.getMainFrame(), "graph.popup.must-select-record.title", "graph.popup.must-select-record.msg");
			// A null return gives the framework no task to run.
			return null;
		}
		// The dialog is modal, so setVisible blocks until the user closes it, and
		// getChangedRecords then reflects the edits.
		AmendRecordDialog editor = new AmendRecordDialog(context, Collections.singletonList(selectedRecord));
		editor.pack();
		editor.setModal(true);
		editor.setVisible(true);
		Set<Record> updatedRecords = editor.getChangedRecords();
		// The returned task is run in the background by the framework; with an empty change set it
		// writes nothing and reselects nothing.
		return new UpdateRecordsTask(context, updatedRecords);
	}

	@Action(name = ACTION_SAVE_AS)
	public void save2PNG() {
		logger.debug("save2PNG");
		try {
			ui.save2PNG();
		} catch (IOException e) {
			// A write failure is shown in an error dialog instead of propagating out of the
			// action.
			context.showErrorDialog(context.getMainFrame(), e, null);
		}
	}

	@Action(name = ACTION_PRINT)
	public RTask<Void, Void> print() {
		logger.debug("print");
		// The print job receives the whole loaded list, not just the selection; before init
		// succeeds the list is still null.
		return ui.getPrintJob(allRecords);
	}

	@Action(name=ACTION_INIT)
	public RTask<List<Record>, Void> init() {
		logger.debug("init");
		// Each command-line argument must be a decimal record id; a non-numeric one makes
		// Long.parseLong throw before any task is created.
		String[] args = ((WApplication) context.getApplication()).getArgs();
		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < args.length; i++) {
			ids.add(Long.parseLong(args[i]));
		}
		InitTask task = new InitTask(context, ids);
		// This runs only when loading succeeds, so a failed load leaves the record list and the
		// selection as they were.
		task.addTaskListener(new TaskListener.Adapter<List<Record>, Void>() {
			@Override
			public void succeeded(TaskEvent<List<Record>> results) {
				allRecords = results.getValue();
				// Colors are registered before setRecords, so lookups for these records already
				// resolve when the UI is filled.
				context.register(allRecords);
				ui.setRecords(allRecords);
				// Exactly one loaded record is selected automatically; with several, the user must
				// pick a series first.
				if (allRecords.size() == 1) {
					selectedRecord = allRecords.get(0);
					ui.selectRecord(selectedRecord, null);
				} else {
					selectedRecord = null;
				}
				// Comparison needs at least two records, while the AC viewer and the editor need a
				// selected record.
				getActionMap().get(Controller.ACTION_SHOW_COMPARE_DIALOG).setEnabled(allRecords.size() > 1);
				getActionMap().get(Controller.ACTION_SHOW_AC_SELECTED).setEnabled(selectedRecord != null);
				getActionMap().get(Controller.ACTION_EDIT_SELECTED).setEnabled(selectedRecord != null);
			}
		});
		return task;
	}

	@Action(name = ACTION_QUIT)
	public void quit() {
		logger.debug("quit");
		allRecords = null;
		context.getApplication().exit();
	}

	@Override
	public void startManually(String action, ActionEvent event) {
		// ActionMap.get returns null for an unknown name, which makes this call throw a
		// NullPointerException.
		getActionMap().get(action).actionPerformed(event);
	}

	@Override
	public ActionMap getActionMap() {
		return actionMap;
	}

	/**
	 * Fetches the records for the given ids in one database action, with the whole application
	 * blocked by a dialog and no cancel offered.
	 */
	private class InitTask extends RTask<List<Record>, Void> {

		private List<Long> recordIds;

		private InitTask(Context context, List<Long> recordIds) {
			super(context);
			this.recordIds = recordIds;
			setInputBlocker(new BlockingDialogInputBlocker(this, Task.BlockingScope.APPLICATION, context.getMainFrame(), null));
			setUserCanCancel(false);
		}

		@Override
		protected List<Record> doInBackground() throws Exception {
			return DatabaseGateway.GetHomeDatabase().performAction(new DatabaseAction<List<Record>>() {
				@Override
				public List<Record> run(final Session session) throws HibernateException {
					return RecordDAO.fetch(recordIds, true, session);
				}
			});
		}
	}

	/**
	 * Writes the records changed in the edit dialog back to the home database, then reselects one
	 * of them on success.
	 */
	private class UpdateRecordsTask extends RTask<Void, Void> {

		private Set<Record> records2Update;

		private UpdateRecordsTask(Context context, Set<Record> records) {
			super(context);
			this.records2Update = records;
			setInputBlocker(new BlockingDialogInputBlocker(this, Task.BlockingScope.APPLICATION, context.getMainFrame(), null));
		}

		@Override
		protected Void doInBackground() throws Exception {
			// An empty set skips the database call entirely.
			if (records2Update.size() == 0) {
				return null;
			}
			logger.debug("Update " + records2Update.size() + " record(s)");
			DatabaseGateway.GetHomeDatabase().updateRecords(records2Update, null);
			return null;
		}

		@Override
		protected void succeeded(Void result) {
			if (records2Update.size() > 0) {
				// Only the first record that the set's iterator yields is reselected.
				ui.selectRecord(records2Update.iterator().next(), null);
			}
		}
	}
}
