/*
 * Runs the search screen's named actions. Each annotated method reads the pot or the current
 * selection from the UserInterface, checks the count, asks the user through dialogs, and then
 * either acts at once or returns an RTask for the application framework to run in the background.
 * The tasks use DatabaseGateway.GetHomeDatabase() for database work, mostly through performAction
 * with a Hibernate session, and hand results back to the UI in succeeded. Every action shares one
 * ActionMap. Editing, deleting and updating records fire ACTION_INIT through it, so InitTask
 * reloads the constraint lists and the pot records. setUserInterface must be called before any
 * action other than quit runs, because those actions or their tasks use ui.
 */
package dalvalin.replaypro.search.reset;

import com.google.common.base.Preconditions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.ActionMap;
import javax.swing.JOptionPane;

import dalvalin.ApplicationManager;
import dalvalin.common.BlockingDialogInputBlocker;
import dalvalin.common.Constants;
import dalvalin.common.Context;
import dalvalin.common.RTask;
import dalvalin.profile.ProfilePreferences;
import dalvalin.profile.bean.Device;
import dalvalin.profile.bean.Record;
import dalvalin.profile.bean.RecordProperty;
import dalvalin.profile.bean.exin.RecordExportException;
import dalvalin.profile.bean.exin.RecordFileExport5;
import dalvalin.profile.bean.exin.RecordFileFactory;
import dalvalin.profile.bean.exin.RecordFileFormat;
import dalvalin.profile.bean.exin.XLSExporter;
import dalvalin.profile.db.DatabaseAction;
import dalvalin.profile.db.DatabaseGateway;
import dalvalin.profile.db.dao.RecordDAO;
import dalvalin.replaypro.AmendRecordDialog;
import dalvalin.replaypro.graph.GraphApplicationMain;
import dalvalin.replaypro.search.reset.ui.RecordPropertyEditor;
import dalvalin.replaypro.search.reset.ui.UserInterface;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Projections;
import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

/**
 * Each public method carries an Action annotation that binds it by name, using the constants from
 * Controller, into the ActionMap built in the constructor.
 */
public class ControllerImpl implements Controller {
	
	private final static Logger logger  = Logger.getLogger(ControllerImpl.class);

	/**
	 * Supplies the main frame, the dialogs, the localized resource strings and the framework
	 * context to this class and to all its tasks.
	 */
	private final Context context;
	
	/**
	 * Stays null until setUserInterface is called; the actions and the task callbacks read it
	 * without checking for null.
	 */
	private UserInterface ui;
	
	/**
	 * Built once and never replaced; startManually and the tasks look actions up here by name.
	 */
	private final ActionMap actionMap;
	
	public ControllerImpl(Context ctx) {
		context  = ctx;
		// Asks the framework for an ActionMap made from this object's annotated methods, so each
		// name constant maps to the method that carries it.
		actionMap = context.getSAFContext().getActionMap(this);
		
	}

	
	/**
	 * Opens the editor for the selected editable property and its value, then reloads all search
	 * data.
	 */
	@org.jdesktop.application.Action(name=ACTION_EDIT_PROPERTY_VALUE)
	public void editPropertyValue(){
		
		logger.debug("editPropertyValue");
		
		RecordProperty property = ui.getSelectedEditableProperty(); 
		
		// Without an editable property, or without a value for it, the action ends with no dialog
		// and no reload.
		if(property == null)
			return; //TODO: handle this nicely
		
		String value = ui.getSelectedValue(property);
		
		if(value == null)
			return; //TODO: handle this nicely
		
		//Ok, everything  good, bring up an edit dialog
		
		RecordPropertyEditor  editor  = new RecordPropertyEditor(context,property,value);
		
		
		// After show() returns, ACTION_INIT is fired with the main frame as source. The reload
		// runs as its own InitTask, so new data reaches the UI only in InitTask.succeeded.
		editor.show();
		
		//Force a reload of the search data from the database
		getActionMap().get(ACTION_INIT).actionPerformed(new ActionEvent(context.getMainFrame(),0,null));
	}
	
	/**
	 * Ends the whole application through the framework, not just this screen.
	 */
	@org.jdesktop.application.Action(name=ACTION_QUIT)
	public void quit(){
		context.getApplication().exit();
	}
	
	@org.jdesktop.application.Action(name=ACTION_POT_GRAPH_SELECTED)
	public void graphSelectedRecords(){
		 
		logger.debug("graphSelectedRecords");
		 
		// Called with true, like every pot action here that works on the selection;
		// removeAllPotRecords is the only call that passes false.
		List<Record> records = ui.getPotRecords(true);
		
		if(records.size() <  1 ){
			context.showMessageDialog(context.getMainFrame(), "generic.not-enough-records-selected.title", "generic.not-enough-records-selected.msg", "generic.popup-warning.icon");
			return;
		}
		
		// Accepts 1 to Constants.MAX_GRAPH_RECORDS records inclusive. If the limit were 5, six
		// records would show the too-many warning and launch nothing.
		if(records.size() > Constants.MAX_GRAPH_RECORDS ){
			context.showMessageDialog(context.getMainFrame(), "generic.too-many-records-selected.title", "generic.too-many-records-selected.msg", "generic.popup-warning.icon");
			return;
		}
		
		// Each record id becomes one launch argument in list order; ids 12 and 40 give the
		// arguments "12" and "40".
		String [] args = new String[records.size()];
		
		int i = 0;
		
		for(Record r : records){
			args[i++] = r.getId().toString();
		}
		
		// The launch happens only when ApplicationManager reports no running GraphApplicationMain.
		if(!ApplicationManager.isApplicationRunning(GraphApplicationMain.class)){
			//Launch the graph application with the records as args
			Application.launch(GraphApplicationMain.class, args);
			
		}
	}
	
	

	
	
	@org.jdesktop.application.Action(name=ACTION_POT_EDIT_SELECTED)
	public Task<Void,Void> editSelectedRecords(){
		logger.debug("editSelectedRecords");
		List<Record> records = ui.getPotRecords(true);

		if(records.size() <  1 ){
			context.showMessageDialog(context.getMainFrame(), "generic.not-enough-records-selected.title", "generic.not-enough-records-selected.msg", "generic.popup-warning.icon");
			return null;
		}
		
		// The dialog is modal, so setVisible(true) returns only after the user closes it, and
		// getChangedRecords is then read on the event thread.
		AmendRecordDialog editor = new AmendRecordDialog(context, records );
		editor.pack();
		editor.setModal(true);
		editor.setVisible(true);
		
		// The returned task is run by the framework; UpdateRecordsTask does nothing, and reloads
		// nothing, when the changed set is empty.
		return new UpdateRecordsTask(context,editor.getChangedRecords());
	}
	
	@org.jdesktop.application.Action(name=ACTION_POT_EXPORT_SELECTED)
	public Task<Boolean,Void> exportSelectedRecords(){
		logger.debug("exportSelectedRecords");

		// At least one selected record is required; the chooser opens only after this check
		// passes.
		List<Record> records = ui.getPotRecords(true);

		
		if(records.size() <  1 ){
			context.showMessageDialog(context.getMainFrame(), "generic.not-enough-records-selected.title", "generic.not-enough-records-selected.msg", "generic.popup-warning.icon");
			return null;
		}
		
		RecordExportOptionsChooser options = new RecordExportOptionsChooser(context);
		
		// Passing true attaches the format panel; cancelling the chooser gives null, so no task is
		// returned and nothing runs.
		File destination = options.show(true);
		
		if(destination == null)
			return null;
		
		// The format and the header flag are read after show returns, from components that show
		// created.
		boolean useCustomXLSHeader  = options.isUseCustomHeader();
		
		// Remembers the chosen folder so that the next chooser opens there.
		ProfilePreferences.setLastVisitedFile(destination);
		RecordFileFormat format = options.getSelectedExportFormat();
		
		return new RecordExportTask(context, records, format, destination,useCustomXLSHeader);
	}
	
	@org.jdesktop.application.Action(name=ACTION_POT_MULTIEXPORT_SELECTED)
	public Task<?,?> multiExportSelectedRecords(){
		logger.debug("multiExportSelectedRecords");
		List<Record> records = ui.getPotRecords(true);

		if(records.size() <  1 ){
			context.showMessageDialog(context.getMainFrame(), "generic.not-enough-records-selected.title", "generic.not-enough-records-selected.msg", "generic.popup-warning.icon");
			return null;
		}
		
		RecordExportOptionsChooser options = new RecordExportOptionsChooser(context);
		
		// Passing false leaves out the format panel, because MultiExportTask writes several
		// outputs for each record whatever the format.
		File destination = options.show(false);
		
		if(destination == null)
			return null;
		
		return new MultiExportTask(context,records,destination);
	}
	
	
	@org.jdesktop.application.Action(name=ACTION_POT_COMPARE_SELECTED)
	public void compareSelectedRecords(){
		
		logger.debug("compareSelectedRecords");
		List<Record> records = ui.getPotRecords(true);
		// Comparison takes two or three records; selecting one record or four shows a warning
		// instead.
		if(records.size() <  2 ){
			context.showMessageDialog(context.getMainFrame(), "generic.not-enough-records-selected.title", "generic.not-enough-records-selected.msg", "generic.popup-warning.icon");
			return;
		}
		
		if(records.size() > 3 ){
			context.showMessageDialog(context.getMainFrame(), "generic.too-many-records-selected.title", "generic.too-many-records-selected.msg", "generic.popup-warning.icon");
			return;
		}
		
		
		// The comparison runs at once on the event thread; no task is returned.
		RecordComparison comparison = new RecordComparison(context);
		
		comparison.compare(records);
		
		
		
	}
	
	@org.jdesktop.application.Action(name=ACTION_POT_REMOVE_SELECTED)
	public void removePotSelectedRecords(){
		logger.debug("removePotSelectedRecords");
		// Acts only through the UI; no task or database call comes from this method.
		ui.removePotRecords(true);
	}
	
	@org.jdesktop.application.Action(name=ACTION_POT_REMOVE_ALL)
	public void removeAllPotRecords(){
		logger.debug("removeAllPotRecords");
		// Passing false clears every record from the pot, not just the selected ones.
		ui.removePotRecords(false);
	}
	
	@org.jdesktop.application.Action(name=ACTION_POT_DELETE_SELECTED)
	public Task<Boolean,Void> deleteSelectedRecords(){
		logger.debug("deleteSelectedRecords");
		
		List<Record> records = ui.getPotRecords(true);
		
		// The count is passed as an argument to the confirmation message. Any answer other than OK
		// returns null and leaves the pot as it was.
		if(records.size() > 0){
			int result = context.showConfirmDialog(context.getMainFrame(), "search.pot.delete.confirmation-title", "search.pot.delete.confirmation-msg", records.size());
			if(result != JOptionPane.OK_OPTION)
				return null;
		}
		
		// The records leave the pot view before the background delete starts; the list captured
		// above still holds them for the task.
		ui.removePotRecords(true);
			
		
		return new RecordDeleterTask(context,records);
	}
	
	@org.jdesktop.application.Action(name=ACTION_ADD_SELECTION_TO_POT)
	public void addSelectedRecords2Pot(){
		logger.debug("addSelectedRecords2Pot");
		// Passing true copies only the selected search results into the pot; addAllRecords2Pot
		// passes false.
		ui.copyRecords2Pot(true);
	}
	
	
	@org.jdesktop.application.Action(name=ACTION_ADD_ALL_TO_POT)
	public void addAllRecords2Pot(){
		logger.debug("addAllRecords2Pot");
		ui.copyRecords2Pot(false);
	}
	
	
	@org.jdesktop.application.Action(name=ACTION_RESET_SEARCH) 
	public void resetSearch(){
		logger.debug("resetSearch");
		ui.resetConstraints();
	}
	
	@org.jdesktop.application.Action(name=ACTION_SEARCH) 
	public Task<List<Record>,Void> search(){
		logger.debug("search");
		// Each search builds a new task; the constraints are read from the UI inside the task,
		// when the query runs.
		return new RecordSearchTask(context);
	}
	
	@org.jdesktop.application.Action(name=ACTION_INIT) 
	public Task<Object[], Boolean> init(){
		logger.debug("reload");
		// Reloads the lookup lists and the pot; other methods and tasks here fire this action
		// after they change data.
		return new InitTask(context);
	}

	@Override
	public ActionMap getActionMap() {
		return actionMap;
	}

	@Override
	public void startManually(String action, ActionEvent aev) {
		// The action must be one of the annotated names above, since ActionMap.get returns null
		// for any other name.
		getActionMap().get(action).actionPerformed(aev);
		
	}
	
	public void setUserInterface(UserInterface ui){
		// Must be called before any action that uses ui runs; the controller keeps only the latest
		// UI it is given.
		this.ui = ui;
	}
	
	
	
	/**
	 * Publishes whether delete rights exist, then loads all lookup data in one call and fills the
	 * UI once the load succeeds.
	 */
	private class InitTask extends RTask<Object[],Boolean> {
		
		private InitTask(Context context){
			super(context);
		}
		
		@Override
		protected Object[] doInBackground() throws Exception {
			
			//First check that delete privileges are available.
			publish(new Boolean[]{DatabaseGateway.isDelPrivilegeAvail()});
			
			// getAllEntities must return six lists in the fixed order that succeeded reads.
			return DatabaseGateway.GetHomeDatabase().getAllEntities();
		
		}
		
		protected void process(java.util.List<Boolean> values) {
			// publish is called once in doInBackground; only the first flag is used, and it
			// enables or disables the delete-selected action.
			if(values.size() > 0){
				getActionMap().get(ACTION_POT_DELETE_SELECTED).setEnabled(values.get(0));
			}
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void succeeded(Object[] all) {
			// Indexes 0 to 5 hold breakers, types, devices, substations, pot records and circuits.
			// Circuits come last in the array but third in the setConstraintValues call.
			List<String> breakers = (List<String>)all[0];
			List<String> types  = (List<String>) all[1];
			List<Device> devices = (List<Device>) all[2];
			List<String> substations = (List<String>) all[3];
			List<Record> potRecords = (List<Record>) all[4];
			List<String> circuits = (List<String>) all[5];
			

			ui.setConstraintValues(breakers, types,circuits,  devices, substations);
			ui.setPotRecords(potRecords);
		}
		
	}
	
	private class RecordSearchTask extends RTask<List<Record>,Void> {
		
		private RecordSearchTask(Context context){
			super(context);
			
			// A blocking dialog holds the whole application while the query runs, and the user
			// cannot cancel it.
			setInputBlocker(new  BlockingDialogInputBlocker(this, Task.BlockingScope.APPLICATION, context.getMainFrame(),null));
			setUserCanCancel(false);
		}

		@Override
		protected List<Record> doInBackground() throws Exception {
			return DatabaseGateway.GetHomeDatabase().performAction(new DatabaseAction<List<Record>>() {

				public List<Record> run(Session session)
						throws org.hibernate.HibernateException {
					final Criteria c = session.createCriteria(Record.class);
					
					// The UI adds its current constraints to the Criteria; the same call is
					// repeated on c2 so both queries match the same rows.
					ui.applyConstraints(c);
					
					// The row count is read first. More than 1000 matches throws, with the count
					// placed in the localized text: 1500 matches loads nothing and shows 1500,
					// while exactly 1000 goes on to load.
					Number dataSizeNumber = (Number)c.setProjection(Projections.rowCount()).uniqueResult();
					
					if(dataSizeNumber.intValue() > 1000){
						 throw new RuntimeException(context.getResReader().getString("search.too-many-records.text", dataSizeNumber.intValue()));
					}
					
					
					// A second Criteria is needed because c now carries the row-count projection
					// and would return only the count.
					final Criteria c2 = session.createCriteria(Record.class);
					ui.applyConstraints(c2);
					
					return c2.list();
				};
			});
		}
		
		@Override
		protected void succeeded(List<Record> result) {
			//Pour the results into the search leaf
			ui.setSearchResults(result);
			
		}
	}
	
	/**
	 * Deletes the given records in the background behind an application-wide blocking dialog, then
	 * reloads the search data.
	 */
	private class RecordDeleterTask extends RTask<Boolean, Void> {

		private List<Record> records2Delete;
		
		public RecordDeleterTask(Context context, List<Record> records) {
			super(context);
			records2Delete = records;
			
			setInputBlocker(new  BlockingDialogInputBlocker(this, Task.BlockingScope.APPLICATION, context.getMainFrame(),null));
		}

		@Override
		protected Boolean doInBackground() throws Exception {
			//Remove records from db
			logger.debug("Delete " + records2Delete.size() + " records");
			DatabaseGateway.GetHomeDatabase().deleteRecords(records2Delete,null);
			
			return true;
		}
		
		/**
		 * Runs only after doInBackground completes without an exception, so a failed delete causes
		 * no reload.
		 */
		@Override
		protected void succeeded(Boolean result) {
			//Force a reload of the search data from the database
			getActionMap().get(ACTION_INIT).actionPerformed(new ActionEvent(context.getMainFrame(),0,null));
		}
		
	}
	/**
	 * Writes outputs for each record into one chosen folder inside a single database action:
	 * analysis results from the record as passed, then a RecordFileExport5 file and an XLS file
	 * from a copy loaded in the session.
	 */
	private class MultiExportTask extends RTask<Void,Record> {
		
		private List<Record> records;
		private File destination;

		MultiExportTask(Context context, List<Record> records, File destination){
			super(context);
			this.records = records;
			this.destination = destination;
			// This is the only task here that the user may cancel. The loop checks isCancelled
			// before each record, so a record already being exported is finished first.
			setUserCanCancel(true);
			setInputBlocker(new  BlockingDialogInputBlocker(this, Task.BlockingScope.APPLICATION, context.getMainFrame(),null));
		}
		
		@Override
		protected Void doInBackground() throws Exception {
			Preconditions.checkNotNull(records);
			Preconditions.checkNotNull(destination);
			
			// The destination must be an existing directory; otherwise an IOException ends the
			// task before any database work.
			if(!destination.isDirectory() || !destination.exists())
				throw new IOException("invalid multi-export destination");
			
			
			DatabaseGateway.GetHomeDatabase().performAction(new DatabaseAction<Void>() {

				@Override
				public Void run(Session session) throws HibernateException {
					
					int counter = 0;
					for(Record r : records){
						if(isCancelled()){
							break;
						}
						
						counter++;
						
						// The message takes the 1-based counter and the total; the third record of
						// ten passes 3 and 10.
						setMessage(context.getResReader().getString("search.diag.record-export.progress-msg", counter, records.size()));

						
						
						// The name is substation, breaker and then the timestamp as year, month,
						// day, hour (0-23), minute and second, each zero padded. Records sharing
						// substation, breaker and second share one name.
						String filename = String.format("%s_%s_%3$tY%3$tm%3$td%3$tH%3$tM%3$tS", r.getSubstation(),r.getBreaker(),r.getTimestamp());
						
						// A RecordExportException is rethrown as a HibernateException, which ends
						// the loop and fails the task; the records after it are not exported.
						try {
							
							// The record is reloaded in this session and its recordings are
							// fetched, so both export calls below work on the full data.
							Record dbRecord  = (Record) session.load(Record.class, r.getId());
							RecordDAO.fetchRecordings(dbRecord, session);
							
							RecordFileFactory.writeAnalysisResults(Collections.singletonList(r), new File(destination,filename));
							
							RecordFileExport5 export = new RecordFileExport5(dbRecord);
							export.export(new File(destination,filename));
							
							new XLSExporter(ControllerImpl.this.context.getResReader()).write(Collections.singletonList(dbRecord), new File(destination,filename),null);
							// Evicting removes the loaded record from the session, so the session
							// does not keep every record exported in the loop.
							session.evict(dbRecord);
							dbRecord = null;
						} catch (RecordExportException e) {
							//TODO: report somehow
							throw new HibernateException(e);
						}
					}
					return null;
				}
			});
			
			return null;
		}
		
		
	}

	
	/**
	 * Exports the selected records in one format. CSV writes analysis results directly; XLS
	 * fetches recordings and then writes one workbook; any other format exports each record from a
	 * copy loaded in the session.
	 */
	private class RecordExportTask extends RTask<Boolean,Void> {
		private final List<Record> records2Export;
		private final RecordFileFormat format;
		private File destinationFile;
		private boolean useCustomXLSHeader = false;
		
		public RecordExportTask(Context context, List<Record> records, RecordFileFormat format, File destination, boolean customXLSHeader) {
			super(context);
			this.records2Export = records;
			this.format = format;
			this.destinationFile = destination;
			this.useCustomXLSHeader =customXLSHeader;
			
			
			setUserCanCancel(false);
			setInputBlocker(new  BlockingDialogInputBlocker(this, Task.BlockingScope.APPLICATION, context.getMainFrame(),null));
		}
		
		
		@Override
		protected Boolean doInBackground() throws Exception {
			
			// CSV needs no session: the analysis results are written straight from the passed
			// records, and the method returns null.
			if(format == RecordFileFormat.CSV){
				setMessage(context.getResReader().getString("search.diag.record-export.csv-progress-msg"));
				
				logger.debug("writing record results to "  + destinationFile.getAbsolutePath());
				
					RecordFileFactory.writeAnalysisResults(records2Export, destinationFile);
				
				return null;
			}
			if(format ==  RecordFileFormat.XLS) {
				
				// Recordings are fetched onto the passed records themselves, not onto reloaded
				// copies, so the XLS writer below can read them after the session action has
				// returned.
				DatabaseGateway.GetHomeDatabase().performAction(new DatabaseAction<Boolean>() {
					public Boolean run(org.hibernate.Session session) throws org.hibernate.HibernateException {
						for(Record r : records2Export){
							if(Thread.currentThread().isInterrupted() == true) return false; 
							
							RecordDAO.fetchRecordings(r, session);
						}
						return null;
					};
				});
				File xlsTemplate = new File(context.getResReader().getString("application.xls-export-template"));
				
				// The template is used only when its file exists and the header box was ticked;
				// otherwise null is passed to the writer.
				if(!xlsTemplate.exists() || this.useCustomXLSHeader == false)
					xlsTemplate = null;
				
				final XLSExporter writer  = new XLSExporter(ControllerImpl.this.context.getResReader());
				writer.write(records2Export, destinationFile,xlsTemplate);
				
				return true;
			}
			else {
				// With several records and a destination that is not a directory, the destination
				// becomes the parent folder of that file.
				if(records2Export.size()  > 1 && destinationFile.isDirectory() == false){
					destinationFile = new File(destinationFile.getParentFile().getAbsolutePath());
				}
				
				return DatabaseGateway.GetHomeDatabase().performAction(new DatabaseAction<Boolean>() {
					
					@Override
					public Boolean run(org.hibernate.Session session) throws org.hibernate.HibernateException {
						int progress = 0;
						
						// Progress rises by 95/(n+1) per step, one step before the loop and one
						// per record. For 4 records the step is 19, giving 19, 38, 57, 76 and 95.
						// The int cast drops fractions each time, so with 3 records (step 23.75)
						// the values are 23, 46, 69 and 92.
						final double step = 95.0d / ((double) records2Export.size() + 1);
					
						
						//Forces at least a tiny progress to be shown to user
						setProgress(progress = (int)(progress + step));
						
						int counter = 0;
						for (Record record : records2Export) {
							
							if(Thread.currentThread().isInterrupted() == true) return false; 
							
							// Each record is reloaded by id in this session, its recordings are
							// fetched, and it is evicted after export.
							Record dbRecord = (Record) session.load(Record.class, record.getId());
							RecordDAO.fetchRecordings(dbRecord, session);
							try {
								logger.debug("Export record #" + dbRecord.getRecordNumber() + " to " + destinationFile.getAbsolutePath() + " " + format.name());
								RecordFileFactory.exportTestResults(dbRecord,destinationFile, format,context.getResReader());
							} catch (RecordExportException e) {
								//Throw hibernate exception will trigger a rollback
								throw new HibernateException(e);
							}
							session.evict(dbRecord);
							dbRecord = null;
							counter++;
							
							setProgress(progress = (int)(progress + step));
							setMessage(context.getResReader().getString("search.diag.record-export.progress-msg", counter, records2Export.size()));
							try {
								Thread.sleep(200);//200 ms => 15 seconds to export 75 records
							} catch (InterruptedException e) {
							}
						}
						return true;
					};
				});
				
			}
		}
		
	}
	
	/**
	 * Saves the records changed in the amend dialog and, only when there were any, fires
	 * ACTION_INIT so the lists and the pot reload.
	 */
	private class UpdateRecordsTask extends RTask<Void,Void> {
		
		private Set<Record> records2Update;
		
		private UpdateRecordsTask(Context context,Set<Record> records) {
			super(context);
			records2Update = records;
			setInputBlocker(new  BlockingDialogInputBlocker(this, Task.BlockingScope.APPLICATION, context.getMainFrame(),null));

		}
	
		@Override
		protected Void doInBackground() throws Exception {
			// An empty set skips the database call; succeeded then makes the same size check and
			// fires no reload.
			if(records2Update.size() == 0){
				return null;
			}
			logger.debug("Updating " + records2Update.size() + " record");
			DatabaseGateway.GetHomeDatabase().updateRecords(records2Update,null);
			return null;
		}
		
		@Override
		protected void succeeded(Void result) {
			if(records2Update.size() > 0) {
				//Ripple changes down to all components
				getActionMap().get(ACTION_INIT).actionPerformed(new ActionEvent(context.getMainFrame(),0,null));
			}
					
		}
		
	}

}
