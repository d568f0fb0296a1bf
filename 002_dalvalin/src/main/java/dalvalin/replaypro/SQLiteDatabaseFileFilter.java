/*
 * Shows all directories and any file whose lower-cased name ends in .records, with a localized
 * description and a fixed fallback when no resource reader is given.
 */
package dalvalin.replaypro;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import dalvalin.common.ResourceReader;

class SQLiteDatabaseFileFilter extends FileFilter {

	private final ResourceReader resReader;

	SQLiteDatabaseFileFilter(ResourceReader resReader) {		
		this.resReader = resReader;
	}

	public boolean accept(File f) {

		if(f.isDirectory())
			return true;

		String filename = f.getName().toLowerCase();
		if(filename.endsWith(".records")){
			return true;
		}else
			return false;
	}

	public String getDescription() {

		if(resReader == null)
			return "P3 Database file";

		return resReader.getString("database-file-filter.description");
	}
}
