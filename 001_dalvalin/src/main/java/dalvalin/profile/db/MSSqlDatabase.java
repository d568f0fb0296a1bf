package dalvalin.profile.db;

import java.util.Map;

/**
 * A Microsoft SQL Server database, reached with the jTDS driver as the machine user with no
 * password. Its schema is made on the server beforehand, with the script mssql/schema.sql of
 * this package's resources.
 */
public class MSSqlDatabase extends ServerDatabase {

    /**
     * host, name and port are kept as given. An empty port is left out of the host description.
     */
    public MSSqlDatabase(String host, String name, String port, String alias) {
        super(host, name, port, alias, "MS SQL", "net.sourceforge.jtds.jdbc.Driver",
                "org.hibernate.dialect.SQLServerDialect", "jdbc:jtds:sqlserver://");
    }

    @Override
    protected Map<String, String> getConnectionDatabaseSpecificProperties() {
        Map<String, String> props = super.getConnectionDatabaseSpecificProperties();
        // the identity of an insert is read through getGeneratedKeys
        props.put("hibernate.jdbc.use_get_generated_keys", "true");
        return props;
    }
}
