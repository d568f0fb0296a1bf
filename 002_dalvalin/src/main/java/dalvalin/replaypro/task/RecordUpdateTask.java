package dalvalin.replaypro.task;

import java.util.Collection;

import dalvalin.profile.bean.Record;
import dalvalin.profile.db.DatabaseGateway;
import dalvalin.swing.DefaultInputBlocker;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.Task;

public class RecordUpdateTask extends ApplicationTask<Void, Void>
{
	private Collection<Record> records;
	private boolean editDialog;

	/**
	 * @param records Records already loaded to be persisted to Database
	 * defaults to {@code amend=false}
	 */
	public RecordUpdateTask(Application application, final Collection<Record> records)
	{
		this(application, records, false);
	}

	/**
	 * @param records Records already loaded to be persisted to Database
	 * @param amend whether application input is blocked while updating.
	 */
	public RecordUpdateTask(Application application, final Collection<Record> records,
			boolean amend)
	{
		super(application);
		this.records = records;
		this.editDialog = amend;

		// Input is blocked only when amend is true; otherwise the task runs without a blocker.
		if (editDialog)
		{
			setInputBlocker(new DefaultInputBlocker(this, Task.BlockingScope.APPLICATION,
					((SingleFrameApplication) getApplication()).getMainFrame(), null));
		}

		setUserCanCancel(false);
	}

	@Override
	protected Void doInBackground() throws Exception
	{
		// Both calls are queued on the event dispatch thread, so unblock runs before block, and
		// block only happens when there are records to write.
		block(false);

		if (records != null && records.size() != 0)
		{
			block(true);
			message("message.wait");

			//final writing of records
			DatabaseGateway.GetHomeDatabase().updateRecords(records, null);
		}

		return null;
	}
}
