package dalvalin.swing;

import org.jdesktop.application.ApplicationAction;
import org.jdesktop.application.Task;

import dalvalin.common.BlockingDialogInputBlocker;

/**
 * The input blocker of the programs' tasks: the library's blocking dialog blocker, whose
 * public block() and unblock() let a task (ApplicationTask) block and unblock on its own.
 */
public class DefaultInputBlocker extends BlockingDialogInputBlocker
{
	/**
	 * The arguments go unchanged to the library blocker. The scope chooses whether the action, a
	 * component, the window or the application is blocked.
	 */
	public DefaultInputBlocker(Task task, Task.BlockingScope scope, Object target, ApplicationAction action)
	{
		super(task, scope, target, action);
	}
}
