/*
 * Drives the reader window: each @Action method builds a background task, and the Swing
 * application framework runs it, usually with input blocked by a dialog. Records come from the
 * current connector, which starts as the one passed in and is replaced when a SQLite file is
 * opened. Headers from the last successful load are kept in allRecords and reused by download-all
 * and export-all. Tasks read from the connector on a worker thread, then update the user interface
 * in succeeded or finished. setUserInterface must be called before any action or task that uses ui
 * runs.
 */
package dalvalin.replaypro.p3reader;

import com.google.common.base.Preconditions;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import dalvalin.common.BlockingDialogInputBlocker;
import dalvalin.common.Context;
import dalvalin.common.RTask;
import dalvalin.common.comms.ProfileConnector;
import dalvalin.common.comms.SqliteConnector;
import dalvalin.profile.bean.Record;
import dalvalin.profile.bean.exin.RecordExportException;
import dalvalin.profile.bean.exin.RecordFileFactory;
import dalvalin.profile.bean.exin.RecordFileFormat;
import dalvalin.profile.db.DatabaseAction;
import dalvalin.profile.db.DatabaseGateway;
import dalvalin.profile.db.dao.RecordDAO;
import dalvalin.profile.exception.DatabaseException;
import dalvalin.replaypro.AmendRecordDialog;
import dalvalin.replaypro.DestinationFolderChooser;
import dalvalin.replaypro.p3reader.busevents.DatabaseReadEvent;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.jdesktop.application.Action;
import org.jdesktop.application.Task;

public class ControllerImpl implements Controller {
  
  private static final Logger logger = Logger.getLogger(ControllerImpl.class);

  private final Context context;
  private final ActionMap actionMap;
  /**
   * Null until setUserInterface is called, so no action that touches the window may run before
   * then.
   */
  private UserInterface ui;
  /**
   * Source of all headers and record data, swapped by openSQLiteDatabase; tasks read this field
   * when they run, not when they are created.
   */
  private ProfileConnector connector;
  /**
   * Replaced in LoadRecordHeadersTask.succeeded with the newly read list and empty until the first
   * load succeeds.
   */
  private List<Record> allRecords = new ArrayList<Record>();


  public ControllerImpl(final Context ctx, final ProfileConnector connector) {
    // A null connector throws NullPointerException here, so the controller cannot be built without
    // a record source.
    this.connector = Preconditions.checkNotNull(connector);
    context = ctx;
    // The framework builds this map from this object's @Action methods, keyed by the Controller
    // constant names.
    actionMap = ctx.getSAFContext().getActionMap(this);
  }

  /**
   * Returning null, when nothing is loaded or the folder choice is cancelled, means no task is
   * started.
   */
  @Action(name = ACTION_EXPORT_ALL)
  public Task<Void, Record> exportAll2Files() {
    logger.debug("exportAll2Files");
    // Uses the list from the last header load; before any load it is empty.
    List<Record> records = allRecords;
    if (records.size() == 0) {
      return null;
    }
    DestinationFolderChooser chooser = new DestinationFolderChooser(context);
    File destination = chooser.show();
    if (destination == null)
      return null;
    // The task keeps this same list object, not a copy.
    return new ExportRecordsTask(context, records, destination);
  }
  
  @Action(name = ACTION_EXPORT_SELECTED)
  public Task<Void, Record> exportSelection2Files() {
    logger.debug("exportSelection2Files");
    List<Record> records = ui.getSelectedRecords();
    // Unlike export-all, an empty selection shows a message instead of doing nothing silently.
    if (records.size() == 0) {
      context.showMessageDialog(context.getMainFrame(), "p3reader.no-record-selected.title",
              "p3reader.no-record-selected.msg");
      return null;
    }
    DestinationFolderChooser chooser = new DestinationFolderChooser(context);
    File destination = chooser.show();
    if (destination == null)
      return null;
    return new ExportRecordsTask(context, records, destination);
  }


  @Action(name = ACTION_SQLITE_DATABASE_CHOOSER)
  public Task<List<Record>, Void> openSQLiteDatabase() {
    logger.debug("openSQLiteDatabase");
    SQLiteDatabaseFileChooser chooser = new SQLiteDatabaseFileChooser(context);
    File selectedFile = chooser.show();
    logger.debug(selectedFile);
    if (selectedFile == null)
      return null;
    try {
      // Every later task uses the new connector, including download, amend and record selection.
      connector = new SqliteConnector(selectedFile.getAbsolutePath());
    } catch (IOException e) {
      // A file that cannot be opened leaves the reader as it was.
      logger.warn(e);
      return null;
    }
    // The list shown is cleared before the reload so rows from the old source do not remain
    // visible; allRecords keeps the old headers until the load succeeds.
    ui.reset();
    return new LoadRecordHeadersTask(context);
  }

  /**
   * block = ACTION disables this action while its task runs, and the input blocker set below also
   * blocks the whole application behind a dialog.
   */
  @Action(name = ACTION_AMEND_SELECTED, block = Task.BlockingScope.ACTION)
  public RTask<?, ?> amendSelectedRecords() {
    logger.debug("amendSelectedRecords");
    return new RTask<List<Record>, Void>(context) {

      {
        // Instance initializer of the anonymous task, so the blocker is in place before the
        // framework executes it.
        setInputBlocker(new BlockingDialogInputBlocker(this,
            BlockingScope.APPLICATION, context.getMainFrame(), null));
      }

      @Override
      protected List<Record> doInBackground() throws Exception {
        List<Record> records = ui.getSelectedRecords();
        if (records.size() == 0) {
          context.showMessageDialog(context.getMainFrame(),
              "p3reader.no-record-selected.title",
              "p3reader.no-record-selected.msg");
          // Returning the empty list tells succeeded to skip the dialog.
          return records;
        }

        Preconditions.checkNotNull(connector);
        // read the results of every selected record
        for (int i = 0; i < records.size(); i++) {
          connector.readResults(records.get(i));
        }

        return records;
      }

      @Override
      protected void succeeded(List<Record> records) {
        // nothing selected: the message was shown
        if (records.isEmpty()) {
          return;
        }
        // A modal dialog blocks in setVisible until it is closed, so refresh runs after any
        // changes made in it.
        final AmendRecordDialog dialog = new AmendRecordDialog(context, records);
        dialog.setModal(true);
        dialog.setVisible(true);
        ui.refresh();
      }

    };

  }

  @Action(name = ACTION_DOWNLOAD_ALL)
  public Task<Integer, Void> downloadAll() {
    logger.debug("downloadAll");
    // Passes allRecords itself; before any load the list is empty and the task saves nothing.
    return new DownloadRecordsTask(context, allRecords);
  }

  @Action(name = ACTION_DOWNLOAD_SELECTED)
  public Task<Integer, Void> downloadSelected() {
    logger.debug("downloadSelected");
    // The selection is read when the action fires; unlike export, an empty selection still starts
    // the task, which then saves nothing.
    return new DownloadRecordsTask(context, ui.getSelectedRecords());
  }

  @Action(name = ACTION_LOAD_RECORDS)
  public Task<List<Record>, Void> reloadRecords(ActionEvent aev) {
    logger.debug("reloadRecords");
    // Rereads all headers from the current connector; the ActionEvent argument is not used.
    return new LoadRecordHeadersTask(context);
  }

  @Action(name = Controller.ACTION_QUIT_APP)
  public void quit() {
    logger.debug("quit");
    context.getApplication().exit();
  }

  @Override
  public ActionMap getActionMap() {
    return actionMap;
  }

  @Override
  public void setUserInterface(UserInterface ui) {
    this.ui = ui;
  }

  /**
   * Reads full data for each record and saves it to the home database inside one performAction
   * call, reporting progress per record. The user may cancel, and the loop stops only between
   * records.
   */
  private class DownloadRecordsTask extends RTask<Integer, Void> {
    private List<Record> records;

    protected DownloadRecordsTask(final Context context,
        final List<Record> records) {
      super(context);
      this.records = records;

      setInputBlocker(new BlockingDialogInputBlocker(this,
          BlockingScope.APPLICATION, context.getMainFrame(), null));

      setUserCanCancel(true);
    }

    @Override
    protected Integer doInBackground() throws Exception {
      // Fails before any device read if the database gateway was not started, which main does with
      // DatabaseGateway.initialize.
      if (!DatabaseGateway.isRunning())
        throw new DatabaseException("Database gateway is not running");
      
      message("p3reader.message.downloading-all-records");
      DatabaseGateway.GetHomeDatabase().performAction(
          new DatabaseAction<Void>() {

            @Override
            public Void run(final Session mainSession)
                throws HibernateException {
              // save in database
              ListIterator<Record> it = records.listIterator();
              int k = 1;
              while (it.hasNext()) {
                message("p3reader.message.downloading-record", k++,
                    records.size());

                logger.info("Reading record " + (k) + " of " + records.size());
                // k was already incremented by the message call, and 100 / size is integer
                // division: with 3 records the first pass gives min(100, 2 * 33) = 66 and the
                // third is capped at 100.
                int progress = Math.min(100, k * (100 / records.size()));
                setProgress(progress);

                final Record record = it.next();
                try {
                  connector.readData(record);
                } catch (IOException e1) {
                  // run may only throw HibernateException, so the read failure is wrapped, and it
                  // ends the whole download.
                  throw new HibernateException(e1);
                }
                // The id is kept before RecordDAO.save and put back afterwards, so the record in
                // the list ends with the id it had before. Clearing the session and setting
                // recordings to null drop this record's loaded data before the next one is read.
                Long originalId = record.getId();
                RecordDAO.save(record, mainSession);
                mainSession.clear();
                mainSession.evict(record);
                record.setRecordings(null);
                record.setId(originalId);

                // Cancellation is checked after the current record is saved, so cancelling stops
                // before the next record, not part way through one.
                if (isCancelled())
                  break;
                try {
                  Thread.sleep(200);
                } catch (InterruptedException e) {
                }
              }
              return null;
            }
          });

      return 0;
    }
  }

  /**
   * Reads every header from whichever connector is current when the task runs; the user cannot
   * cancel it.
   */
  private class LoadRecordHeadersTask extends RTask<List<Record>, Void> {
    protected LoadRecordHeadersTask(final Context context) {
      super(context);
      setInputBlocker(new BlockingDialogInputBlocker(this,
          BlockingScope.APPLICATION, context.getMainFrame(), null));
      setUserCanCancel(false);
    }

    @Override
    protected List<Record> doInBackground() throws Exception {
      Preconditions.checkNotNull(connector);
      message("p3reader.message.downloading-all-records");
      return connector.readHeaders();
    }

    @Override
    protected void succeeded(List<Record> result) {
      // Runs only after a successful read: it posts the header count on the event bus, then
      // replaces both the list shown and allRecords. A failed read leaves both unchanged.
      context.getEventBus().post(new DatabaseReadEvent(null, null, result.size()));
      ui.reset();
      ui.addRecords(result);
      allRecords = result;
    }
  }

  @Override
  public void onReady() {
    // Starts the first header load directly once the window is ready, without going through an
    // action.
    context.getSAFContext().getTaskService()
        .execute(new LoadRecordHeadersTask(context));
  }

  @Override
  public void onSelectedRecord(final Record r) {
    // Reads the picked record's results in the background, then shows them. No input blocker is
    // set, so the window stays usable while the read runs.
    context.getSAFContext().getTaskService()
        .execute(new RTask<Record, Void>(context) {
          @Override
          protected Record doInBackground() throws Exception {
            connector.readResults(r);
            return r;
          }

          @Override
          protected void succeeded(Record result) {
            ui.showRecordResults(result);
          }
        });

  }
  
  
  /**
   * Exports each record into the destination folder in PRF_V5 format. Records whose export fails
   * are gathered through publish and process and listed in one dialog when the task finishes.
   */
  private class ExportRecordsTask extends RTask<Void, Record> {
    private List<Record> mRecords;
    private File mDestination;
    /**
     * Filled on the event thread by process and emptied at the end of finished.
     */
    private List<Record> mRecordsFailedExport = new ArrayList<Record>(50);

    protected ExportRecordsTask(final Context context,
        final List<Record> pRecords, final File pDestination) {
      super(context);
      this.mRecords = pRecords;
      this.mDestination = pDestination;

      setInputBlocker(new BlockingDialogInputBlocker(this,
          BlockingScope.APPLICATION, context.getMainFrame(), null));
    }

    @Override
    protected Void doInBackground() throws Exception {
      message("p3reader.message.exporting-records");

      ListIterator<Record> it = mRecords.listIterator();
      int k = 1;
      while (it.hasNext()) {
        message("p3reader.message.exporting-record",
            k++,
            mRecords.size());

        // As in download, k is already one ahead: for the first of 4 records, progress is min(100,
        // 2 * 25) = 50.
        int progress = Math.min(100, k * (100 / mRecords.size()));
        setProgress(progress);

        final Record record = it.next();
        // An IOException from this read is not caught and ends the whole export; only
        // RecordExportException is handled record by record.
        connector.readData(record);
        logger.debug("Export record #" + record.getRecordNumber() + " to "
            + mDestination.getAbsolutePath());
        try {
          RecordFileFactory.exportTestResults(record, mDestination, RecordFileFormat.PRF_V5,
              context.getResReader());
        } catch (RecordExportException e1) {
          // publish hands the failed record to process on the event thread, and the loop goes on
          // with the next record.
          publish(new Record[]{record});
        }
        
        // Drops the loaded recordings after each export, so only one record's data is held at a
        // time.
        record.setRecordings(null);

        
        if (isCancelled())
          break;
        try {
          Thread.sleep(200);
        } catch (InterruptedException e) {
        }
      }
      return null;
    }

    /**
     * SwingWorker may merge several publish calls into one list, so values can hold more than one
     * record.
     */
    protected void process(List<Record> values) {
      mRecordsFailedExport.addAll(values);
    }

    /**
     * The framework calls finished after success, failure or cancellation, so records that failed
     * before an error or a cancel are still listed.
     */
    protected void finished() {
      if (mRecordsFailedExport.size() > 0) {
        // The starting capacity allows about 20 characters per failed record.
        StringBuilder failedRecordsText = new StringBuilder(mRecordsFailedExport.size() * 20);
        String format = context.getResReader().getString("p3reader.message.records-failed.format");
        DateFormat dateFormat = new SimpleDateFormat(context.getResReader()
            .getString("p3reader.message.records-failed.dateformat"));
        int count = 1;
        for (Record record: mRecordsFailedExport)
        {
          failedRecordsText.append(count);
          failedRecordsText.append(". ");
          // Each numbered line fills the format resource with product code, serial, record number
          // and the timestamp, which is formatted with the date-format resource.
          failedRecordsText.append(String.format(format, record.getDevice().getProduct().getCode(), record
              .getDevice().getSerial(), record.getRecordNumber(), dateFormat.format(record
              .getTimestamp())));
          failedRecordsText.append("\n");
          count++;
        }
        JTextArea textArea = new JTextArea(failedRecordsText.toString());
        textArea.setOpaque(false);
        textArea.setEditable(false);
        
        JScrollPane scroller = new JScrollPane(textArea);
        // Both scroll bars are always shown, so long lists and wide lines stay reachable in the
        // dialog.
        scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        scroller.setBorder(BorderFactory.createTitledBorder(context.getResReader().getString(
            "p3reader.message.records-failed-export.title")));

        JPanel content = new JPanel(new BorderLayout());
        content.add(scroller, BorderLayout.CENTER);
        context.showModalDialog(content);
      }
      mRecordsFailedExport.clear();
    }
  }

}
