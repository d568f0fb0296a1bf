/*
 * Opens a multi-select open dialog at the given location where files and folders can be picked
 * through two filters, a custom file view and an accessory panel. Titles, button texts, the icon
 * and the filter descriptions come from the context's resource reader, and the dialog is parented
 * to the main frame.
 */
package dalvalin.replaypro;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileView;

import dalvalin.common.Context;
import dalvalin.common.ResourceReader;
import dalvalin.common.utils.RecordFileFilter;
import dalvalin.common.utils.RecordFileView;

public final class FileChooser {

	private final Context ctx;

	public FileChooser(Context ctx) {
		this.ctx = ctx;
	}

	public File[] show(File defaultLocation){

		ResourceReader resReader = ctx.getResReader();

		JFileChooser chooser = new JFileChooser(defaultLocation);
		chooser.setDialogTitle(resReader.getString("diag.file-chooser.title"));
		// With the accept-all filter off, only the two filters added below are offered.
		chooser.setAcceptAllFileFilterUsed(false);

		chooser.setApproveButtonText(resReader.getString( "diag.file-chooser.approve-button.text"));
		chooser.setApproveButtonToolTipText(resReader.getString("diag.file-chooser.approve-button.toolTipText"));


		RecordFileFilter rff = new RecordFileFilter(resReader);
		chooser.addChoosableFileFilter(rff);

		SQLiteDatabaseFileFilter sqlf = new SQLiteDatabaseFileFilter(resReader);
		chooser.addChoosableFileFilter(sqlf);


		FileView fileView = new RecordFileView(resReader.getIcon("record-file-filter.icon"));
		chooser.setFileView(fileView);

		JPanel accesory = new ChooserAccesory(chooser, resReader);
		chooser.setAccessory(accesory);


		/* set the initial state of the dialog */
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		chooser.setMultiSelectionEnabled(true);
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

		/* show the dialog */
		int result = chooser.showOpenDialog(ctx.getMainFrame());

		// Only an explicit cancel yields null; any other result returns the selected array, which
		// may be empty.
		if(result == JFileChooser.CANCEL_OPTION){
			return null;
		}

		return chooser.getSelectedFiles();
	}
	
}
