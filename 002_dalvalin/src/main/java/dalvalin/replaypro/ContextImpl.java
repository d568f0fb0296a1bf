/*
 * Application context for this program; it passes the framework ApplicationContext straight to
 * BaseContextImpl and adds nothing of its own.
 */
package dalvalin.replaypro;

import dalvalin.common.BaseContextImpl;

import org.jdesktop.application.ApplicationContext;

public class ContextImpl
   extends BaseContextImpl
{
    public ContextImpl(ApplicationContext appContext)
    {
        super(appContext);
    }
}
