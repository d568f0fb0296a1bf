package dalvalin.profile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import dalvalin.profile.db.EmbeddedDatabase;
import dalvalin.profile.db.MSSqlDatabase;
import dalvalin.profile.db.MysqlDatabase;
import dalvalin.profile.db.ReplayProDatabase;
import dalvalin.profile.exception.DatabaseException;

/**
 * Wrapper class for the user preferences of this package.
 * 
 */
public final class ProfilePreferences {

	/**
	 * All values live in the per-user preferences node for this package, so every accessor here
	 * reads and writes the same shared store.
	 */
	private static final Preferences preferences = Preferences
			.userNodeForPackage(ProfilePreferences.class);
	private static final String SERIAL_PORT = "SerialPort";
	private static final String PORT_BAUDRATE = "SerialPortBaudRate";
	private static final String LAST_VISITED_FILE = "LastVisitedFile";
	private static final String APP_NAME = "ApplicationName";
	private static final String APP_FULL_NAME = "FullApplicationName";
	private static final String APP_VERSION = "ApplicationVersion";
	static {
		if (getProperty(APP_NAME, "").length() == 0) {
			setProperty(APP_NAME, "JReplay Pro");
			setProperty(APP_FULL_NAME, "Replay Pro Java Edition");
		}
		setProperty(APP_VERSION, "1.18.x");
	}

	/**
	 * Keys of the delta threshold values: relative (REL) and absolute (ABS)
	 * thresholds.
	 */
	public enum AnalysisDeltaParameters {
		/** Max pot to min pot buffer spring relative difference, % */
		BFFR_THRESHOLD_REL,
		/** Max pot to min pot arm controlling spring relative difference, % */
		ACON_THRESHOLD_REL,
		/** Max pot to min pot difference between buffer and arm controlling springs, % */
		BFFR2ACON_THRESHOLD_REL,
		/** Max pot to min pot difference of main contact springs, % */
		MCON_THRESHOLD_REL,
		/** Max pot to min pot buffer spring absolute difference, volts */
		BFFR_THRESHOLD_ABS,
		/** Max pot to min pot arm controlling spring absolute difference, volts */
		ACON_THRESHOLD_ABS,
		/** Max pot to min pot difference between buffer and arm controlling springs, volts */
		BFFR2ACON_THRESHOLD_ABS,
		/** Max pot to min pot difference of main contact springs, volts */
		MCON_THRESHOLD_ABS
	}

	public static Preferences getPreferencesStorage() {
		return preferences;
	}

	/**
	 * Returns 0 when no comparison mode is stored.
	 */
	public static int getDeltaComparisonMode() {
		return getIntegerProperty("delta-comparison.mode", 0);
	}

	public static void setDeltaComparisonMode(int mode) {
		setProperty("delta-comparison.mode", mode);
	}

	/**
	 * Returns the threshold value of the given parameter, 5 if not stored.
	 * 
	 * @return Delta threshold
	 */
	public static double getDeltaAbsThreshold(AnalysisDeltaParameters parameter) {
		return getDeltaThreshold(parameter, 5d);
	}

	/**
	 * Returns the threshold value of the given parameter, or
	 * <code>defaultValue</code> if not stored.
	 * 
	 * @return Delta threshold
	 */
	public static double getDeltaThreshold(AnalysisDeltaParameters parameter,
			double defaultValue) {
		// The key is the enum constant name, so renaming a constant orphans its stored threshold.
		return getDoubleProperty(parameter.toString(), defaultValue);
	}

	/**
	 * Returns the threshold value of the given parameter, 10 if not stored.
	 * 
	 * @return Delta threshold
	 */
	public static double getDeltaThreshold(AnalysisDeltaParameters parameter) {
		return getDeltaThreshold(parameter, 10d);
	}

	/**
	 * Sets the threshold value of the given parameter.
	 * 
	 * @param deltaDBR
	 *            Delta threshold
	 */
	public static void setDeltaThreshold(AnalysisDeltaParameters parameter,
			double deltaDBR) {
		setProperty(parameter.toString(), deltaDBR);
	}

	public static boolean isFirstRun() {
		// Defaults to true, so a fresh store reports a first run until setFirstRun(false) is
		// called.
		return getBooleanProperty("first.run", true);
	}

	public static void setFirstRun(boolean firstRun) {
		setProperty("first.run", firstRun);
	}

	/**
	 * Method stores the database properties in the preferences node. In order
	 * to retrieve the registered databases one should then use
	 * {@link #getRegisteredDatabases()} method.
	 * 
	 * @param databases
	 *            List of registered databases
	 */
	public static void setRegisteredDatabases(ReplayProDatabase[] databases) {
		// Index 0 is reserved for the home entry, so the other databases fill indexes 1, 2 and on
		// in array order.
		int i = 1; // keep the home DB on the first element
		for (ReplayProDatabase db : databases) {
			// With more than one home entry, each one overwrites index 0 and only the last is
			// kept.
			if (db.isHomeConnection())
				setHomeDatabase(db);
			else
				setDatabaseDetailsAtIndex(db, i++);
		}
		// The count is the full array length, home included; for three databases with one home the
		// keys are indexes 0, 1 and 2 with a count of 3.
		setRegisteredDatabaseCount(databases.length);
	}

	/**
	 * Method returns array of the registered database details, the home
	 * database first.
	 * <p>
	 * Invoked method is the opposite of {@link #setRegisteredDatabases(ReplayProDatabase[])}.
	 * 
	 * @return Collection of the database details
	 */
	public static ReplayProDatabase[] getRegisteredDatabases() {
		// With no count stored, the count defaults to 1, so a fresh store yields the home entry
		// alone.
		final int registeredDatabaseCount = getRegisteredDatabaseCount();
		ReplayProDatabase[] dbs = new ReplayProDatabase[registeredDatabaseCount];
		if (registeredDatabaseCount == 0)
			return dbs;
		// Reading index 0 with nothing stored gives the embedded "Local" database, since a missing
		// type defaults to "javadb".
		dbs[0] = getHomeDatabase(); // home database is located on the first
		// place
		for (int i = 1; i < registeredDatabaseCount; i++) {
			dbs[i] = getDatabaseDetailsForIndex(i);
		}
		return dbs;
	}

	public static ReplayProDatabase getHomeDatabase() {
		final ReplayProDatabase dbUrl = getDatabaseDetailsForIndex(0);
		// The home flag is set on read, because it is never written to the store.
		dbUrl.setHomeConnection(true);
		return dbUrl;
	}

	public static void setHomeDatabase(ReplayProDatabase dbUrl) {
		setDatabaseDetailsAtIndex(dbUrl, 0);
	}

	/**
	 * Method stores the details of the given database under the given index.
	 * If the index is negative <code>IllegalArgumentException</code> is
	 * thrown.
	 * 
	 * @param database
	 *            -- database whose details are stored
	 * @param index
	 *            -- index of the database
	 */
	private static void setDatabaseDetailsAtIndex(ReplayProDatabase database,
			int index) {
		// Indexes from the registration loop start at 0, so this check only guards direct callers.
		if (index < 0) {
			throw new IllegalArgumentException("index < 0");
		}
		// The embedded type always stores the alias "Local", whatever alias the object carries.
		if (database instanceof EmbeddedDatabase) {
			setProperty("database.home.type" + index, "javadb");
			setProperty("database.home.alias" + index, "Local");
		} else if (database instanceof MysqlDatabase) {
			MysqlDatabase mysqlDb = (MysqlDatabase) database;
			setProperty("database.home.type" + index, "mysql");
			setProperty("database.home.alias" + index, mysqlDb.getAlias());
			setProperty("database.home.name" + index,
					mysqlDb.getDatabaseName());
			// The port is saved through the matching setProperty overload, and read back later as
			// a string.
			setProperty("database.home.port" + index, mysqlDb.getPort());
			setProperty("database.home.location" + index,
					mysqlDb.getHostString());
		} else if (database instanceof MSSqlDatabase) {
			MSSqlDatabase mssqlDatabase = (MSSqlDatabase) database;
			setProperty("database.home.type" + index, "mssql");
			setProperty("database.home.alias" + index,
					mssqlDatabase.getAlias());
			setProperty("database.home.name" + index,
					mssqlDatabase.getDatabaseName());
			setProperty("database.home.port" + index, mssqlDatabase.getPort());
			setProperty("database.home.location" + index,
					mssqlDatabase.getHostString());
		}
	}

	/**
	 * Method returns certain registered database details as being stored by
	 * {@link #setDatabaseDetailsAtIndex(ReplayProDatabase, int)} method.
	 * Unknown types give the local embedded database; a MySQL or MS SQL entry
	 * missing its host, name or port throws <code>DatabaseException</code>.
	 * 
	 * @return Database details stored under the given index
	 */
	private static ReplayProDatabase getDatabaseDetailsForIndex(int index) {
		ReplayProDatabase database = null;
		// A missing type key falls back to the embedded database.
		String databaseType = preferences.get("database.home.type" + index,
				"javadb");
		if ("javadb".equals(databaseType)) {
			String alias = preferences.get("database.home.alias" + index,
					null);
			// A missing alias is read as "Local", matching what the writer stores.
			database = new EmbeddedDatabase(alias == null ? "Local" : alias);
		} else if ("mysql".equals(databaseType)) {
			String host = preferences.get("database.home.location" + index,
					null);
			String name = preferences.get("database.home.name" + index,
					null);
			String port = preferences.get("database.home.port" + index,
					null);
			String alias = preferences.get("database.home.alias" + index,
					null);
			// The alias is not checked, so a server entry can come back with a null alias.
			if (host == null || name == null || port == null)
				throw new DatabaseException("Init parameter missing");
			else
				database = new MysqlDatabase(host, name, port, alias);
		} else if ("mssql".equals(databaseType)) {
			String host = preferences.get("database.home.location" + index,
					null);
			String name = preferences.get("database.home.name" + index,
					null);
			String port = preferences.get("database.home.port" + index,
					null);
			String alias = preferences.get("database.home.alias" + index,
					null);
			if (host == null || name == null || port == null)
				throw new DatabaseException("Init parameter missing");
			else
				database = new MSSqlDatabase(host, name, port, alias);
		} else {
			// Any type string that is not recognised also falls back to the embedded database,
			// with no exception.
			database = new EmbeddedDatabase("Local");
		}

		return database;
	}

	/**
	 * Method wraps {@link #getIntegerProperty(String, int)} with the given
	 * parameter <B>database.count</B>. This parameter stores amount of
	 * registered databases.
	 * 
	 * @return Amount of registered databases, 1 if not stored
	 */
	private static int getRegisteredDatabaseCount() {
		return getIntegerProperty("database.count", 1);
	}

	/**
	 * Method wraps {@link #setProperty(String, int)} with the one parameter
	 * change of <b> database.count </b>. A count of 0 is stored as 1.
	 * 
	 * @param count
	 *            Amount of registered databases
	 */
	private static void setRegisteredDatabaseCount(int count) {
		// A count of 0 is stored as 1, so an empty array passed to setRegisteredDatabases still
		// reads back as the home entry alone.
		setProperty("database.count", count==0?1:count);
	}

	/**
	 * The file the system was used to execute to recently.
	 * 
	 * @return File was used to execute recently, or <code>null</code>
	 */
	public static java.io.File getLastVisitedFile() {
		// Returns null when no path has been stored; whether the file exists is not checked.
		String filePath = getProperty(LAST_VISITED_FILE);
		if (filePath != null)
			return new File(filePath);
		return null;
	}

	/**
	 * Method keeps certain file pointed out by user and used by system to
	 * execute several operations upon. <code>null</code> is ignored.
	 * 
	 * @param file
	 *            Last file used to execute one or another operation upon
	 */
	public static void setLastVisitedFile(java.io.File file) {
		// Only the absolute path is stored, so a later change of working directory does not alter
		// the file it points to.
		if (file != null)
			setProperty(LAST_VISITED_FILE, file.getAbsolutePath());
	}

	/**
	 * Method returns the communication port name entered by user.
	 * 
	 * @return port name entered by the user, or <code>null</code>
	 */
	public static String getSerialPort() {
		// Returns null when no port has been chosen.
		return getProperty(SERIAL_PORT, null);
	}

	/**
	 * Method sets name of the communication port.
	 * 
	 * @param serialPortName
	 *            communication channel
	 */
	public static void setSerialPort(String serialPortName) {
		setProperty(SERIAL_PORT, serialPortName);
	}

	/**
	 * Method returns the short application name, by default:<br> <i>JReplay
	 * Pro</i>
	 * 
	 * @return Short application name
	 */
	public static String getApplicationName() {
		// This can only be null if the key is removed after class load, because the static block
		// seeds it.
		return getProperty(APP_NAME);
	}

	/**
	 * Returns serial interface baud rate.
	 * 
	 * @return Serial interface baud rate, 9600 if not stored.
	 */
	public static int getBaudRate() {
		// Returns 9600 when no rate is stored.
		return getIntegerProperty(PORT_BAUDRATE, 9600);
	}

	/**
	 * Sets serial interface baud rate.
	 * 
	 * @param baud
	 *            Serial interface baud rate.
	 */
	public static void setBaudRate(int baud) {
		setProperty(PORT_BAUDRATE, baud);
	}

	/**
	 * Returns the full application name, by default:<br>
	 * <i>Replay Pro Java Edition</i>
	 * 
	 * @return Full application name
	 */
	public static String getApplicationFullName() {
		return getProperty(APP_FULL_NAME);
	}

	/**
	 * Method returns the implementation version of the package, or the stored
	 * application version if the package has none.
	 * 
	 * @return Application version
	 */
	public static String getApplicationVersion() {
		// The version from the package manifest wins; the stored value is used when no manifest
		// version is present, for example when run outside a packaged jar.
		String applicationVersion = ProfilePreferences.class.getPackage()
				.getImplementationVersion();
		if (applicationVersion == null)
			applicationVersion = getProperty(APP_VERSION);
		return applicationVersion;
	}

	/**
	 * Method stores list of pot records that should be taken for analysis to
	 * persistence storage
	 * 
	 * @param potRecordIds POT record ids, which should be stored
	 */
	public static void storePotRecordIds(List<Long> potRecordIds) {
		// Each id is followed by a comma, so [3, 17] is stored as "3,17," and an empty list is
		// stored as "".
		final StringBuilder toPot = new StringBuilder(250);
		for (Long l : potRecordIds)
			toPot.append(l).append(",");
		// Ids are saved under the home database alias, so each alias keeps its own list; the home
		// entry is read from the store on every call.
		final ReplayProDatabase db = getHomeDatabase();
		setProperty("database." + db.getAlias() + ".pot", toPot.toString());
	}

	/**
	 * Method loads POT ids to the collection, which then can be further used,
	 * for example for creating POT datasets
	 * 
	 * @return List of POT record ids, <b>Non-<code>null</code></b>
	 */
	public static List<Long> loadPotRecordIds() {
		// This uses the same home alias key as storePotRecordIds.
		return loadPotRecordIds(getHomeDatabase().getAlias());
	}

	/**
	 * Method loads POT ids to the collection, which then can be further used,
	 * for example for creating POT datasets
	 * 
	 * @param dbName
	 *            Database name, from which POT IDs should be loaded
	 * @return List of POT record ids, <b>Non-<code>null</code></b>
	 */
	public static List<Long> loadPotRecordIds(String dbName) {
		final List<Long> pots = new ArrayList<Long>(50);
		final String rawPots = getProperty("database." + dbName + ".pot");
		// A missing key and an empty string both give an empty list.
		if (rawPots == null || rawPots.length() == 0)
			return pots;
		// split drops the trailing empty string left by the comma after the last id, and the
		// length check below skips empty pieces such as those from ",,".
		final String[] c = rawPots.split(",");
		if (c.length == 0)
			return pots;
		for (String s : c)
			if (s.length() != 0)
				pots.add(Long.parseLong(s));
		return pots;
	}

	/**
	 * Stores a <code>double</code> value under the given key.
	 * 
	 * @param property
	 * @param value
	 */
	public static void setProperty(String property, double value) {
		preferences.putDouble(property, value);
	}

	/**
	 * Method wraps {@link #getDoubleProperty(String, double)} method with the
	 * default value <code>0.0</code>
	 * 
	 * @see #getDoubleProperty(String, double)
	 * @param key
	 * @return
	 */
	public static double getDoubleProperty(String key) {
		return getDoubleProperty(key, 0);
	}

	/**
	 * Returns <code>double</code> value of the property. If the property does
	 * not exist or is corrupted, given <code>defaultValue</code> is used
	 * 
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public static double getDoubleProperty(String key, double defaultValue) {
		// Values that are stored but cannot be parsed as a double also give the default.
		return preferences.getDouble(key, defaultValue);
	}

	/**
	 * Recommended way to set boolean property to the preferences store. Used
	 * in conjunction with {@link #getBooleanProperty(String)} method.
	 * 
	 * @param flagName
	 *            Property name, should not be null
	 * @param flagValue
	 *            Property value
	 * @see #getBooleanProperty(String)
	 */
	public static void setProperty(String flagName, boolean flagValue) {
		preferences.putBoolean(flagName, flagValue);
	}

	/**
	 * Method returns boolean value of some boolean property, or
	 * <code>false</code> if it is missing or invalid.
	 * 
	 * @see #getBooleanProperty(String, boolean)
	 * @param key
	 *            Boolean property name. Should not be null
	 * @return Boolean value of the key
	 */
	public static boolean getBooleanProperty(String key) {
		return getBooleanProperty(key, false);
	}

	/**
	 * Returns BOOLEAN value of certain property and if fails, then
	 * <code>result</code> value is used.
	 * 
	 * @param key
	 *            Property name
	 * @param result
	 *            Value that would be used in case of an error
	 * @return The value stored under given key, <b>provided it is correct</b>
	 *         otherwise <code>result</code> is returned
	 */
	public static boolean getBooleanProperty(String key, boolean result) {
		// Only "true" or "false", in any case, count as valid; any other stored text gives the
		// default.
		return preferences.getBoolean(key, result);
	}

	/**
	 * Stores an <code>int</code> value under the given key.
	 * 
	 * @param propertyName
	 * @param value
	 * 
	 */
	public static void setProperty(String propertyName, int value) {
		preferences.putInt(propertyName, value);
	}

	/**
	 * Returns the <code>int</code> value stored under the given key, or
	 * <code>0</code> if it is missing or invalid.
	 * 
	 * @param key
	 * @return
	 */
	public static int getIntegerProperty(String key) {
		return getIntegerProperty(key, 0);
	}
	
	/**
	 * Method returns INTEGER value by the given key and if it is not found,
	 * then <code>result</code> is returned.
	 * 
	 * @param key
	 *            Key, which stores an item in the store
	 * @param result
	 *            Value to be returned where key is not found or value is of
	 *            format inadmissible
	 */
	public static int getIntegerProperty(String key, int result) {
		// Text that cannot be parsed as an int gives the default instead of throwing.
		return preferences.getInt(key, result);
	}

	/**
	 * Method stores value by the given key in the preferences store
	 * 
	 * @param key
	 *            String name of the key
	 * @param value
	 *            Any possible value to store
	 */
	public static void setProperty(String key, String value) {
		// Preferences rejects a null key or value, so a null serial port name fails here and is
		// not stored as an empty value.
		preferences.put(key, value);
	}

	/**
	 * Method retrieves property from java preferences store. If such key does
	 * not exist, then <code>null</code> value is returned.
	 * 
	 * @param key
	 *            Key of the property
	 * @return Value under given key or <code>null</code>
	 */
	public static String getProperty(String key) {
		return preferences.get(key, null);
	}

	/**
	 * Method retrieves property from java preferences store. If such key does
	 * not exist, <code>defaultValue</code> is returned.
	 * 
	 * @param key
	 *            Key of the property
	 * @param defaultValue
	 *            Default value in case, key misses
	 * @return Value under given key or <code>defaultValue</code>
	 */
	public static String getProperty(String key, String defaultValue) {
		return preferences.get(key, defaultValue);
	}

	/**
	 * Removing a key makes the next read fall back to that getter's own default.
	 */
	public static void removeKey(String key) {
		preferences.remove(key);
	}

	/**
	 * Only static members are used, so this class is never instantiated.
	 */
	private ProfilePreferences() {
	}

}
