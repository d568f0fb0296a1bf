/*
 * Implements the view context on top of a Swing Application Framework context: it builds a
 * ResourceReader from that context's resource map and owns one Guava EventBus for the lifetime of
 * the object. Every dialog helper passes its title and message through the reader as resource
 * keys, then hands the resolved text to JOptionPane or JXErrorPane. Because the reader is null
 * when the context is null, the dialog helpers, getMainFrame and getApplication all need a
 * non-null context or they throw NullPointerException.
 */
package dalvalin.common;

import com.google.common.eventbus.EventBus;

import java.awt.Component;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jdesktop.application.ApplicationContext;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.error.ErrorInfo;

/**
 * Base implementation of {@code Context}.
 *
 */
public class BaseContextImpl implements Context {

  /**
   * Set once in the constructor; may be null.
   */
  protected final ApplicationContext appContext;
  /**
   * Null exactly when the application context is null.
   */
  protected final ResourceReader resReader;
  protected final EventBus bus;

  private boolean plusLicense = false;
  private Map<String, Object> plusLicenseOptions = null;

  public BaseContextImpl(final ApplicationContext context) {
    super();
    this.appContext = context;
    if (this.appContext != null) {
      // The resource map comes from the given context, so keys resolve against that context's
      // resources.
      this.resReader = new ResourceReader(context.getResourceMap());
    } else {
      this.resReader = null;
    }
    // The bus identifier is getClass().toString(), for example "class
    // dalvalin.common.BaseContextImpl", so a subclass gets a bus named after the subclass.
    this.bus = new EventBus(this.getClass().toString());
  }



  /**
   * Get event bus.
   */
  @Override
  public EventBus getEventBus() {
    return this.bus;
  }

  /**
   * Return ApplicationContext for Swing Application Framework.
   */
  @Override
  public ApplicationContext getSAFContext() {
    return appContext;
  }

  /**
   * Get resource reader, a simple wrapper on the resource map.
   */
  @Override
  public ResourceReader getResReader() {
    return resReader;
  }

  /**
   * Return application's main frame.
   */
  @Override
  public JFrame getMainFrame() {
    return getApplication().getMainFrame();
  }

  /**
   * Return SAF application object.
   */
  @Override
  public SingleFrameApplication getApplication() {
    // Casts without a check, so an application that is not a SingleFrameApplication raises
    // ClassCastException here.
    return (SingleFrameApplication) this.appContext.getApplication();
  }

  /**
   * Only the message key receives formatArgs; the title is resolved without arguments. The result
   * is the JOptionPane option code: YES_OPTION (0), NO_OPTION (1), or CLOSED_OPTION (-1) when the
   * window is closed.
   */
  @Override
  public int showConfirmDialog(final Component parent, final String title, final String message, final Object... formatArgs) {
    return JOptionPane.showConfirmDialog(
        parent,
        this.resReader.getString(message, formatArgs),
        this.resReader.getString(title),
        JOptionPane.YES_NO_OPTION);
  }

  @Override
  public String showInputDialog(final Component parent, final String title, final String message) {
    final String response = JOptionPane.showInputDialog(
        parent,
        this.resReader.getString(message),
        this.resReader.getString(title),
        JOptionPane.QUESTION_MESSAGE);
    // JOptionPane returns null on cancel or close; mapping that to the empty string means callers
    // cannot tell cancel apart from an empty entry.
    return response == null ? Constants.EMPTY_STRING : response;
  }

  @Override
  public void showMessageDialog(final Component parent, final String title, final String message) {
    JOptionPane.showMessageDialog(
        parent,
        this.resReader.getString(message),
        this.resReader.getString(title),
        JOptionPane.INFORMATION_MESSAGE);
  }

  @Override
  public void showMessageDialog(final Component parent, final String title, final String message, final String icon) {
    // The icon is looked up by resource key just like the texts.
    JOptionPane.showMessageDialog(
        parent,
        this.resReader.getString(message),
        this.resReader.getString(title),
        JOptionPane.INFORMATION_MESSAGE,
        this.resReader.getIcon(icon));
  }

  @Override
  public void showModalDialog(final JPanel dialogPanel) {
    // The main frame is the owner, so the dialog belongs to the application window.
    final JDialog dialog = new JDialog(this.getMainFrame());
    dialog.setContentPane(dialogPanel);
    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    // Because the dialog is modal, showing it blocks the calling thread until the dialog is
    // closed, and DISPOSE_ON_CLOSE releases it afterwards.
    dialog.setModal(true);
    // Pack must come before show so the size follows the panel's preferred size.
    dialog.pack();
    this.getApplication().show(dialog);
  }

  @Override
  public void showErrorDialog(final Component parent, final Throwable throwable, final Map<String, String> errorMap) {
    // The title comes from the fixed key "ov.dialog-error.title" and the message is the
    // throwable's own message, which may be null. The level is SEVERE and errorMap is passed as
    // extra state; RTask passes null here.
    JXErrorPane.showDialog(parent, new ErrorInfo(
        this.resReader.getString("ov.dialog-error.title"),
        throwable.getMessage(),
        null,
        null,
        throwable,
        Level.SEVERE,
        errorMap));
  }

  /**
   * Enables the PLUS license with the given options.
   * 
   * @param options license options
   */
  public void enablePLUSLicense(final Map<String, Object> options) {
    // Only stores the flag and options in this object.
    this.plusLicense = true;
    this.plusLicenseOptions = options;
  }

}
