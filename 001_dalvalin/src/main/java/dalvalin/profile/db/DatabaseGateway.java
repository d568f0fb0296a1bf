package dalvalin.profile.db;

import dalvalin.profile.ProfilePreferences;
import dalvalin.profile.exception.DatabaseException;

import org.apache.log4j.Logger;

/**
 * Holds the one home database of the JVM. Every program started in the same JVM (main window,
 * Search, Graph, Handset, P3 reader) works on this database.
 */
public final class DatabaseGateway {

    private static final Logger logger = Logger.getLogger(DatabaseGateway.class);
    private static ReplayProDatabase homeDatabase;

    private DatabaseGateway() {
    }

    /**
     * Starts the home database stored in the preferences. A failure is logged and leaves the
     * gateway not running, so the program still starts and reports the missing database itself.
     */
    public static synchronized void initialize() {
        try {
            initialize(ProfilePreferences.getHomeDatabase());
        } catch (DatabaseException ex) {
            logger.error("Failed to start the home database", ex);
        }
    }

    /**
     * Starts the given database and makes it the home database.
     *
     * @return number of records in the database
     */
    public static synchronized int initialize(ReplayProDatabase database) throws DatabaseException {
        // The database becomes home only after its initialize succeeds. A throw leaves the
        // previous home database in place.
        database.initialize();
        homeDatabase = database;
        int count = database.getRecordCount();
        logger.info("Home database " + database.getAlias() + " started, records: " + count);
        return count;
    }

    public static synchronized boolean isRunning() {
        return homeDatabase != null && homeDatabase.isInitialized();
    }

    /**
     * Closes the home database; a second call does nothing.
     */
    public static synchronized void shutDown() {
        if (homeDatabase == null)
            return;
        ReplayProDatabase database = homeDatabase;
        // Cleared before close, so a close that throws still leaves the gateway empty and a later
        // shutDown does nothing.
        homeDatabase = null;
        database.close();
        logger.info("Home database " + database.getAlias() + " shut down");
    }

    public static synchronized ReplayProDatabase GetHomeDatabase() {
        return homeDatabase;
    }

    /**
     * Only for use while a home database is set; without one, homeDatabase is null.
     */
    public static synchronized String getHomeDatabaseAlias() {
        return homeDatabase.getAlias();
    }

    public static synchronized String getHomeDatabaseConnectionString() {
        return homeDatabase.getConnectionString();
    }

    public static boolean isDelPrivilegeAvail() {
        // Without a home database, the delete privilege counts as absent.
        ReplayProDatabase database = GetHomeDatabase();
        return database != null && database.isDelPrivAvailable();
    }
}
