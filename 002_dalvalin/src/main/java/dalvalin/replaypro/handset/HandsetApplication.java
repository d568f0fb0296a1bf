/*
 * Runs a desktop window for downloading records from a handset: a header load fills a shared
 * record list, and the user then reads record data, deletes records or resets the handset clock.
 * The framework calls initialize, startup and ready in that order, so the record list exists
 * before the panels wrap it and every action has a default state before the first popup offers the
 * header load. Each action method returns a Task that the framework runs, and one shared
 * TaskEndListener reacts when it ends. The boolean properties turn actions on and off, and the
 * next allowed step follows from the last task's result.
 */
package dalvalin.replaypro.handset;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.swing.GlazedListsSwing;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Date;
import java.util.EventObject;
import java.util.Iterator;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import dalvalin.ConfirmExitListener;
import dalvalin.WApplication;
import dalvalin.common.Constants;
import dalvalin.common.utils.SwingUtils;
import dalvalin.profile.CalibrationData;
import dalvalin.profile.HardwareVersionDetails;
import dalvalin.profile.ProfilePreferences;
import dalvalin.profile.bean.Record;
import dalvalin.profile.db.DatabaseGateway;
import dalvalin.replaypro.handset.task.EraseRecordsTask;
import dalvalin.replaypro.handset.task.LoadHandsetDataTask;
import dalvalin.replaypro.handset.task.ReadRecordDataTask;
import dalvalin.replaypro.handset.task.ResetTimeTask;
import dalvalin.replaypro.task.RecordImportTask;
import dalvalin.swing.DefaultInputBlocker;

import org.apache.log4j.Logger;
import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.Task;
import org.jdesktop.application.TaskEvent;
import org.jdesktop.application.TaskListener;

public class HandsetApplication extends WApplication
{
    private static final Logger logger = Logger.getLogger(HandsetApplication.class);
    /**
     * Resource map for this class, set in initialize; it supplies the dialog texts and icons and
     * fills the fields of the confirm-exit listener.
     */
    protected ResourceMap resources;
    /**
     * Used as both the preferred and the minimum frame size, so the window opens at this size and
     * cannot shrink below it.
     */
    private static final Dimension DEFAULT_SIZE = SwingUtils._820x500;
    private HandsetDetailsPanel htInfoDisplay;
    private AnalysisDetailsPanel analysisPanel;
    private RecordActionsPanel recordActionsPanel;
    private RecordPanel recordHeadersPanel;
    private boolean quitEnabled;
    private boolean readRecordDataEnabled;
    private boolean deleteRecordDataEnabled;
    private boolean readRecordHeadersEnabled;
    private boolean resetHandsetTimeEnabled;
    private boolean amendEnabled;
    /**
     * One listener instance is shared by the read-data, reset-time and header-load tasks, and it
     * also receives hardware details so it can check calibration dates after a header load.
     */
    private TaskEndListener taskStatusListener;
    /**
     * Record headers read from the handset. Task threads write to it under its write lock, and the
     * panels only see it through the Swing proxy built in startup. 30 is only the starting
     * capacity.
     */
    private BasicEventList<Record> handsetRecords;
    // Only main sets this: started from another program, quitting closes only this window.
    private static boolean systemExit = false;

    /**
     * Fields are set up in initialize and startup, which the framework calls after construction.
     */
    public HandsetApplication()
    {
    }

    @Override
    protected void initialize(String[] args)
    {
        logger.info("Record Download Application");
        super.initialize(args);
        taskStatusListener = new TaskEndListener();
        // Must exist before startup, which wraps it in the Swing proxy list.
        handsetRecords = new BasicEventList<Record>(30);
        resources = getContext().getResourceMap(getClass());
    }

    @Override
    protected void startup()
    {
        getMainFrame().setName(null);
        getMainFrame().setIconImage(resources.getImageIcon("mainFrameIcon").getImage());
        // The menu bar looks up this application's actions by name, so the action map has to be
        // available when it is built.
        getMainFrame().setJMenuBar(new MainMenuBar());
        htInfoDisplay = new HandsetDetailsPanel();
        // The header loader adds records from its task thread, so the panels read the list through
        // a proxy that passes its changes on to the event dispatch thread.
        EventList<Record> shownRecords = GlazedListsSwing.swingThreadProxyList(handsetRecords);
        analysisPanel = new AnalysisDetailsPanel(shownRecords);
        recordHeadersPanel = new RecordPanel(ProfilePreferences.getPreferencesStorage(), shownRecords);
        recordActionsPanel = new RecordActionsPanel(ProfilePreferences.getPreferencesStorage());
        JPanel c = new JPanel();
        c.setLayout(new GridBagLayout());
        // Row 0: the record table takes all extra width (weightx 1) and the analysis panel sits to
        // its right. Row 1: the actions panel and the handset details panel, which only stretch
        // horizontally.
        GridBagConstraints cc = new GridBagConstraints();
        cc.anchor = GridBagConstraints.CENTER;
        cc.fill = GridBagConstraints.BOTH;
        cc.gridx = 0;
        cc.gridy = 0;
        cc.weightx = 1.0d;
        c.add(recordHeadersPanel, cc);
        cc.gridx++;
        cc.weightx = 0.0d;
        c.add(analysisPanel, cc);
        cc.gridy++;
        cc.gridx = 0;
        cc.fill = GridBagConstraints.HORIZONTAL;
        c.add(recordActionsPanel, cc);
        cc.gridx++;
        c.add(htInfoDisplay, cc);
        recordHeadersPanel.addListSelectionListener(new ListSelectionListener()
        {

            public void valueChanged(ListSelectionEvent e)
            {
                // A cleared selection gives null; the analysis panel then keeps showing the last
                // record.
                Record rec = recordHeadersPanel.getSelectedRecord();
                if (rec == null)
                    return;
                analysisPanel.displayRecord(rec);

            }
        });
        getMainFrame().setPreferredSize(DEFAULT_SIZE);
        getMainFrame().setMinimumSize(DEFAULT_SIZE);
        show(c);
    }

    @Override
    protected void ready()
    {
        // Sets the defaults first, because the popup is modal and its button starts the header
        // load, which needs the header action enabled.
        setActionsDefaultStates();
        showDefaultPopup();
    }

    @Override
    public void exit(EventObject event)
    {
        // Closing the window does nothing while quitting is disabled. The quit action passes a
        // plain EventObject instead, so it skips this check.
        if( event instanceof WindowEvent && !isQuitEnabled())
        {
            return;
        }
        // The confirm-exit listener is added only for a real event, so exit(null) quits without
        // asking. It is added once: a cancelled exit leaves it for the next one.
        if( event != null && getExitListeners().length == 0)
        {
            ConfirmExitListener l = new ConfirmExitListener();
            resources.injectFields(l);
            addExitListener(l);
        }
        super.exit(event);
    }

    @Override
    protected void end()
    {
        // The frame is disposed, and the JVM is stopped only when main launched the program.
        super.end();
        getMainFrame().setVisible(false);
        getMainFrame().dispose();
        if( systemExit)
            System.exit(0);
    }

    @Override
    protected void shutdown()
    {
        // Saves the actions panel's and the record table's session settings to the shared
        // preferences, so they are restored on the next start.
        super.shutdown();
        Preferences prefs = ProfilePreferences.getPreferencesStorage();
        recordActionsPanel.saveSession(prefs);
        recordHeadersPanel.saveSession(prefs);
    }

    @Action(name = Actions.AMEND_RECORD_ACTION, enabledProperty = "amendEnabled")
    public void amendSelectedRecords()
    {
        // Every option other than SELECTED maps to ALL here; for example, NOT_IN_DATABASE amends
        // all listed records.
        RecordDownloadOption option = RecordDownloadOption.ALL;
        if( recordActionsPanel.getSelectionOption() == RecordDownloadOption.SELECTED)
            option = RecordDownloadOption.SELECTED;
        Record[] records = recordHeadersPanel.getActionRecords(option);
        if( records.length == 0)
            return;
        // Re-reads the shown record's data and repaints the table so that changed values appear.
        analysisPanel.reloadRecordData();
        recordHeadersPanel.repaint();
    }

    @Action(name = Actions.QUIT_APP_ACTION, enabledProperty = "quitEnabled")
    public void quit()
    {
        logger.info("Quit application");
        // A non-null event that is not a WindowEvent, so exit adds the confirm listener and asks
        // before quitting.
        exit(new EventObject(getMainFrame()));
    }

    @Action(name = Actions.READ_RECORD_DATA_ACTION, block = Task.BlockingScope.APPLICATION, enabledProperty = "readRecordDataEnabled")
    public Task<Object, Object> readRecordData()
    {
        logger.info("Reading Record data");
        // The records come from the current selection option. When that option is NOT_IN_DATABASE,
        // the task is told so through its second argument. When it succeeds,
        // TaskEndListener.succeeded saves the returned records with a RecordImportTask.
        Record[] recs = recordHeadersPanel.getActionRecords(recordActionsPanel.getSelectionOption());
        ReadRecordDataTask dataReader = new ReadRecordDataTask(recs,
                recordActionsPanel.getSelectionOption() == RecordDownloadOption.NOT_IN_DATABASE);
        dataReader.addTaskListener(taskStatusListener);
        return dataReader;
    }

    @Action(name = Actions.DELETE_RECORD_DATA_ACTION, block = Task.BlockingScope.APPLICATION, enabledProperty = "deleteRecordDataEnabled")
    public Task<Object, Object> deleteHandsetRecords()
    {
        logger.info("Delete Records");
        // A null return means the framework runs no task, so an empty choice or a "No" answer ends
        // the action here.
        int recCount = recordHeadersPanel.getActionRecords(recordActionsPanel.getSelectionOption()).length;
        if( recCount == 0)
            return null;
        int result = JOptionPane.showConfirmDialog(getMainFrame(), resources.getString(
                "comfirm.delete.message", recCount), resources.getString(
                "comfirm.delete.title"), JOptionPane.YES_NO_OPTION,
                JOptionPane.ERROR_MESSAGE, resources.getIcon("comfirm.delete.icon"));
        if( result != JOptionPane.YES_OPTION)
            return null;
        // The records are fetched again to build the task; the count shown in the dialog came from
        // the earlier call.
        EraseRecordsTask task = new EraseRecordsTask(recordHeadersPanel
                .getActionRecords(recordActionsPanel.getSelectionOption()));
        // Blocks input to the whole application while the erase runs.
        task.setInputBlocker(new DefaultInputBlocker(task, Task.BlockingScope.APPLICATION, getMainFrame(), null));

        task.addTaskListener(new TaskListener.Adapter<Object, Object>()
        {
            public void failed(TaskEvent<Throwable> event)
            {
                JOptionPane.showMessageDialog(getMainFrame(), resources.getString("deletefailed.message"),
                        resources.getString("deletefailed.title"), JOptionPane.ERROR_MESSAGE,
                        resources.getIcon("deletefailed.icon"));
            }

            // finished is called however the task ended, so the list, the analysis fields and a
            // fresh header load follow a failure too.
            public void finished(TaskEvent<Void> event)
            {
                emptyHandsetRecordList();
                analysisPanel.clearFields();
                getContext().getTaskService().execute(readRecordHeaders());
            }

            private void emptyHandsetRecordList()
            {
                // Removes the records one at a time through the iterator, so the list's listeners
                // and the proxy see each removal.
                Iterator<Record> it = handsetRecords.iterator();
                while( it.hasNext())
                {
                    it.next();
                    it.remove();
                }
            }
        });
        return task;

    }

    @Action(name = Actions.RESET_HANDSET_TIME_ACTION, block = Task.BlockingScope.APPLICATION, enabledProperty = "resetHandsetTimeEnabled")
    public Task<Object, Object> resetHandsetTime()
    {
        logger.info("Reseting Handset Time");
        ResetTimeTask rst = new ResetTimeTask();
        rst.addTaskListener(taskStatusListener);
        return rst;
    }

    @Action(name = Actions.READ_RECORD_HEADER_ACTION, block = Task.BlockingScope.APPLICATION, enabledProperty = "readRecordHeadersEnabled")
    public Task<Object, Object> readRecordHeaders()
    {
        logger.info("Load Handset Data: Calibration, Headers");
        // The task reports hardware details to both the details panel and the shared listener, and
        // it sends each header as it arrives.
        LoadHandsetDataTask handsetTask = new LoadHandsetDataTask();
        handsetTask.setInputBlocker(new DefaultInputBlocker(handsetTask, Task.BlockingScope.APPLICATION, getMainFrame(), null));
        handsetTask.addHardwareVersionDataAvailableListener(htInfoDisplay);
        handsetTask.addHardwareVersionDataAvailableListener(taskStatusListener);
        handsetTask.addRecordHeaderListener(new RecordLoaderListener()
        {
            public void recordDataReceived(Record record)
            {
            }

            // Called on the task's thread, so the add is done under the list's write lock, which
            // the Swing proxy also uses.
            public void recordHeaderReceived(Record record)
            {
                handsetRecords.getReadWriteLock().writeLock().lock();
                try
                {
                    handsetRecords.add(record);
                } finally
                {
                    handsetRecords.getReadWriteLock().writeLock().unlock();
                }
            }
        });
        // After success, the shared listener enables the record actions.
        handsetTask.addTaskListener(taskStatusListener);
        return handsetTask;
    }

    /**
     * Listeners for processing updates from Task service, displaying
     * notification boxes for rerror conditions or handling logic when a task is
     * completed.
     */
    private class TaskEndListener extends TaskListener.Adapter<Object, Object>
            implements HardwareDetailsAvailableListener
    {

        private CalibrationData calibration;

        /**
         * A message containing "Unknown Application" gets the port-in-use dialog. Any other
         * failure shows a general text with the exception's message as the title. Both dialogs
         * have no parent frame.
         */
        public void failed(TaskEvent<Throwable> event)
        {
            Throwable e = event.getValue();
            Pattern portInUse = Pattern.compile("Unknown Application");
            if( e.getMessage() != null && portInUse.matcher(e.getMessage()).find())
            {
                JOptionPane.showMessageDialog(null, resources.getString("Port.InUseText"),
                        resources.getString("Port.InUseTitleText"), JOptionPane.ERROR_MESSAGE,
                        resources.getIcon("warning.icon"));
            } else
                JOptionPane.showMessageDialog(null, resources.getString("GeneralUnknwonFailure"), e
                        .getLocalizedMessage(), JOptionPane.ERROR_MESSAGE, resources.getIcon("warning.icon"));
        }

        public void cancelled(TaskEvent<Void> event)
        {
            // A cancelled read-data task is cancelled again with interruption allowed.
            if( event.getSource() instanceof ReadRecordDataTask)
            {
                ReadRecordDataTask task = (ReadRecordDataTask) event.getSource();
                task.cancel(true);
            }
            if( event.getSource() instanceof LoadHandsetDataTask)
            {
                // A cancelled header load can be run again; the headers it read are dropped, as the
                // next load reads them all.
                handsetRecords.getReadWriteLock().writeLock().lock();
                try
                {
                    handsetRecords.clear();
                } finally
                {
                    handsetRecords.getReadWriteLock().writeLock().unlock();
                }
                // Lets the user start the header load again after a cancel.
                setReadRecordHeadersEnabled(true);
            }
        }

        public void succeeded(TaskEvent<Object> pev)
        {
            if( pev.getSource() instanceof LoadHandsetDataTask)
            {
                // header download finished, enable the record actions
                boolean recExists = recordHeadersPanel.getActionRecords(RecordDownloadOption.ALL).length > 0;
                setReadRecordDataEnabled(recExists);
                setDeleteRecordDataEnabled(recExists);
                setReadRecordHeadersEnabled(!recExists);
                setAmendEnabled(recExists);
                warnIfCalibrationDue();
            } else if( pev.getSource() instanceof ReadRecordDataTask)
            {
                // read data task completed
                Record[] recsWithData = (Record[]) pev.getValue();
                RecordImportTask recordSaverTask = new RecordImportTask(HandsetApplication.this, recsWithData, false);
                // Runs the import as a separate task; the read task has already ended when this
                // runs.
                getContext().getTaskService().execute(recordSaverTask);
            }

        }

        /**
         * Stores the calibration data of the handset for the later
         * calibration check.
         */
        public void hardwareDetailsAvailable(HardwareVersionDetails details)
        {
            // Holds the latest details' calibration; it is still null if no details have arrived,
            // and then no check is made.
            calibration = details.getCalibrationData();
        }

        private void warnIfCalibrationDue()
        {
            if( calibration == null)
                return;
            Date currentCalibrated = calibration.getCurrentCalibrationTime();
            Date voltageCalibrated = calibration.getVoltageCalibrationTime();
            Date today = Constants.CURRENT_DATE;
            // A date after the PC's current date is only logged, and no popup is shown.
            if( currentCalibrated.after(today) || voltageCalibrated.after(today))
            {
                logger.warn("Calibration times are in the future according to PC time, ignoring" +
                        "V: " + voltageCalibrated.toString() +
                        " I:" + currentCalibrated.toString());
                return;
            }
            // Either date older than TWO_YEAR_MS is enough; a recent voltage calibration does not
            // cover an old current calibration.
            if( today.getTime() - currentCalibrated.getTime() > Constants.TWO_YEAR_MS
                    || today.getTime() - voltageCalibrated.getTime() > Constants.TWO_YEAR_MS)

            {
                JOptionPane.showMessageDialog(getMainFrame(),
                        resources.getString("CalibrationDue.message"),
                        resources.getString("CalibrationDue.title"),
                        JOptionPane.WARNING_MESSAGE,
                        resources.getIcon("CalibrationDue.icon"));
            }
        }
    }

    /**
     * displays a one button popup : a click on the button is equivalent to
     * pressing "read headers"
     */
    private void showDefaultPopup()
    {
        // The button copies the name and small icon of the read-headers action but has its own
        // listener, so it runs the action's task directly.
        javax.swing.Action action = getContext().getActionMap().get(Actions.READ_RECORD_HEADER_ACTION);
        JButton readAction = new JButton(action.getValue(javax.swing.Action.NAME).toString(), (Icon) action
                .getValue(javax.swing.Action.SMALL_ICON));
        // The empty options array gives a dialog with no standard buttons; the only button is the
        // one passed as the message.
        final JOptionPane pane = new JOptionPane(readAction, JOptionPane.PLAIN_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION,
                null, new Object[] {});
        final JDialog dialog = pane.createDialog(resources.getString("defaultpopup.title"));
        readAction.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent arg0)
            {
                // The dialog is disposed before the task starts, so the task's input blocker is
                // not hidden behind the modal popup.
                dialog.dispose();
                getContext().getTaskService().execute(readRecordHeaders());
            }
        });
        // Modal, so ready() does not return until the popup is closed; closing it without the
        // button leaves the user at the main window with no load started.
        dialog.setModal(true);
        dialog.setIconImage(getMainFrame().getIconImage());
        dialog.setVisible(true);
    }

    private void setActionsDefaultStates()
    {
        setQuitEnabled(true);
        setReadRecordDataEnabled(false);
        setReadRecordHeadersEnabled(true);
        setResetHandsetTimeEnabled(true);
        setDeleteRecordDataEnabled(false);
        setAmendEnabled(false);
    }

    public boolean isQuitEnabled()
    {
        return quitEnabled;
    }

    /**
     * Each setter fires a property change with the old and new value, which is what updates the
     * bound action's enabled state.
     */
    public void setQuitEnabled(boolean enabled)
    {
        boolean old = quitEnabled;
        quitEnabled = enabled;
        firePropertyChange("quitEnabled", old, enabled);
    }

    public boolean isReadRecordDataEnabled()
    {
        return readRecordDataEnabled;
    }

    public void setReadRecordDataEnabled(boolean readRecordDataEnabled)
    {
        boolean old = this.readRecordDataEnabled;
        this.readRecordDataEnabled = readRecordDataEnabled;
        firePropertyChange("readRecordDataEnabled", old, readRecordDataEnabled);
    }

    public boolean isDeleteRecordDataEnabled()
    {
        return deleteRecordDataEnabled;
    }

    public void setDeleteRecordDataEnabled(boolean deleteRecordDataEnabled)
    {
        boolean old = this.deleteRecordDataEnabled;
        this.deleteRecordDataEnabled = deleteRecordDataEnabled;
        firePropertyChange("deleteRecordDataEnabled", old, deleteRecordDataEnabled);
    }

    public boolean isReadRecordHeadersEnabled()
    {
        return readRecordHeadersEnabled;
    }

    public void setReadRecordHeadersEnabled(boolean readRecordHeadersEnabled)
    {
        boolean old = this.readRecordHeadersEnabled;
        this.readRecordHeadersEnabled = readRecordHeadersEnabled;
        firePropertyChange("readRecordHeadersEnabled", old, readRecordHeadersEnabled);
    }

    public boolean isResetHandsetTimeEnabled()
    {
        return resetHandsetTimeEnabled;
    }

    public void setResetHandsetTimeEnabled(boolean resetHandsetTimeEnabled)
    {
        boolean old = this.resetHandsetTimeEnabled;
        this.resetHandsetTimeEnabled = resetHandsetTimeEnabled;
        firePropertyChange("resetHandsetTimeEnabled", old, resetHandsetTimeEnabled);
    }

    public boolean isAmendEnabled()
    {
        return amendEnabled;
    }

    public void setAmendEnabled(boolean amendEnabled)
    {
        // the amend action is kept disabled
        this.amendEnabled = false;
    }

    public static void main(String... args)
    {
        // Set before launch so that end() stops the JVM for this standalone run.
        systemExit = true;
        // Downloaded records go to the home database, which the main program starts otherwise.
        DatabaseGateway.initialize();
        // Starts the framework lifecycle (initialize, startup, ready) for this class with no
        // arguments.
        Application.launch(HandsetApplication.class, null);
    }
}
