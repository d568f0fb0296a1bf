package dalvalin.profile.db;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import dalvalin.profile.comm.utils.ProfileUtils;

/**
 * A Microsoft SQL Server database, reached with the jTDS driver as the machine user with no
 * password. Its schema is made on the server beforehand, with the script mssql/schema.sql of
 * this package's resources.
 */
public class MSSqlDatabase extends ReplayProDatabase {

    private final String host;
    private final String name;
    private final String port;

    public MSSqlDatabase(String host, String name, String port, String alias) {
        super(alias);
        this.host = host;
        this.name = name;
        this.port = port;
    }

    @Override
    protected Map<String, String> getConnectionDatabaseSpecificProperties() {
        String user = ProfileUtils.GetMachineUser();
        Map<String, String> props = new HashMap<String, String>();
        props.put("hibernate.dialect", "org.hibernate.dialect.SQLServerDialect");
        props.put("hibernate.connection.driver_class", "net.sourceforge.jtds.jdbc.Driver");
        props.put("hibernate.connection.username", user);
        props.put("hibernate.connection.password", "");
        // the identity of an insert is read through getGeneratedKeys
        props.put("hibernate.jdbc.use_get_generated_keys", "true");
        // the plain JDBC connection of ReplayProDatabase.initialize reads these
        props.put("user", user);
        props.put("password", "");
        return props;
    }

    @Override
    protected void registerDatabaseDriver() throws SQLException {
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
        } catch (ClassNotFoundException ex) {
            throw new SQLException("jTDS driver not found", ex);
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
        return "jdbc:jtds:sqlserver://";
    }

    @Override
    public String getHostDescription() {
        return "MS SQL " + host + (port.length() > 0 ? ":" + port : "");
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
