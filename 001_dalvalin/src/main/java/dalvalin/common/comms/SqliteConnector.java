/*
 * Reads records from a local profile.records SQLite file, either at a given path or at the root of
 * the drive whose display name starts with ProfileP3. Both constructors throw IOException when the
 * file is missing or misnamed, which lets createDefault fall back to HTTP. Every read opens,
 * initializes and closes its own database.
 */
package dalvalin.common.comms;

import java.io.File;
import java.io.IOException;
import java.util.List;

import dalvalin.profile.bean.Record;
import dalvalin.profile.db.SQLiteDatabase;

public class SqliteConnector extends ProfileConnector {

	private static final String DefaultFilename = "profile.records";

	private String path2Database;

	public SqliteConnector(String path) throws IOException {
		this.path2Database = path;
		init();
	}

	public SqliteConnector() throws IOException {
		// search filesystem for ProfileP3 device
		File profileDrivePath = Filesystem.getProfileDrivePath();
		if (profileDrivePath == null) {
			throw new IOException("can't find ProfileP3 root drive");
		}

		// Joins the drive path and the file name with "/".
		this.path2Database = profileDrivePath.getAbsolutePath() + "/" + DefaultFilename;

		init();
	}

	private void init() throws IOException {
		if (!new File(path2Database).exists()) {
			String missingPath = path2Database;
			// Clears the path before throwing, so a half-built connector holds no path.
			path2Database = null;
			throw new IOException(missingPath + " doesn't exist");
		}
		// Only a suffix check, so any path whose name ends with profile.records passes.
		if (!path2Database.endsWith(DefaultFilename)) {
			throw new IOException(path2Database + " is not a valid sqlite p3 database");
		}
	}

	@Override
	public List<Record> readHeaders() {
		SQLiteDatabase db = new SQLiteDatabase(path2Database);
		db.initialize();
		List<Record> ls = db.getAllRecords(false);
		db.close();
		return ls;
	}

	/**
	 * Does nothing, because results are not loaded in a separate step for this connector.
	 */
	@Override
	public void readResults(Record r) {
		// nothing
	}

	@Override
	public void readData(Record rec) {
		SQLiteDatabase db = new SQLiteDatabase(path2Database);
		db.initialize();
		db.fetchRecordData(rec);
		db.close();
	}
}
