package dalvalin.profile.db;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * The local database: an embedded Apache Derby database in a folder of its own, under the user's
 * local application data (LOCALAPPDATA, else the user's home folder). The system property
 * dalvalin.profile.db.folder names another folder, e.g. for a test.
 */
public class EmbeddedDatabase extends ReplayProDatabase {

    public static final String FOLDER_PROPERTY = "dalvalin.profile.db.folder";
    private static final String SCHEMA_SCRIPT = "derby/schema.sql";
    private static final String DATABASE_NAME = "database";

    private final File folder;

    public EmbeddedDatabase(String alias) {
        super(alias);
        // The property wins over LOCALAPPDATA and user.home. It is read once, when the object is
        // made, so it must be set before that.
        String path = System.getProperty(FOLDER_PROPERTY);
        if (path == null) {
            String base = System.getenv("LOCALAPPDATA");
            if (base == null)
                base = System.getProperty("user.home");
            path = base + File.separator + "Dalvalin" + File.separator + "ReplayPro";
        }
        // Absolute, so the database name does not depend on the folder the program was started
        // from.
        folder = new File(path).getAbsoluteFile();
    }

    /**
     * Makes the folder and, when the database does not exist yet, an empty Derby database in it.
     *
     * @return true when the database already existed, false when its schema must be made
     */
    public boolean prepareDatabaseFolder() throws SQLException {
        File database = new File(folder, DATABASE_NAME);
        // Derby writes service.properties into every database folder it creates, so this file
        // marks a database that already exists.
        if (new File(database, "service.properties").isFile())
            return true;
        // mkdirs also makes missing parent folders. It is only tried when the folder is not there
        // yet.
        if (!folder.isDirectory() && !folder.mkdirs())
            throw new SQLException("Cannot create database folder " + folder);
        logger.info("Creating local database in " + database);
        // ;create=true makes Derby create the database on first connect. The connection serves
        // only that purpose and is closed at once.
        DriverManager.getConnection(getConnectionString() + ";create=true").close();
        return false;
    }

    /**
     * Runs the schema script of the current version on the new database; statements end with ';'.
     */
    public boolean runNewSchemaScript(Connection con) throws FileNotFoundException, UnsupportedEncodingException {
        // The name is resolved relative to this class's package, giving
        // dalvalin/profile/db/derby/schema.sql on the class path.
        InputStream in = EmbeddedDatabase.class.getResourceAsStream(SCHEMA_SCRIPT);
        if (in == null)
            throw new FileNotFoundException("Schema script " + SCHEMA_SCRIPT + " not found");
        InputStreamReader scriptReader = new InputStreamReader(in, "UTF-8");
        StringBuilder script = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(scriptReader)) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Only lines that start with -- are dropped. A comment after SQL on the same line
                // stays in the script.
                if (!line.trim().startsWith("--"))
                    script.append(line).append('\n');
            }
        } catch (IOException ex) {
            logger.error("Cannot read schema script " + SCHEMA_SCRIPT, ex);
            return false;
        }
        try (Statement statement = con.createStatement()) {
            // Splits on every ';', so the script must not hold a ';' inside a string literal or a
            // statement body.
            for (String sql : script.toString().split(";")) {
                // The text after the last ';', or between two ';', can be blank and is skipped.
                if (sql.trim().length() > 0)
                    statement.execute(sql.trim());
            }
            // A failure part way does not undo statements already run here; that depends on the
            // commit mode of con.
            return true;
        } catch (SQLException ex) {
            logger.error("Schema script failed", ex);
            return false;
        }
    }

    @Override
    protected Map<String, String> getConnectionDatabaseSpecificProperties() {
        Map<String, String> props = new HashMap<String, String>();
        props.put("hibernate.dialect", "org.hibernate.dialect.DerbyDialect");
        // The same driver class that registerDatabaseDriver loads.
        props.put("hibernate.connection.driver_class", "org.apache.derby.iapi.jdbc.AutoloadedDriver");
        return props;
    }

    @Override
    protected void registerDatabaseDriver() throws SQLException {
        // derby.log goes beside the database, not into the working folder
        if (System.getProperty("derby.stream.error.file") == null)
            System.setProperty("derby.stream.error.file", new File(folder, "derby.log").getPath());
        // Loading the class registers Derby's driver with DriverManager.
        try {
            Class.forName("org.apache.derby.iapi.jdbc.AutoloadedDriver");
        } catch (ClassNotFoundException ex) {
            throw new SQLException("Derby driver not found", ex);
        }
    }

    /**
     * Closes the session factory and shuts Derby down for this database, so another program can
     * open it.
     */
    @Override
    public void close() {
        // The session factory is closed first, since Derby's shutdown below ends every connection
        // to the database.
        if (dbSessionFactory != null) {
            dbSessionFactory.close();
            dbSessionFactory = null;
        }
        if (initialized) {
            try {
                // ;shutdown=true on a database URL stops only that database, not the whole engine.
                // Derby always answers it with an SQLException.
                DriverManager.getConnection(getConnectionString() + ";shutdown=true");
            } catch (SQLException ex) {
                // Derby reports a clean shutdown of one database as SQLState 08006
                if (!"08006".equals(ex.getSQLState()))
                    logger.warn("Derby shutdown failed", ex);
            }
        }
        // Cleared even when the shutdown failed, so a second close skips the shutdown.
        initialized = false;
    }

    @Override
    public String getPort() {
        // No port or host: the local database is reached by its file path alone.
        return "";
    }

    @Override
    protected String getProtocolString() {
        return "jdbc:derby:";
    }

    @Override
    public String getHostDescription() {
        return folder.getPath();
    }

    @Override
    public String getHostString() {
        return "";
    }

    @Override
    public String getDatabaseName() {
        // Backslashes become '/', which Derby accepts on every platform, so the name stays the
        // same path on Windows.
        return new File(folder, DATABASE_NAME).getPath().replace('\\', '/');
    }

    @Override
    public boolean isDelPrivRequired() {
        return false;
    }
}
