/*
 * Base task for a SingleFrameApplication; getMainFrame casts the application, so any other
 * Application type throws ClassCastException.
 */
package dalvalin.replaypro.task;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import dalvalin.swing.DefaultInputBlocker;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.Task;

public abstract class ApplicationTask<T, V> extends Task<T, V>
{
	public ApplicationTask(Application application)
	{
		super(application);
	}

	public JFrame getMainFrame()
	{
		return ((SingleFrameApplication) getApplication()).getMainFrame();
	}

	protected void block(final boolean block)
	{
		// Posted to the event thread so it can be called from doInBackground; queued calls run in
		// order, and nothing happens unless the input blocker is a DefaultInputBlocker.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				Task.InputBlocker inputBloker = getInputBlocker();
				if (inputBloker instanceof DefaultInputBlocker)
				{
					DefaultInputBlocker blocker = (DefaultInputBlocker) inputBloker;
					if (block)
					{
						blocker.block();
					}
					else
					{
						blocker.unblock();
					}
				}
			}
		});

	}
}
