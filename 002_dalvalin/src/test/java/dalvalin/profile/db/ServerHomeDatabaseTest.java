package dalvalin.profile.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import dalvalin.profile.ProfilePreferences;
import dalvalin.profile.bean.Record;
import dalvalin.profile.bean.RecordProperty;
import dalvalin.profile.bean.exin.RecordFileFactory;
import dalvalin.profile.bean.exin.RecordFiles;
import dalvalin.profile.comm.utils.ProfileUtils;
import dalvalin.profile.db.dao.CircuitIdDAO;
import dalvalin.stubs.mssql.SqlServerStandIn;

/**
 * The home database on a server, kept by ProfilePreferences and started through DatabaseGateway:
 * MariaDB at 127.0.0.1:3306 (for MySQL) and the SQL Server stand-in, each in a database of the
 * test's own made with the schema script that ships with the code.
 */
public class ServerHomeDatabaseTest {

    @ClassRule
    public static final TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The current time in the name keeps one run from meeting a database an earlier run left
     * behind; the same name serves both servers and the final drop.
     */
    private static final String NAME = "dalvalin_test_" + System.currentTimeMillis();
    private static final String MARIADB = "jdbc:mariadb://127.0.0.1:3306/";

    @BeforeClass
    public static void makeDatabases() throws Exception {
        // Points the user preferences root at the temporary folder, so the registered databases
        // these tests store stay out of the real user's preferences.
        System.setProperty("java.util.prefs.userRoot", tmp.newFolder("prefs").getPath());
        String user = ProfileUtils.GetMachineUser();
        // This connection names no database, because the test database does not exist yet; it logs
        // in as the machine user with an empty password.
        try (Connection con = DriverManager.getConnection(MARIADB, user, "");
             Statement statement = con.createStatement()) {
            statement.execute("CREATE DATABASE " + NAME);
        }
        // allowMultiQueries=true lets the whole schema script, which holds many statements, run in
        // the single execute below.
        try (Connection con = DriverManager.getConnection(MARIADB + NAME + "?allowMultiQueries=true", user, "");
             Statement statement = con.createStatement()) {
            statement.execute(new String(Files.readAllBytes(script("mysql").toPath()), StandardCharsets.UTF_8));
        }
        System.setProperty(SqlServerStandIn.FOLDER_PROPERTY, tmp.newFolder("mssql").getPath());
        SqlServerStandIn.main(new String[] {NAME, script("mssql").getPath()});
    }

    private static File script(String kind) throws Exception {
        File file = new File(tmp.getRoot(), kind + ".sql");
        try (InputStream in = MysqlDatabase.class.getResourceAsStream(kind + "/schema.sql")) {
            Files.copy(in, file.toPath());
        }
        return file;
    }

    @AfterClass
    public static void dropDatabase() throws Exception {
        try (Connection con = DriverManager.getConnection(MARIADB, ProfileUtils.GetMachineUser(), "");
             Statement statement = con.createStatement()) {
            statement.execute("DROP DATABASE IF EXISTS " + NAME);
        }
    }

    @After
    public void stop() {
        // Without this, the gateway started by one test would still be running when the next
        // test's startHome initializes it.
        DatabaseGateway.shutDown();
    }

    /** Keeps the server connection as home beside the local one and starts the gateway on it. */
    private static ReplayProDatabase startHome(ReplayProDatabase server) {
        // The home flag is set before registering, so the stored preferences already name the
        // server as home when initialize reads them.
        server.setHomeConnection(true);
        ProfilePreferences.setRegisteredDatabases(new ReplayProDatabase[] {new EmbeddedDatabase("Local"), server});
        DatabaseGateway.initialize();
        assertTrue(DatabaseGateway.isRunning());
        assertEquals(server.getAlias(), DatabaseGateway.getHomeDatabaseAlias());
        // The gateway's own home database object is returned, not the one passed in, so the checks
        // go through what the gateway opened.
        return DatabaseGateway.GetHomeDatabase();
    }

    @Test
    public void mariaDbHomeTakesRecordsFromFiles() throws Exception {
        recordsAreSavedCountedFoundAndUpdated(startHome(new MysqlDatabase("127.0.0.1", NAME, "3306", "Maria")));
    }

    @Test
    public void sqlServerHomeTakesRecordsFromFiles() throws Exception {
        recordsAreSavedCountedFoundAndUpdated(startHome(new MSSqlDatabase("127.0.0.1", NAME, "1433", "SQLS")));
    }

    private void recordsAreSavedCountedFoundAndUpdated(ReplayProDatabase db) throws Exception {
        // Three records in file formats 5, 4 and 2, all written to one fresh folder and saved in
        // one call.
        File firstFile = RecordFiles.write(new File(tmp.newFolder(), "first.rec"),
            RecordFiles.v5(1234, 7, "2024/03/05 10:15:30", "North", "CB-1", "HVX", "C-12", "first"));
        db.saveRecords(Arrays.asList(RecordFileFactory.read(firstFile),
            RecordFileFactory.read(RecordFiles.write(new File(firstFile.getParent(), "v4.rec"), RecordFiles.v4(77, 3, "2023/01/02 08:00:00", "South", "CB-2", "LVX"))),
            RecordFileFactory.read(RecordFiles.write(new File(firstFile.getParent(), "v2.rec"), RecordFiles.v2(78, 4, "2022/05/06 09:30:00", "South", "CB-3", "LVX")))));
        assertEquals(3, db.getRecordCount());

        // Reading the same file again gives a new Record that was never saved. findSimilarRecord
        // must match it to the stored row, and the "first" comment shows that it did.
        Record again = RecordFileFactory.read(firstFile);
        Record found = db.findSimilarRecord(again);
        assertNotNull(found);
        assertEquals("first", found.getComment());
        found.setSubstation("East");
        found.setCircuit("C-13");
        // Substation and circuit are changed together. The count staying at 3 afterwards shows
        // that the update replaced the row rather than adding one.
        db.updateRecords(Collections.singletonList(found), null);
        assertEquals("East", db.findSimilarRecord(again).getSubstation());
        assertEquals(3, db.getRecordCount());

        // the views, named as the native SQL names them
        assertEquals(new HashSet<Object>(Arrays.asList("CB-1", "CB-2", "CB-3")),
            new HashSet<Object>(db.getAllEntities(RecordProperty.BREAKER_ID)));
        // Compared as sets: East replaced North, and South, which both the v4 and v2 records
        // carry, appears once.
        assertEquals(new HashSet<Object>(Arrays.asList("East", "South")),
            new HashSet<Object>(db.getAllEntities(RecordProperty.SUBSTATION)));
        // Only C-13: C-12 was replaced, and the v4 and v2 writers take no circuit argument.
        assertEquals(Collections.singletonList("C-13"), db.getAllEntities(RecordProperty.CIRCUIT_ID));
        // performAction hands a session to the lambda, so the DAO count runs inside the database's
        // own session handling.
        assertEquals(Integer.valueOf(1), db.performAction(session -> CircuitIdDAO.countByName("C-13", session)));
    }

    @Test
    public void deletingFollowsTheDatabasesPrivilegeProperties() {
        // With no restriction stored, deleting is allowed.
        ReplayProDatabase db = startHome(new MysqlDatabase("127.0.0.1", NAME, "3306", "Maria"));
        // no restriction stored
        assertTrue(DatabaseGateway.isDelPrivilegeAvail());
        db.setPropertyValue("del.priv.restrict", bytes("true"));
        // The machine user is given upper-cased and with spaces around it. The check still passes,
        // so the list is matched regardless of case and surrounding spaces.
        db.setPropertyValue("del.priv.users", bytes("someone, " + ProfileUtils.GetMachineUser().toUpperCase() + " "));
        assertTrue(DatabaseGateway.isDelPrivilegeAvail());
        // Without the machine user in the list, the restriction denies deleting.
        db.setPropertyValue("del.priv.users", bytes("someone,other"));
        assertFalse(DatabaseGateway.isDelPrivilegeAvail());
        // Once the restriction is false, the user list no longer matters.
        db.setPropertyValue("del.priv.restrict", bytes("false"));
        assertTrue(DatabaseGateway.isDelPrivilegeAvail());
    }

    /**
     * Property values are stored as raw bytes, and the text is encoded as ASCII.
     */
    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }
}
