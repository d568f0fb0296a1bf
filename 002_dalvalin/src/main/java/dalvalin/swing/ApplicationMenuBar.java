/*
 * Base menu bar whose subclasses fetch actions by name from the running application.
 */
package dalvalin.swing;

import javax.swing.Action;
import javax.swing.JMenuBar;

import org.jdesktop.application.Application;
import org.jdesktop.application.ApplicationContext;

public abstract class ApplicationMenuBar extends JMenuBar
{
    protected Action getActionByName(String name) {
        ApplicationContext ctx = Application.getInstance().getContext();
        // ActionMap.get yields null when no action is bound to the name.
        return ctx.getActionMap().get(name);
    }
}
