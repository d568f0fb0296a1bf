/*
 * Holds three values from the device's "database" info block: the record count, the database
 * version and the file size. HttpApi.getInfo fills them, and toString prints all three in one
 * line.
 */
package dalvalin.common.comms;

/**
 * Feather light description of the connected device.
 * 
 */
public class Info {

	private int records;
	private int databaseVersion;
	/**
	 * Kept as a double, exactly as decoded from "file_size". No unit is set or converted here.
	 */
	private double databaseFilesize;

	public int getRecords() {
		return records;
	}

	public void setRecords(int records) {
		this.records = records;
	}

	public double getDatabaseFilesize() {
		return databaseFilesize;
	}

	public void setDatabaseFilesize(double databaseFilesize) {
		this.databaseFilesize = databaseFilesize;
	}

	public int getDatabaseVersion() {
		return databaseVersion;
	}

	public void setDatabaseVersion(int databaseVersion) {
		this.databaseVersion = databaseVersion;
	}

	@Override
	public String toString() {
		return "Info [records=" + records + ", databaseVersion=" + databaseVersion + ", databaseFilesize=" + databaseFilesize + "]";
	}

}
