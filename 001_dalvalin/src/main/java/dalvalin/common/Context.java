package dalvalin.common;

import com.google.common.eventbus.EventBus;

import java.awt.Component;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.jdesktop.application.ApplicationContext;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The {@code Context} interface is a collection of all resources necessary for a view to work.
 *
 */
public interface Context {

  /**
   * Get event bus.
   */
  EventBus getEventBus();

  /**
   * Return ApplicationContext for Swing Application Framework.
   */
  ApplicationContext getSAFContext();

  /**
   * Get resource reader, a simple wrapper on the resource map.
   */
  ResourceReader getResReader();

  /**
   * Return application's main frame.
   */
  JFrame getMainFrame();

  /**
   * Return SAF application object.
   */
  SingleFrameApplication getApplication();

  /**
   * Show a yes/no confirm dialog and return the chosen option.
   *
   * @param parent parent component
   * @param title title resource key
   * @param message message resource key
   * @param formatArgs message format arguments
   * @return chosen option
   */
  int showConfirmDialog(final Component parent, final String title, final String message, final Object... formatArgs);

  /**
   * Show an input dialog and return the entered text, or an empty string if cancelled.
   *
   * @param parent parent component
   * @param title title resource key
   * @param message message resource key
   * @return entered text
   */
  String showInputDialog(final Component parent, final String title, final String message);

  /**
   * Show an information message dialog.
   * @param parent parent component
   * @param title title resource key
   * @param message message resource key
   */
  void showMessageDialog(final Component parent, final String title, final String message);

  /**
   * Show an information message dialog with an icon.
   *
   * @param parent parent component
   * @param title title resource key
   * @param message message resource key
   * @param iconResource icon resource key
   */
  void showMessageDialog(final Component parent, final String title, final String message, final String iconResource);

  /**
   * Creates modal dialog from given panel and opens it.
   *
   * @param dialogPanel dialog content
   */
  void showModalDialog(final JPanel dialogPanel);

  /**
   * Show an error dialog for the given throwable.
   *
   * @param parent parent component
   * @param exception error to show
   * @param errorMap additional error state
   */
  void showErrorDialog(final Component parent, final Throwable exception, final Map<String, String> errorMap);

}
