package dalvalin.common;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.jdesktop.application.ApplicationAction;
import org.jdesktop.application.Task;

/**
 * Blocks input while a task runs with a modal dialog over the target's window. The dialog shows
 * the task's message and a progress bar following the task's progress, and a Cancel button when
 * the task lets the user cancel it. block() and unblock() are called on the event dispatch
 * thread.
 */
public class BlockingDialogInputBlocker extends Task.InputBlocker {

  private JDialog dialog;
  private JLabel messageLabel;
  private JProgressBar progressBar;
  /**
   * Set by block and cleared by unblock, so a show that block queued is dropped when unblock runs
   * before it.
   */
  private boolean blocked;

  /**
   * Registered only while the dialog exists, so the label and the bar it updates have been
   * created.
   */
  private final PropertyChangeListener taskListener = new PropertyChangeListener() {
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
      if (Task.PROP_MESSAGE.equals(evt.getPropertyName())) {
        showMessage((String) evt.getNewValue());
      } else if ("progress".equals(evt.getPropertyName())) {
        // A progress event means the task reports progress, so the bar stops being indeterminate
        // from then on.
        progressBar.setIndeterminate(false);
        progressBar.setValue((Integer) evt.getNewValue());
      }
    }
  };

  public BlockingDialogInputBlocker(final Task task, final Task.BlockingScope scope,
      final Object target, final ApplicationAction action) {
    super(task, scope, target, action);
  }

  /**
   * The modal dialog is shown after the current event, so the caller returns first; it is not
   * shown when unblock came in the meantime or the task is already done.
   */
  @Override
  public void block() {
    blocked = true;
    // A second block call reuses the dialog and does not register the listener twice.
    if (dialog == null) {
      dialog = createDialog();
      getTask().addPropertyChangeListener(taskListener);
    }
    // setVisible(true) on a modal dialog does not return until the dialog is hidden, so it is
    // queued instead of called here.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        if (blocked && dialog != null && !dialog.isVisible() && !getTask().isDone()) {
          dialog.setVisible(true);
        }
      }
    });
  }

  @Override
  public void unblock() {
    blocked = false;
    if (dialog != null) {
      // Removed before disposing, so property changes after unblock no longer reach the label and
      // bar.
      getTask().removePropertyChangeListener(taskListener);
      dialog.setVisible(false);
      dialog.dispose();
      // Null lets the next block build a new dialog and register the listener again.
      dialog = null;
    }
  }

  private JDialog createDialog() {
    final Task task = getTask();
    final Window owner = getOwner();
    // The owner is null when the target is neither a window nor inside one; the dialog then has no
    // owner.
    final JDialog d = new JDialog(owner, Dialog.ModalityType.APPLICATION_MODAL);
    String title = task.getTitle();
    if (title == null && owner instanceof Frame) {
      title = ((Frame) owner).getTitle();
    }
    d.setTitle(title);
    // The close box is ignored, so the dialog goes away only through unblock.
    d.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

    messageLabel = new JLabel();
    showMessage(task.getMessage());
    progressBar = new JProgressBar(0, 100);
    // A task without valid progress starts with an indeterminate bar; the first progress event
    // switches it.
    progressBar.setIndeterminate(!task.isProgressPropertyValid());
    progressBar.setValue(task.getProgress());

    final JPanel panel = new JPanel(new BorderLayout(0, 8));
    panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
    panel.add(messageLabel, BorderLayout.NORTH);
    panel.add(progressBar, BorderLayout.CENTER);
    if (task.getUserCanCancel()) {
      final JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
      cancel.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(final ActionEvent e) {
          // Disabled first, so further clicks do not cancel again while the task winds down.
          cancel.setEnabled(false);
          task.cancel(true);
        }
      });
      final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
      buttons.add(cancel);
      panel.add(buttons, BorderLayout.SOUTH);
    }
    d.setContentPane(panel);
    d.pack();
    // At least 360 pixels wide, so a short message does not give a narrow dialog; the packed
    // height is kept.
    d.setSize(Math.max(d.getWidth(), 360), d.getHeight());
    d.setLocationRelativeTo(owner);
    return d;
  }

  private void showMessage(final String message) {
    // a blank keeps the label's height while there is no message
    messageLabel.setText(message == null || message.length() == 0 ? " " : message);
  }

  private Window getOwner() {
    final Object target = getTarget();
    if (target instanceof Window) {
      return (Window) target;
    }
    // Other components use their window ancestor, which is null while they are in no window.
    if (target instanceof Component) {
      return SwingUtilities.getWindowAncestor((Component) target);
    }
    return null;
  }
}
