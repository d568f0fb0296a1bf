package dalvalin.profile.db;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import dalvalin.profile.comm.utils.ProfileUtils;

/**
 * A MySQL/MariaDB server database, reached with the MariaDB driver as the machine user with no
 * password. Its schema is made on the server beforehand, with the script mysql/schema.sql of
 * this package's resources.
 */
public class MysqlDatabase extends ReplayProDatabase {

    private final String host;
    private final String name;
    private final String port;

    public MysqlDatabase(String host, String name, String port, String alias) {
        super(alias);
        this.host = host;
        this.name = name;
        this.port = port;
    }

    @Override
    protected Map<String, String> getConnectionDatabaseSpecificProperties() {
        String user = ProfileUtils.GetMachineUser();
        Map<String, String> props = new HashMap<String, String>();
        props.put("hibernate.dialect", "org.hibernate.dialect.MySQL5InnoDBDialect");
        props.put("hibernate.connection.driver_class", "org.mariadb.jdbc.Driver");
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
            Class.forName("org.mariadb.jdbc.Driver");
        } catch (ClassNotFoundException ex) {
            throw new SQLException("MariaDB driver not found", ex);
        }
    }

    @Override
    public void close() {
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
        return "jdbc:mariadb://";
    }

    @Override
    public String getHostDescription() {
        return "MySQL " + host + (port.length() > 0 ? ":" + port : "");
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
        return true;
    }
}
