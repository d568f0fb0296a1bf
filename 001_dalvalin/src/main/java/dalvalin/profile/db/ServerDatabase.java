/*
 * Subclasses give the constructor everything that differs between server kinds: a display label,
 * the JDBC driver class, the Hibernate dialect and the URL prefix. The overridden getters then
 * hand these values and the host, name and port back to ReplayProDatabase.
 * getConnectionDatabaseSpecificProperties builds the login settings, registerDatabaseDriver loads
 * the driver by name, and close releases only the Hibernate session factory.
 */
package dalvalin.profile.db;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import dalvalin.profile.comm.utils.ProfileUtils;

/**
 * A database on a server, reached through its JDBC driver as the machine user with no password.
 * Its schema is made on the server beforehand, with the script of this package's resources that
 * the subclass names.
 */
public abstract class ServerDatabase extends ReplayProDatabase {

    private final String host;
    private final String name;
    private final String port;
    /**
     * A label such as "MySQL" or "MS SQL" that appears in the driver error message and at the
     * start of getHostDescription.
     */
    private final String kind;
    private final String driverClass;
    private final String dialect;
    private final String protocol;

    /**
     * MysqlDatabase and MSSqlDatabase pass fixed literals for kind, driverClass, dialect and
     * protocol, so only host, name, port and alias come from the caller.
     */
    protected ServerDatabase(String host, String name, String port, String alias, String kind,
            String driverClass, String dialect, String protocol) {
        super(alias);
        this.host = host;
        this.name = name;
        this.port = port;
        this.kind = kind;
        this.driverClass = driverClass;
        this.dialect = dialect;
        this.protocol = protocol;
    }

    @Override
    protected Map<String, String> getConnectionDatabaseSpecificProperties() {
        // One user name fills both the Hibernate keys and the plain "user" key, so the two logins
        // can't differ. A new map is built on each call, which lets MSSqlDatabase add its own key
        // to the result of super.
        String user = ProfileUtils.GetMachineUser();
        Map<String, String> props = new HashMap<String, String>();
        props.put("hibernate.dialect", dialect);
        props.put("hibernate.connection.driver_class", driverClass);
        props.put("hibernate.connection.username", user);
        props.put("hibernate.connection.password", "");
        // the plain JDBC connection of ReplayProDatabase.initialize reads these
        props.put("user", user);
        props.put("password", "");
        return props;
    }

    @Override
    protected void registerDatabaseDriver() throws SQLException {
        try {
            // Loading the class by name lets the driver register itself with DriverManager. A
            // missing jar becomes an SQLException whose message names the kind.
            Class.forName(driverClass);
        } catch (ClassNotFoundException ex) {
            throw new SQLException(kind + " driver not found", ex);
        }
    }

    @Override
    public void close() {
        // Nulling the factory makes a second close a no-op.
        if (dbSessionFactory != null) {
            dbSessionFactory.close();
            dbSessionFactory = null;
        }
        initialized = false;
    }

    @Override
    public String getPort() {
        return port;
    }

    @Override
    protected String getProtocolString() {
        return protocol;
    }

    @Override
    public String getHostDescription() {
        // An empty port drops the colon: host "db1" with port "3306" gives "MySQL db1:3306", and
        // with port "" it gives "MySQL db1".
        return kind + " " + host + (port.length() > 0 ? ":" + port : "");
    }

    @Override
    public String getHostString() {
        return host;
    }

    @Override
    public String getDatabaseName() {
        return name;
    }

    @Override
    public boolean isDelPrivRequired() {
        // Returns the opposite of EmbeddedDatabase, which returns false.
        return true;
    }
}
