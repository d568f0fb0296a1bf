// Stand-in for a Microsoft SQL Server reached with the jTDS driver: no SQL Server can run here. For tries and tests only.
package dalvalin.stubs.mssql;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Properties;
import java.util.logging.Logger;

import dalvalin.profile.comm.utils.ProfileUtils;

/**
 * Takes the jTDS URLs (jdbc:jtds:sqlserver://host[:port]/database) in place of the jTDS driver and
 * hands each on to an H2 database of that name in MSSQLServer mode, in the folder the system
 * property dalvalin.stubs.mssql.folder names (else java.io.tmpdir/dalvalin-mssql). Like a server
 * it opens only databases that were made beforehand, with {@link #main}.
 * <p>
 * It is active only where it is loaded: name it in the JDK's system property jdbc.drivers
 * (-Djdbc.drivers=dalvalin.stubs.mssql.SqlServerStandIn), or load the class in a test.
 */
public class SqlServerStandIn implements Driver {

    public static final String FOLDER_PROPERTY = "dalvalin.stubs.mssql.folder";
    private static final String PREFIX = "jdbc:jtds:sqlserver://";

    static {
        try {
            // the jTDS driver registers itself when loaded; its URLs come here instead
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            for (Driver driver : Collections.list(DriverManager.getDrivers())) {
                if (driver.acceptsURL(PREFIX))
                    DriverManager.deregisterDriver(driver);
            }
            DriverManager.registerDriver(new SqlServerStandIn());
        } catch (Exception ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        // host[:port]/database[;property=value...]: the database name is all that counts here
        String rest = url.substring(PREFIX.length()).split(";")[0];
        int slash = rest.indexOf('/');
        if (slash < 0 || slash == rest.length() - 1)
            throw new SQLException("No database named in " + url);
        return open(rest.substring(slash + 1), info.getProperty("user", ""), info.getProperty("password", ""), false);
    }

    /**
     * The H2 database of that name; VALUE is a keyword of H2's but not of SQL Server's.
     */
    private static Connection open(String database, String user, String password, boolean create) throws SQLException {
        String folder = System.getProperty(FOLDER_PROPERTY,
                Paths.get(System.getProperty("java.io.tmpdir"), "dalvalin-mssql").toString());
        String url = "jdbc:h2:" + Paths.get(folder, database).toAbsolutePath()
                + ";MODE=MSSQLServer;NON_KEYWORDS=VALUE" + (create ? "" : ";IFEXISTS=TRUE");
        try {
            return DriverManager.getConnection(url, user, password);
        } catch (SQLException ex) {
            throw new SQLException("Cannot open database \"" + database + "\" requested by the login: " + ex.getMessage(), ex);
        }
    }

    /**
     * Makes the database args[0] for the machine user and runs the script file args[1] on it, as
     * sqlcmd would: GO lines end a batch, statements end with ';'.
     */
    public static void main(String[] args) throws Exception {
        String script = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
        try (Connection con = open(args[0], ProfileUtils.GetMachineUser(), "", true);
             Statement statement = con.createStatement()) {
            statement.execute(script.replaceAll("(?mi)^\\s*GO\\s*$", ""));
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        // Empty here, unlike jTDS, which describes its connection properties.
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
