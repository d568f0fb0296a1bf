package dalvalin.common.comms;

import java.io.File;

import javax.swing.filechooser.FileSystemView;

/**
 * Collection of filesystem related helper functions.
 * 
 */
public class Filesystem {

	private Filesystem() {
	}

	/**
	 * Returns the ProfileP3 root drive path.
	 * The ProfileP3 is marked with a drive name starting with "ProfileP3" and contains the profile.records sqlite database file
	 */
	public static File getProfileDrivePath() {
		// The first root whose display name starts with "ProfileP3" wins; if several devices are
		// attached, the order of File.listRoots() decides which one is used.
		FileSystemView fsv = FileSystemView.getFileSystemView();

		File[] roots = File.listRoots();
		for (File root : roots) {
			String fileDisplayName = fsv.getSystemDisplayName(root);
			if (fileDisplayName.startsWith("ProfileP3")) {
				// return root path of profile device
				return root;
			}
		}

		// Null means no matching drive; SqliteConnector turns this into an IOException.
		return null;
	}
}
