package dalvalin.replaypro.task;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import dalvalin.common.Progressor;
import dalvalin.common.utils.FileUtils;
import dalvalin.profile.bean.Record;
import dalvalin.profile.bean.exin.RecordFileFactory;
import dalvalin.profile.bean.exin.RecordImportException;
import dalvalin.profile.db.DatabaseGateway;
import dalvalin.swing.DefaultInputBlocker;

import org.apache.log4j.Logger;
import org.jdesktop.application.Application;
import org.jdesktop.application.Task;
import org.jdesktop.application.TaskEvent;
import org.jdesktop.application.TaskListener;

/**
 * Import Replay Records File task.
 */
public class RecordImportTask extends ApplicationTask<List<File>, Void> implements Progressor
{

	private static final Logger logger = Logger.getLogger(RecordImportTask.class);
	private File[] files;
	private List<Record> records;
	private boolean amend;

	//Detail progress
	private int step = -1;
	private int currentProgress = 0;

	/**
	 * @param files Files to import
	 *
	 * defaults to {@code amend=false}
	 */
	public RecordImportTask(Application application, final File[] files)
	{
		this(application, files, false);
	}

	/**
	 * @param files Files to import
	 * @param amend if false, records are saved in batches while importing.
	 */
	public RecordImportTask(Application application, final File[] files, boolean amend)
	{
		super(application);
		this.files = files;
		this.amend = amend;

		configure();
	}

	/**
	 * @param records Records already loaded to be persisted to Database
	 * @param amend if false, records are saved in batches while importing.
	 */
	public RecordImportTask(Application application, final Record[] records, boolean amend)
	{
		super(application);
		this.records = Arrays.asList(records);
		this.amend = amend;

		configure();
	}

	private void configure()
	{
		addTaskListener(new TaskListener.Adapter<List<File>, Void>()
		{
			@Override
			public void failed(TaskEvent<Throwable> event)
			{
				JOptionPane.showMessageDialog(getMainFrame(),
						event.getValue().getLocalizedMessage(),
						getResourceMap().getString("failoptionpane.title"),
						JOptionPane.ERROR_MESSAGE,
						getResourceMap().getIcon("failoptionpane.icon"));

				logger.warn("Record Import failed: " + event.getValue());
			}

			@Override
			public void succeeded(TaskEvent<List<File>> event)
			{
				List<File> importFailList = event.getValue();
				if (importFailList.size() != 0)
				{
					//deliver the list of files that failed to import.
					StringBuilder builder = new StringBuilder(importFailList.size() * 22);
					for (File f : importFailList)
					{
						logger.warn("Import fail: " + f.getName());
						builder.append(f.getName()).append("\n");
					}

					JTextArea message = new JTextArea(builder.toString());
					message.setEditable(false);

					JOptionPane.showMessageDialog(getMainFrame(),
							new JScrollPane(message),
							getResourceMap().getString("failoptionpane.title"),
							JOptionPane.ERROR_MESSAGE,
							getResourceMap().getIcon("failoptionpane.icon"));
				}
			}
		});

		setInputBlocker(new DefaultInputBlocker(this, Task.BlockingScope.APPLICATION, getMainFrame(), null));
	}

	@Override
	protected List<File> doInBackground() throws Exception
	{
		logger.info("Records to Database");
		List<File> importFailList = new ArrayList<File>(20);

		if (files != null && files.length > 0)
		{
			if (logger.isDebugEnabled())
				logger.debug("Importing from files");

			List<File> fileList = FileUtils.recursiveLoadOfFiles(files);// this can return 0 length list

			// The file path replaces any preloaded record list.
			records = new ArrayList<Record>(60);
			//half of the task = file import, the rest = database save.
			step = fileList.isEmpty() ? -1 : 9800 / (fileList.size() * 2);

			//import all records
			for (File f : fileList)
			{
				if (Thread.currentThread().isInterrupted())
				{
					// On cancellation null is returned, and the succeeded listener does not allow
					// for a null list.
					return null;
				}
				message("ImportingRecord.text", f.getName());
				currentProgress += step;
				setProgress(currentProgress / 100);

				try
				{
					Record record = RecordFileFactory.read(f);
					records.add(record);
				}
				catch (RecordImportException e)
				{
					logger.warn("File Import Failed: " + f.getName(), e);
					// One bad file is logged and listed, and the import goes on with the remaining
					// files.
					importFailList.add(f);
				}

				//run bulk input first if we're not amending
				if (amend == false && records.size() > 50)
				{
					// Once more than 50 records have built up (so batches of 51) they are written
					// and dropped to limit memory; with amend set, everything is saved at the end.
					DatabaseGateway.GetHomeDatabase().saveRecords(records, this);

					records.clear();
					records = new ArrayList<Record>(50);
				}
			}
		}// records[] preloaded or been loaded physically

		if (logger.isDebugEnabled())
			logger.debug("Saving records");

		if (records != null && records.size() != 0)
		{
			if (step == -1)//records passed in directly
			{
				// Preloaded records have no file phase, so the whole 9800 scale is spread over the
				// save callbacks.
				step = 9800 / records.size();
			}

			//final writing of records
			DatabaseGateway.GetHomeDatabase().saveRecords(records, this);
		}

		return importFailList;
	}

	@Override
	public void setMessageValue(String mess, Object... args)
	{
		// The incoming message key is ignored; saving progress always shows SavingRecord.text with
		// the given arguments.
		message("SavingRecord.text", args);
	}

	@Override
	public void setProgressValue(int currentStep)
	{
		//The currentStep isn't used here; each call advances by one step.
		currentProgress += step;
		setProgress(currentProgress / 100);
	}
}
