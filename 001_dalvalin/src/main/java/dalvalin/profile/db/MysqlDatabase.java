package dalvalin.profile.db;

/**
 * A MySQL/MariaDB server database, reached with the MariaDB driver as the machine user with no
 * password. Its schema is made on the server beforehand, with the script mysql/schema.sql of
 * this package's resources.
 */
public class MysqlDatabase extends ServerDatabase {

    public MysqlDatabase(String host, String name, String port, String alias) {
        super(host, name, port, alias, "MySQL", "org.mariadb.jdbc.Driver",
                "org.hibernate.dialect.MySQL5InnoDBDialect", "jdbc:mariadb://");
    }
}
