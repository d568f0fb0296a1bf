/*
 * Shows a save-style dialog limited to directories, opening at the last visited location, and
 * returns the chosen folder, or null when the dialog is not approved.
 */
package dalvalin.replaypro;

import java.io.File;

import javax.swing.JFileChooser;

import dalvalin.common.Context;
import dalvalin.profile.ProfilePreferences;

/**
 * A folder chooser wrapper.
 */
public class DestinationFolderChooser {

	private final Context mContext;

	public DestinationFolderChooser(Context ctx) {
		mContext = ctx;
	}

	public File show(){

		// Create a file chooser
		JFileChooser fc = new JFileChooser(ProfilePreferences.getLastVisitedFile());

		fc.setDialogType(JFileChooser.SAVE_DIALOG);
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fc.setDialogTitle(mContext.getResReader().getString("folder-select-diag.title"));

		int result = fc.showSaveDialog(mContext.getMainFrame());

		if(result != JFileChooser.APPROVE_OPTION){
			return null;
		}
		File f = fc.getSelectedFile();
		// Writes the same preference the file chooser reads, so the next dialog from either class
		// opens at this folder.
		ProfilePreferences.setLastVisitedFile(f);
		return f;
	}
}
