/*
 * Shows a modal open dialog over the main frame, titled from the resource reader, and returns the
 * single regular file the user approves. It returns null when the dialog is cancelled or closed.
 */
package dalvalin.replaypro.p3reader;

import java.io.File;

import javax.swing.JFileChooser;

import dalvalin.common.Context;

public class SQLiteDatabaseFileChooser {

  final Context ctx;

  public SQLiteDatabaseFileChooser(final Context ctx) {
    this.ctx = ctx;
  }

  public File show() {
    JFileChooser chooser = new JFileChooser();
    chooser.setDialogType(JFileChooser.OPEN_DIALOG);
    chooser.setMultiSelectionEnabled(false);
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    chooser.setDialogTitle(ctx.getResReader().getString("chooser.internal-database-file.title"));

    int result = chooser.showOpenDialog(ctx.getMainFrame());
    if (result == JFileChooser.APPROVE_OPTION) {
      return chooser.getSelectedFile();
    }
    return null;
  }
}
