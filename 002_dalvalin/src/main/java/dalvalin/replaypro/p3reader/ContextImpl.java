/*
 * Reader context that only hands the framework's application context to BaseContextImpl.
 */
package dalvalin.replaypro.p3reader;

import dalvalin.common.BaseContextImpl;

import org.jdesktop.application.ApplicationContext;

public class ContextImpl extends BaseContextImpl {

  public ContextImpl(final ApplicationContext appContext) {
    super(appContext);
  }
}
