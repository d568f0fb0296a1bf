/*
 * Base for background tasks bound to the context's application. On failure it logs the cause and
 * shows the error in a dialog over the main frame.
 */
package dalvalin.common;

import org.apache.log4j.Logger;
import org.jdesktop.application.Task;

/**
 * Recorder application task.
 */
public abstract class RTask<T, V> extends Task<T, V> {

  private Logger logger = Logger.getLogger(RTask.class);
  protected final Context context;

  /**
   * Create recorder task.
   *
   * @param c context
   */
  public RTask(final Context c) {
    // The context must be non-null and already hold its application.
    super(c.getApplication());
    this.context = c;
  }

  @Override
  protected void failed(final Throwable cause) {
    this.logger.warn("", cause);
    this.context.showErrorDialog(this.context.getMainFrame(), cause, null);
  }

}
