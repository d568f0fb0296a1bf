/*
 * Shows a save dialog for one file, opening at the last visited location, and returns the chosen
 * file, or null when the dialog is not approved.
 */
package dalvalin.replaypro;

import java.io.File;

import javax.swing.JFileChooser;

import dalvalin.common.Context;
import dalvalin.profile.ProfilePreferences;

public class DestinationFileChooser {

	private final Context context;

	public DestinationFileChooser(Context context) {
		this.context = context;
	}

	public File show(){
		JFileChooser chooser = new JFileChooser(ProfilePreferences.getLastVisitedFile());

		chooser.setDialogTitle(context.getResReader().getString("diag.export-cbd.title"));

		chooser.setDialogType(JFileChooser.SAVE_DIALOG);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

		int result = chooser.showSaveDialog(context.getMainFrame());

		if(result == JFileChooser.APPROVE_OPTION){
			File file = chooser.getSelectedFile();
			// Stored only on approval, so a cancelled dialog leaves the remembered location
			// unchanged.
			ProfilePreferences.setLastVisitedFile(file);
			return file;
		}else{
			return null;
		}
	}
	
}
