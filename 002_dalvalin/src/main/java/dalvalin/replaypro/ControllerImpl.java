/*
 * Runs the main window's commands through Swing Application Framework actions; each @Action method
 * either works directly on the event thread or returns an RTask that the framework runs in the
 * background. Tasks report to the UserInterface given through setUserInterface, so it must be set
 * before the init or refresh actions fire. Database initialisation disables the browse, import,
 * handset and CBD export actions, then re-enables them and shows the record count once the home
 * database connects. Record import first tries a default P3 connector and, if that fails, falls
 * back to choosing files. Changing the home database in the configuration dialog closes the
 * sub-applications and reruns initialisation through the action map.
 */
package dalvalin.replaypro;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import dalvalin.ApplicationManager;
import dalvalin.common.BlockingDialogInputBlocker;
import dalvalin.common.Context;
import dalvalin.common.RTask;
import dalvalin.common.comms.ProfileConnector;
import dalvalin.common.comms.SqliteConnector;
import dalvalin.common.utils.FileUtils;
import dalvalin.profile.ProfilePreferences;
import dalvalin.profile.TestLocation;
import dalvalin.profile.bean.Record;
import dalvalin.profile.bean.exin.RecordFileFactory;
import dalvalin.profile.bean.exin.RecordImportException;
import dalvalin.profile.db.DatabaseAction;
import dalvalin.profile.db.DatabaseGateway;
import dalvalin.profile.db.ReplayProDatabase;
import dalvalin.profile.db.dao.TestLocationDAO;
import dalvalin.profile.exception.DatabaseUrlException;
import dalvalin.profile.exception.TwoInstanceAgainstJavaDB;
import dalvalin.profile.exception.VersionUnSupportedException;
import dalvalin.replaypro.graph.GraphApplicationMain;
import dalvalin.replaypro.handset.HandsetApplication;
import dalvalin.replaypro.p3reader.P3ReaderMain;
import dalvalin.replaypro.search.reset.SearchApplicationMain;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

/**
 * This class implements the controller for the Replay Pro application.
 *
 */
public class ControllerImpl implements Controller {

	private static final Logger logger = Logger.getLogger(ControllerImpl.class);

	private final Context context;
	private final ActionMap actionMap;

	/**
	 * Stays null until setUserInterface is called, yet initApplicationConnectionsGateway and the
	 * task callbacks call it directly.
	 */
	private UserInterface ui;

	public ControllerImpl(Context ctx) {
		context = ctx;
		actionMap = ctx.getSAFContext().getActionMap(this);
	}

	@Action(name = ACTION_EXPORT_CBD_FILE)
	public RTask<Void, Void> createCBDFile() {
		logger.debug("createCBDFile");
		DestinationFileChooser chooser = new DestinationFileChooser(context);
		File selectedFile = chooser.show();
		// Returning null starts no task, both when the chooser is cancelled and when the target
		// already exists.
		if (selectedFile == null) {
			return null;
		} else {
			logger.debug("Selected file " + selectedFile.getAbsolutePath());
			// A name without the extension gets it appended, e.g. "sites" becomes "sites.cbd", and
			// the existence check below runs on that final name, so an existing file is never
			// overwritten.
			if (!selectedFile.getName().endsWith(".cbd")) {
				selectedFile = new File(selectedFile.getAbsolutePath() + ".cbd");
			}
			if (selectedFile.exists()) {
				context.showMessageDialog(context.getMainFrame(),
						"diag.export-cbd.file-exists.title",
						"diag.export-cbd.file-exists.msg");
				return null;
			} else {
				return new CreateCBDFileTask(selectedFile, context);
			}
		}
	}

	//
	// Actions of the Controller interface
	//
	@Override
	@Action(name = ACTION_INITI_DATABASE_GATEWAY)
	public Task<Integer, Void> initApplicationConnectionsGateway() {
		logger.debug("initApplicationConnectionsGateway");
		// The busy state set here stays until the returned task's succeeded or failed calls one of
		// the ui stopBusy methods.
		ui.showBusy();
		return new InitApplicationGatewayTask(context);
	}


	@Action(name = ACTION_REFRESH)
	public Task<Integer, Void> refresh() {
		logger.debug("refresh");
		return new CheckRecordCountTask(context);
	}

	@Action(name = ACTION_ABOUT)
	public void about() {
		logger.debug("about");
		new AboutDialog(context).setVisible(true);
	}

	@Action(name = ACTION_IMPORT_RECORDS)
	public RTask<?, ?> importRecords() {
		logger.debug("importRecords");
		// succeeded hands a live connector to the reader application; failed runs when no
		// connector could be made and offers a file choice instead.
		return new P3ConnectorTask(context) {
			@Override
			protected void succeeded(ProfileConnector connector) {
				launchP3ReaderApplication(connector);
			}

			@Override
			protected void failed(Throwable cause) {
				FileChooser chooser = new FileChooser(context);

				File[] selectedFiles = chooser.show(ProfilePreferences.getLastVisitedFile());
				// A cancelled chooser returns null and the import ends silently.
				if (selectedFiles == null) {
					return;
				}
				if (selectedFiles.length > 0) {
					// The first chosen file is remembered as the starting point for the next
					// chooser.
					ProfilePreferences.setLastVisitedFile(selectedFiles[0]);
				}
				// a single file may be a SQLite database
				if (selectedFiles.length == 1) {
					try {
						// If the file cannot be opened as SQLite, the IOException is only logged
						// and the same single file falls through to the file import below.
						launchP3ReaderApplication(new SqliteConnector(selectedFiles[0].getAbsolutePath()));
						return;
					} catch (IOException e) {
						logger.warn(e);
					}
				}
				// going down the file import road!
				context.getSAFContext().getTaskService().execute(new FileImportTask(context, selectedFiles));
			}
		};
	}

	private class P3ConnectorTask extends RTask<ProfileConnector,Void> {

		public P3ConnectorTask(final Context context) {
			super(context);
			// Blocks input to the whole application behind a dialog while the connection is
			// attempted.
			setInputBlocker(new BlockingDialogInputBlocker(this, BlockingScope.APPLICATION, context.getMainFrame(), null));
		}

		@Override
		protected ProfileConnector doInBackground() throws Exception {
			ProfileConnector connector = ProfileConnector.createDefault();

			if(connector == null) {
				// A null connector is turned into an exception so that failed, not succeeded, is
				// called.
				throw new IOException("failed to obtain P3 connection");
			} else {
				return connector;
			}
		}
	}

	@Action(name = ACTION_CONFIG_DB_CONNECTIONS)
	public void configDatabaseConnections() {
		logger.debug("configDatabaseConnections");

		// The snapshot is taken before the dialog; the modal dialog blocks setVisible until it
		// closes, so the comparison below sees the edited preferences.
		ReplayProDatabase beforeConnection = ProfilePreferences.getHomeDatabase();
		ConnectionsConfigDialog diag = new ConnectionsConfigDialog(context);
		// center it!
		diag.setLocationRelativeTo(null);
		diag.setModal(true);
		diag.setVisible(true);

		// if the home database connection has changed
		// we stop all other applications and restart the home selector
		// application (simulating a "first run").
		boolean homeDatabaseChanged = !beforeConnection.equals(ProfilePreferences.getHomeDatabase());
		if (!homeDatabaseChanged) {
			// A first-run flag that is still set counts as a change, so a home database that has
			// not yet initialised successfully is tried again.
			homeDatabaseChanged = ProfilePreferences.isFirstRun();
		}
		if (homeDatabaseChanged) {
			// getInstance returns null for an application that is not running, and only running
			// ones are exited.
			SearchApplicationMain searchApplication = (SearchApplicationMain) ApplicationManager.getInstance(SearchApplicationMain.class);
			if (searchApplication != null) {
				searchApplication.exit();
			}
			GraphApplicationMain graphApplication = (GraphApplicationMain) ApplicationManager.getInstance(GraphApplicationMain.class);
			if (graphApplication != null) {
				graphApplication.exit();
			}
			HandsetApplication handsetApplication = (HandsetApplication) ApplicationManager.getInstance(HandsetApplication.class);
			if (handsetApplication != null) {
				handsetApplication.exit(null);
			}
			P3ReaderMain p3readerApplication = (P3ReaderMain) ApplicationManager.getInstance(P3ReaderMain.class);
			if (p3readerApplication != null) {
				p3readerApplication.exit(null);
			}
			// Invoking the action through the map lets the framework run the returned
			// InitApplicationGatewayTask the same way as when the action is triggered from the
			// user interface.
			startActionManually(ACTION_INITI_DATABASE_GATEWAY, new ActionEvent(context.getMainFrame(), 0, null));
		}
	}

	@Action(name = ACTION_BROWSE_RECORD_DATABASE)
	public void browseRecordDatabase() {
		logger.debug("browseRecordDatabase");
		// Only one search window is allowed; a repeated request is ignored.
		if (ApplicationManager.isApplicationRunning(SearchApplicationMain.class)) {
			return;
		}
		Application.launch(SearchApplicationMain.class, null);
	}

	@Action(name = ACTION_CONNECT_P2_HANDSET)
	public void connectP2Handset() {
		logger.debug("connectP2Handset");
		if (ApplicationManager.isApplicationRunning(HandsetApplication.class)) {
			return;
		}
		Application.launch(HandsetApplication.class, null);
	}

	@Action(name = ACTION_QUIT)
	public void quit() {
		logger.debug("quit");
		context.getApplication().exit();
	}

	//
	//Start other Controller Functions
	//

	@Action(name = ACTION_COMMS_PROPERTIES)
	public void showCommsPropertiesDialog() {
		logger.debug("showCommsPropertiesDialog");
		final CommunicationPropertiesDialog dialog = new CommunicationPropertiesDialog(context);
		dialog.setModal(true);
		dialog.setVisible(true);
	}

	@Override
	public boolean quitWithConfirmation() {
		int result = context.showConfirmDialog(
				context.getMainFrame(),
				"replaypro.confirm-quit.title",
				"replaypro.confirm-quit.msg");

		// Only OK counts as confirmation; cancelling or closing the dialog returns false.
		return result == JOptionPane.OK_OPTION;
	}

	@Override
	public ActionMap getActionMap() {
		return actionMap;
	}

	@Override
	public void startActionManually(String action, ActionEvent aev) {
		// An action name missing from the map makes get return null, and this line then throws
		// NullPointerException.
		getActionMap().get(action).actionPerformed(aev);
	}

	//
	// ENDS Controller Functions
	//

	/**
	 * A simple task that loads the actual number of records in the
	 * current home database.
	 */
	class CheckRecordCountTask extends RTask<Integer, Void> {

		public CheckRecordCountTask(Context context) {
			super(context);
		}

		@Override
		protected Integer doInBackground() throws Exception {
			// The count query runs off the event thread; succeeded puts the alias and count into
			// the status text, with the connection string as tooltip.
			return DatabaseGateway.GetHomeDatabase().getRecordCount();
		}

		@Override
		protected void succeeded(Integer result) {
			String info = context.getResReader().getString("replaypro.message.connectedalias",
					new Object[] { DatabaseGateway.getHomeDatabaseAlias(), result });
			String toolTipText = DatabaseGateway.getHomeDatabaseConnectionString();
			ui.stopBusyWithSuccess(info, toolTipText);
		}
	}

	/**
	 * For a Database & Gateway Initialization
	 *
	 */
	class InitApplicationGatewayTask extends RTask<Integer, Void> {

		private InitApplicationGatewayTask(Context context) {
			super(context);
			// Disabled in the constructor, before any background work; they are re-enabled only in
			// succeeded, so after a failure they stay off until a later successful initialisation.
			getActionMap().get(ACTION_BROWSE_RECORD_DATABASE).setEnabled(false);
			getActionMap().get(ACTION_IMPORT_RECORDS).setEnabled(false);
			getActionMap().get(ACTION_CONNECT_P2_HANDSET).setEnabled(false);
			getActionMap().get(ACTION_EXPORT_CBD_FILE).setEnabled(false);
		}

		@Override
		protected Integer doInBackground() throws Exception {
			// A running gateway is shut down first, so initialisation always uses the current home
			// database preference; the integer it returns fills the same message slot that
			// CheckRecordCountTask fills with the record count.
			if (DatabaseGateway.isRunning()) {
				DatabaseGateway.shutDown();
			}
			return DatabaseGateway.initialize(ProfilePreferences.getHomeDatabase());
		}

		@Override
		protected void failed(Throwable cause) {
			String text = "";
			Object[] params = null;
			// Maps each known failure type to its own message key; only the version failure passes
			// parameters, the current and the required schema version, and any other cause passes
			// its localized message.
			if (cause instanceof TwoInstanceAgainstJavaDB) {
				text = "replaypro.message.failhome.twoInstances";
				params = null;
			} else if (cause instanceof DatabaseUrlException) {
				text = "replaypro.message.failhome.dbUrl";
				params = null;
			} else if (cause instanceof VersionUnSupportedException) {
				VersionUnSupportedException vunEx = (VersionUnSupportedException) cause;
				text = "replaypro.message.schema.versionunsupported";
				params = new Object[] {
						vunEx.getCurrentVersion(),
						vunEx.getRequiredVersion() };
			} else {
				text = "replaypro.message.failhome";
				params = new Object[] { cause.getLocalizedMessage() };
			}
			ui.stopBusyWithWarning(text, params);
		}

		@Override
		protected void succeeded(Integer result) {
			// The first-run flag is cleared only after a successful start.
			if (ProfilePreferences.isFirstRun()) {
				// we where succesfull to start the database
				// so an intial launch does not apply anymore.. register that...
				ProfilePreferences.setFirstRun(false);
			}
			getActionMap().get(ACTION_BROWSE_RECORD_DATABASE).setEnabled(true);
			getActionMap().get(ACTION_IMPORT_RECORDS).setEnabled(true);
			getActionMap().get(ACTION_CONNECT_P2_HANDSET).setEnabled(true);
			getActionMap().get(ACTION_EXPORT_CBD_FILE).setEnabled(true);

			String info = context.getResReader().getString("replaypro.message.connectedalias",
					new Object[] { DatabaseGateway.getHomeDatabaseAlias(), result });
			String toolTipText = DatabaseGateway.getHomeDatabaseConnectionString();
			ui.stopBusyWithSuccess(info, toolTipText);
		}
	}

	/**
	 * Reads records from the chosen files, saves them in batches, publishes each file that failed
	 * to parse, and lists those files in a dialog when it finishes.
	 */
	class FileImportTask extends RTask<Void, File> {

		private File[] files2ImportRecordsFrom;
		/**
		 * Filled only by process, on the event thread, from the files published by the background
		 * loop.
		 */
		private List<File> failed2Parse = new ArrayList<File>(20);

		private FileImportTask(Context context, File[] fileList) {
			super(context);
			this.files2ImportRecordsFrom = fileList;
			setInputBlocker(new BlockingDialogInputBlocker(this, BlockingScope.APPLICATION, context.getMainFrame(), null));
			setUserCanCancel(true);
		}

		@Override
		protected Void doInBackground() throws Exception {
			List<File> allFiles;
			allFiles = FileUtils.recursiveLoadOfFiles(files2ImportRecordsFrom);
			List<Record> records = new ArrayList<Record>(55);

			// Progress uses twice the file count as its step count, e.g. 10 files give 20 steps of
			// 0.049 each; without a batch save each file adds one step, so the loop ends near 0.49
			// and the value jumps to 1.0 at the end.
			int steps = allFiles.size() * 2;
			double step = 0.98d / steps;
			float progress = 0.0f;
			setMessage(context.getResReader().getString(""));
			setProgress(progress);

			for (File file : allFiles) {
				setMessage(context.getResReader().getString("replaypro.file-import.progress-message",
						new Object[] { file.getName() }));
				// The progress is set before this file's increment, so the displayed value trails
				// by one file.
				setProgress(progress);
				Thread.sleep(150L);
				// A cancel interrupts the thread; returning here drops records read but not yet
				// saved, while batches already saved stay in the database.
				if (Thread.currentThread().isInterrupted()) {
					return null;
				}
				try {
					logger.info("Reading file: " + file.getAbsolutePath());
					Record record = RecordFileFactory.read(file);
					records.add(record);
				} catch (RecordImportException exception) {
					logger.warn("Failed to import " + file.getAbsolutePath(), exception);
					publish(file);
				}
				// A batch is saved once the list holds more than 75 records, i.e. at the 76th, and
				// the list is then cleared and reused.
				if (records.size() > 75) {
					setMessage(context.getResReader().getString("replaypro.file-import.saving"));
					DatabaseGateway.GetHomeDatabase().saveRecords(records, null);
					progress += (records.size() * step);
					records.clear();
				} else {
					progress += step;
				}
			}

			// save the rest of the records
			setMessage(context.getResReader().getString("replaypro.file-import.saving"));
			// The remainder is saved even when the list is empty.
			DatabaseGateway.GetHomeDatabase().saveRecords(records, null);

			// All done!
			setProgress(1.0f);
			return null;
		}

		@Override
		protected void process(List<File> values) {
			failed2Parse.addAll(values);
		}

		@Override
		protected void finished() {
			// the status line shows the new record count
			context.getSAFContext().getTaskService().execute(new CheckRecordCountTask(context));
			if (failed2Parse.size() == 0) {
				return;
			}
			// Builds a numbered list, one path per line, e.g. "1. /data/a.p3".
			StringBuilder toString = new StringBuilder(failed2Parse.size() * 50);
			int count = 1;
			for (File file : failed2Parse) {
				toString.append(count);
				toString.append(". ");
				toString.append(file.getAbsolutePath());
				toString.append("\n");
				count++;
			}
			JTextArea textArea = new JTextArea(toString.toString());
			textArea.setOpaque(false);
			textArea.setEditable(false);
			JScrollPane scroller = new JScrollPane(textArea);
			scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			scroller.setBorder(BorderFactory.createTitledBorder(context.getResReader().getString("replaypro.file-import.failed-title")));
			JPanel content = new JPanel(new BorderLayout());
			content.add(scroller, BorderLayout.CENTER);
			context.showModalDialog(content);
		}
	}

	private class CreateCBDFileTask extends RTask<Void, Void> {

		private final File file2WriteTo;

		private CreateCBDFileTask(File file2WriteTo, Context context) {
			super(context);
			this.file2WriteTo = file2WriteTo;
		}

		@Override
		protected Void doInBackground() throws Exception {
			ReplayProDatabase database;

			database = DatabaseGateway.GetHomeDatabase();
			List<TestLocation> list = database.performAction(new DatabaseAction<List<TestLocation>>() {
				@Override
				public List<TestLocation> run(Session session) throws HibernateException {
					return TestLocationDAO.LoadAll(session);
				}
			});
			logger.debug("TestLocations for export " + list.size());
			PrintWriter writer = new PrintWriter(file2WriteTo);
			writer.print("CB Database,");
			writer.print(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
			writer.print(",");
			// createCBDFile always passes a name ending in ".cbd", so lastIndexOf finds the dot;
			// "sites.cbd" gives "sites".
			writer.println(file2WriteTo.getName().substring(0, file2WriteTo.getName().lastIndexOf('.')));

			for (TestLocation tLocation : list) {
				writer.print(tLocation.getBreaker());
				writer.print(",");
				writer.print(tLocation.getSubstation());
				writer.print(",");
				writer.print(tLocation.getBreakerType());
				writer.print(",");
				writer.print(tLocation.getCircuitId());
				writer.println();
			}
			writer.close();
			return null;
		}

		@Override
		protected void succeeded(Void result) {
			context.showMessageDialog(context.getMainFrame(),
					"diag.export-cbd.done.title", "diag.export-cbd.done.msg");
		}
	}

	public void setUserInterface(UserInterface ui) {
		this.ui = ui;
	}

	/**
	 * The connector is handed over through the static P3ReaderMain.P3Connector field before
	 * launch; if the reader is already running, the new connector is not stored and the running
	 * reader is left as is.
	 */
	private void launchP3ReaderApplication(final ProfileConnector connector) {
		if (ApplicationManager.isApplicationRunning(P3ReaderMain.class)) {
			return ;
		}
		P3ReaderMain.P3Connector = connector;
		Application.launch(P3ReaderMain.class, null);
	}
}
