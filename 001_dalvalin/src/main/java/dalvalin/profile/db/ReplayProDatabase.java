/*
 * Base for one database back end: it checks or creates the schema over plain JDBC, builds a
 * Hibernate session factory, and then runs record, property and lookup work through short-lived
 * sessions. initialize must succeed before any data method. Until then newSession refuses to open
 * sessions. Each public data method wraps its work in a DatabaseAction and hands it to
 * performAction. performAction opens a session with a transaction, runs the action, commits, and
 * rolls back on failure. Subclasses supply the driver, the parts of the connection string, any
 * database-specific properties, and the delete-privilege switch.
 */
package dalvalin.profile.db;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import dalvalin.common.Progressor;
import dalvalin.profile.ProfilePreferences;
import dalvalin.profile.bean.BaseObject;
import dalvalin.profile.bean.Property;
import dalvalin.profile.bean.Record;
import dalvalin.profile.bean.RecordProperty;
import dalvalin.profile.bean.Recordings;
import dalvalin.profile.comm.utils.ProfileUtils;
import dalvalin.profile.db.dao.BreakerDAO;
import dalvalin.profile.db.dao.BreakerTypeDAO;
import dalvalin.profile.db.dao.CircuitIdDAO;
import dalvalin.profile.db.dao.ProfileDAO;
import dalvalin.profile.db.dao.PropertyDAO;
import dalvalin.profile.db.dao.RecordDAO;
import dalvalin.profile.db.dao.SubstationDAO;
import dalvalin.profile.exception.DatabaseException;
import dalvalin.profile.exception.DatabaseUrlException;
import dalvalin.profile.exception.DatabaseUserDetailsException;
import dalvalin.profile.exception.TwoInstanceAgainstJavaDB;
import dalvalin.profile.exception.VersionUnSupportedException;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.cfg.Configuration;

public abstract class ReplayProDatabase {

    protected final static Logger logger = Logger.getLogger(ReplayProDatabase.class);
    /**
     * Stays null until initialize builds it; newSession checks both this and the initialized flag.
     */
    protected SessionFactory dbSessionFactory;
    /**
     * Set only on the last line of initialize, after the factory is built, so a failed attempt
     * leaves it false.
     */
    protected boolean initialized;
    /**
     * Links each session opened by newSession to its transaction; commitSession and
     * rollbackSession remove the entry in their finally blocks, so only sessions still in use stay
     * here.
     */
    private final Map<Session, Transaction> transactions = new HashMap<Session, Transaction>(15);
    /**
     * Used as the key when loading stored pot record ids; equals and hashCode ignore it.
     */
    private String alias;
    /**
     * Only stored and returned here; equals and hashCode ignore it.
     */
    private boolean homeConnection;

    protected ReplayProDatabase(String alias) {
        this.alias = alias;
    }

    /**
     * Idempotent: once initialized is true, later calls return at once. An
     * UnsupportedEncodingException or FileNotFoundException is thrown as a DatabaseException and
     * leaves the flag unset, so a later call tries again.
     */
    public final void initialize() throws DatabaseException {
        if(initialized)
            return;

        try {
            registerDatabaseDriver();
            // Built before connecting because the same properties serve two uses: non-embedded
            // drivers receive them on connect, and Hibernate later receives them, including the
            // connection URL.
            Properties props = getConnectionProperties();

            Connection con = null;
            boolean done = false;
            // Embedded databases connect without the Hibernate properties. If
            // prepareDatabaseFolder returns false, the schema script is run on the new connection
            // and committed before success is judged. The DatabaseException thrown here is not an
            // SQLException, so it passes the catch below without being mapped. On any failure here
            // the connection is closed before the error passes on.
            if(this instanceof EmbeddedDatabase) {
                done = ((EmbeddedDatabase) this).prepareDatabaseFolder();
                con = DriverManager.getConnection(getConnectionString());
                try {
                    if(!done)
                        done = ((EmbeddedDatabase) this).runNewSchemaScript(con);
                    con.commit();
                    if(!done)
                        throw new DatabaseException("Failed to access Local Database");
                } catch(Exception ex) {
                    con.close();
                    throw ex;
                }
            }
            else {
                // Non-embedded drivers receive the whole property set, Hibernate keys included, as
                // connection info.
                con = DriverManager.getConnection(getConnectionString(), props);
            }

            if(con != null) {
                // The version check runs inside try/finally, so the connection is closed even when
                // doUpdateSchemaVersion throws VersionUnSupportedException.
                try {
                    confirmDatabaseVersion(con);
                } finally {
                    con.close();
                }
            }

            // The factory is built only after the schema check, so a schema that cannot reach
            // version 4 stops initialization before any session exists.
            Configuration config = getConfiguration();
            config.addProperties(props);
            dbSessionFactory = config.buildSessionFactory();

        } catch(SQLException ex) {
            // The SQLException message is searched with find, so each pattern matches as a
            // substring anywhere in it, and the first match in order decides the exception type;
            // for example, a message containing "Unknown database" becomes DatabaseUrlException
            // "Database not found".
            logger.debug("Message: " + ex.getMessage());
            Pattern pattern = Pattern.compile("Invalid authorization specification: Access denied for user:");
            Pattern connectPruneDbnotfound = Pattern.compile("UnknownHostException");
            Pattern connectPruneDbDbnotfoundMysql = Pattern.compile("Unknown database");
            Pattern connectPruneDbStartFailed = Pattern.compile("Failed to start database");
            if(pattern.matcher(ex.getMessage()).find())
                throw new DatabaseUserDetailsException("Login details incorrect", ex);
            else if(connectPruneDbnotfound.matcher(ex.getMessage()).find())
                throw new DatabaseUrlException("Unknown host", ex);
            else if(connectPruneDbDbnotfoundMysql.matcher(ex.getMessage()).find())
                throw new DatabaseUrlException("Database not found", ex);
            else if(connectPruneDbStartFailed.matcher(ex.getMessage()).find())
                throw new TwoInstanceAgainstJavaDB("Database error", ex);
            else {
                // Only messages matching none of the four patterns are logged at warn level before
                // being wrapped.
                logger.warn("Error initializing database: ", ex);
                throw new DatabaseException("Database error", ex);
            }
        } catch (UnsupportedEncodingException e) {
            throw new DatabaseException("Database error", e);
        } catch (FileNotFoundException e) {
            throw new DatabaseException("Database error", e);
        }

        initialized = true;
    }

    /**
     * Only embedded databases are checked. Any version starting with "1." is treated as "2", and
     * anything other than "4" after trimming goes to doUpdateSchemaVersion. For example, "1.5"
     * becomes "2", and then doUpdateSchemaVersion(con, "2", "4") runs. A stored "3" is passed on
     * as "3".
     */
    protected void confirmDatabaseVersion(Connection con) throws SQLException {
        if(!(this instanceof EmbeddedDatabase))
            return;
        String version = schemaVersion(con);
        logger.info("Schema Version: " + version);
        if(version.trim().startsWith("1."))
            version = "2";
        if(!version.trim().equals("4"))
            doUpdateSchemaVersion(con, version, "4");
    }

    /**
     * Opens its own connection without the property set, unlike the non-embedded path in
     * initialize, and closes it before returning or throwing.
     */
    public String schemaVersion() throws SQLException {
        Connection con = null;
        try {
            con = DriverManager.getConnection(getConnectionString());
            return schemaVersion(con);
        } finally {
            if(con != null)
                con.close();
        }
    }

    /**
     * Returns "1" when the query yields no row; the stored bytes are turned into text with the
     * platform default charset.
     */
    public String schemaVersion(Connection con) throws SQLException {
        Statement statement = con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

        boolean hasResult = statement.execute("SELECT value FROM property WHERE name='schema.version'");
        String version = "1";
        if(hasResult) {
            ResultSet rs = statement.getResultSet();
            if(rs.next())
                version = new String(rs.getBytes("value"));
        }
        return version;
    }

    /**
     * The base form always throws, so any embedded schema not at version 4 fails initialization
     * unless a subclass overrides this to migrate.
     */
    protected void doUpdateSchemaVersion(Connection con, String fromVersion, String newVersion) {
        throw new VersionUnSupportedException(fromVersion, newVersion);
    }

    /**
     * On success, commitSession closes the session, so the isOpen check in finally skips rollback.
     * If the action throws, the session is still open and is rolled back. HibernateException is
     * wrapped in DatabaseException, while other runtime exceptions pass through unchanged.
     */
    public <T> T performAction(DatabaseAction<T> action) {
        Session session = null;
        try {
            // Opened inside the try, so when newSession throws, session stays null and finally
            // does nothing.
            session = newSession();
            T result = action.run(session);

            commitSession(session);

            return result;
        } catch (HibernateException ex) {
            logger.warn("Hibernate: Exception " + ex.getMessage());
            throw new DatabaseException(ex);
        } finally {

            if (session != null && session.isOpen())
                rollbackSession(session);
        }
    }

    public Record findSimilarRecord(final Record record) {
        return performAction(new DatabaseAction<Record>() {
            public Record run(Session session) {
                return RecordDAO.getRecordByExample(record, session);
            }
        });
    }

    public void saveRecords(List<Record> newRecords) {
        saveRecords(newRecords, null);
    }

    /**
     * All records are saved in one transaction. The session is flushed and cleared on every count
     * that is a multiple of 35, such as 35 and 70. This writes pending inserts and detaches saved
     * objects so the session cache does not hold the whole list.
     */
    public void saveRecords(final List<Record> newRecords, final Progressor progressor) {
        performAction(new DatabaseAction<Void>() {
            public Void run(Session session) {
                int count = 0;
                for (Record newRecord : newRecords) {
                    if(progressor != null) {
                        progressor.setMessageValue("", new Object[]{++count, newRecords.size()});
                        progressor.setProgressValue(-1);
                    }
                    RecordDAO.save(newRecord, session);
                    if(count % 35 == 0) {
                        session.flush();
                        session.clear();
                    }
                    // An interrupt ends the loop with a normal return, so performAction commits
                    // the records saved so far rather than rolling back.
                    if(Thread.currentThread().isInterrupted())
                        return null;
                }
                return null;
            }
        });
    }

    /**
     * Updates share one transaction and are flushed on every count that is a multiple of 20,
     * without clearing; an interrupt stops early and commits what was updated.
     */
    public void updateRecords(final Collection<Record> modifiedPots, final Progressor progressor) {
        performAction(new DatabaseAction<Void>() {
            public Void run(Session session) {
                int count = 0;
                for (Record pot : modifiedPots) {
                    if(progressor != null) {
                        progressor.setMessageValue("", new Object[]{++count, modifiedPots.size()});
                        progressor.setProgressValue(-1);
                    }
                    session.update(pot);
                    if(count%20 == 0)
                        session.flush();
                    if(Thread.currentThread().isInterrupted())
                        return null;
                }
                return null;
            }
        });
    }

    /**
     * Each deletion is logged at warn level and flushed on every count that is a multiple of 20;
     * an interrupt stops early and the deletions made so far are committed.
     */
    public void deleteRecords(final Collection<Record> recordsForDeletion, final Progressor progressor) {
        performAction(new DatabaseAction<Void>() {
            public Void run(Session session) {
                int count = 0;
                for (Record recordForDeletion : recordsForDeletion) {
                    if(progressor != null) {
                        progressor.setMessageValue("", new Object[]{++count, recordsForDeletion.size()});
                        progressor.setProgressValue(-1);
                    }
                    logger.warn("RDEL " + recordForDeletion.toString());
                    session.delete(recordForDeletion);
                    if(count%20 == 0)
                        session.flush();
                    if(Thread.currentThread().isInterrupted())
                        return null;
                }
                return null;
            }
        });
    }

    /**
     * The array order is breakers, breaker types, profiles, substations, pot records, circuit ids;
     * callers index it by position. getPotRecords runs in its own session through performAction,
     * not in the session passed here.
     */
    public Object[] getAllEntities() {
        return performAction(new DatabaseAction<Object[]>() {
            public Object[] run(Session session) {
                List breakerList = BreakerDAO.loadAllDistinct(session);
                List breakerTypeList = BreakerTypeDAO.loadAllDistinct(session);
                List profileList = ProfileDAO.loadAll(session);
                List substationList = SubstationDAO.loadAllDistinct(session);
                List circuitIdList = CircuitIdDAO.loadAllDistinct(session);
                List potRecord = getPotRecords();

                return new Object[]{breakerList, breakerTypeList, profileList, substationList, potRecord, circuitIdList};
            }
        });
    }

    /**
     * Returns null for any property other than the four handled here.
     */
    public List<String> getAllEntities(final RecordProperty property) {
        return performAction(new DatabaseAction<List<String>>() {
            public List<String> run(Session session) throws HibernateException {
                if(property == RecordProperty.BREAKER_ID)
                    return BreakerDAO.loadAllDistinct(session);
                if(property == RecordProperty.BREAKER_TYPE)
                    return BreakerTypeDAO.loadAllDistinct(session);
                if(property == RecordProperty.CIRCUIT_ID)
                    return CircuitIdDAO.loadAllDistinct(session);
                if(property == RecordProperty.SUBSTATION)
                    return SubstationDAO.loadAllDistinct(session);
                return null;
            }
        });
    }

    /**
     * An empty stored id list returns an empty list without opening a session; a null list is not
     * short-circuited and goes on to getRecordById.
     */
    public List<Record> getPotRecords() {
        List<Long> poter = ProfilePreferences.loadPotRecordIds(getAlias());
        if(poter != null && poter.size() == 0) {
            return new ArrayList<Record>(0);
        }
        else
            return getRecordById(poter);
    }

    /**
     * Session-taking form for use inside an action that is already running; it does no commit or
     * close of its own.
     */
    public List<Record> getRecordsById(List<Long> ids, Session session) {
        return RecordDAO.fetch(ids, session);
    }

    /**
     * Uses the caller's session; the no-argument form below wraps it in its own transaction.
     */
    public int getRecordCount(Session session) {
        return RecordDAO.count(session);
    }

    public int getRecordCount () {
        return performAction(new DatabaseAction<Integer>() {
            public Integer run(Session session) throws HibernateException {
                return getRecordCount(session);
            }
        });
    }

    /**
     * Returns true when the subclass does not require the privilege, when del.priv.restrict is
     * missing, or when its value is anything but exactly "true". Returns false when del.priv.users
     * is missing or empty. Otherwise the user list is split on commas, then trimmed and
     * lowercased. For example, "admin, Ops" becomes [admin, ops], which matches a machine user
     * "OPS".
     */
    public boolean isDelPrivAvailable(Session session) {
        boolean delPrivRequired = isDelPrivRequired();
        if(!delPrivRequired)
            return true;

        byte[] pp = getPropertyValue("del.priv.restrict", session);

        if(pp != null) {
            if(!"true".equals(new String(pp)))
                return true;

            String machineUser = ProfileUtils.GetMachineUser();

            List<String> users = new ArrayList<String>();

            byte[] pu = getPropertyValue("del.priv.users", session);
            if(pu == null)
                return false;
            String users1 = new String(pu);
            if(users1.length() < 1)
                return false;
            // The comparison is case-insensitive because both the list entries and the machine
            // user are lowercased.
            String[] split = users1.split(",");
            for (String s : split)
                users.add(s.trim().toLowerCase());

            return users.contains(machineUser.toLowerCase());
        }
        else {
            return true;
        }
    }

    /**
     * Runs the session-taking check in its own transaction through performAction.
     */
    public boolean isDelPrivAvailable() {
        return performAction(new DatabaseAction<Boolean>() {
            public Boolean run(Session session) throws HibernateException {
                return isDelPrivAvailable(session);
            }
        });
    }

    /**
     * Opens one session for the whole id list and hands it to getRecordsById.
     */
    public List<Record> getRecordById(final List<Long> ids) {
        return performAction(new DatabaseAction<List<Record>>() {
            public List<Record> run(Session session) {
                return getRecordsById(ids, session);
            }
        });
    }

    /**
     * Returns null when no property has this name, which isDelPrivAvailable treats as an unset
     * switch.
     */
    public byte[] getPropertyValue(String name, Session session) {
        Property property = PropertyDAO.getPropertyByName(name, session);
        return property == null ? null : property.getValue();
    }

    /**
     * Reads one property in its own transaction; returns null when the name is absent.
     */
    public byte[] getPropertyValue(final String key) {
        return performAction(new DatabaseAction<byte[]>() {
            public byte[] run(Session session) {
                return getPropertyValue(key, session);
            }
        });
    }

    /**
     * Writes through the caller's session; the change is committed only when that session's action
     * completes.
     */
    public void setPropertyValue(String name, byte[] value, Session session) {
        PropertyDAO.setPropertyValue(name, value, session);
    }

    /**
     * Writes one property and commits it at once through performAction.
     */
    public void setPropertyValue(final String key, final byte[] value) {
        performAction(new DatabaseAction<Void>() {
            public Void run(Session session) {
                setPropertyValue(key, value, session);
                return null;
            }
        });
    }

    /**
     * Returns the identifier that RecordDAO.save reports, after the insert has been committed.
     */
    public Serializable save(final Record record) {
        return performAction(new DatabaseAction<Serializable>() {
            public Serializable run(Session session) {
                return RecordDAO.save(record, session);
            }
        });
    }

    /**
     * Hibernate's session.load may return a proxy whose state is read on first access, so the
     * result is best used while this session is open.
     */
    public <T extends BaseObject> T load(Class<T> type, Serializable id, Session session) {
        return (T) session.load(type, id);
    }

    /**
     * Loads in its own session, which performAction closes before this returns.
     */
    public <T extends BaseObject> T load(final Class<T> type, final Serializable id) {
        return performAction(new DatabaseAction<T>() {
            public T run(Session session) {
                return load(type, id, session);
            }
        });
    }

    /**
     * The transaction is recorded before the session is returned, so commitSession and
     * rollbackSession can find it. A failure in openSession or in beginTransaction is wrapped in
     * DatabaseException.
     */
    private Session newSession() {
        if (!initialized || dbSessionFactory == null)
            throw new IllegalStateException("Session factory is NULL");
        try {
            Session session = dbSessionFactory.openSession();
            Transaction tx = session.beginTransaction();
            transactions.put(session, tx);
            return session;
        } catch (Exception ex) {
            throw new DatabaseException(ex);
        }
    }

    /**
     * With no recorded transaction this returns at once and leaves the session open. On a failed
     * commit, a rollback is attempted and logged, and the commit error is thrown. The session is
     * closed and its map entry removed in every outcome.
     */
    private void commitSession(Session session) {
        Transaction tx = transactions.get(session);

        if (tx == null)
            return;
        try {
            tx.commit();
        } catch (Exception ex) {
            logger.warn("Failed to commit Tx: " + ex.getMessage());
            try {
                tx.rollback();
            } catch (Exception ex2) {
                logger.warn("Rollback failed");
            }
            throw new DatabaseException(ex);

        } finally {
            try {
                session.close();
            } catch (Exception ex) {
                throw new DatabaseException(ex);
            } finally {
                transactions.remove(session);
            }
        }
    }

    /**
     * Like commitSession, it does nothing for an unknown session. A rollback failure is wrapped
     * and thrown, but the session is still closed and unmapped in the nested finally.
     */
    private void rollbackSession(Session session) {
        Transaction tx = transactions.get(session);

        if (tx == null)
            return;
        try {
            tx.rollback();
        } catch (Exception ex) {
            throw new DatabaseException(ex);
        } finally {
            try {
                session.close();
            } catch (Exception ex) {
                throw new DatabaseException(ex);
            } finally {
                transactions.remove(session);
                if (logger.isDebugEnabled())
                    logger.debug("Rolled back and closed current session.");
            }
        }
    }

    /**
     * Maps only Recordings, Record and Property; initialize adds the connection properties to the
     * result, and subclasses may override this to map more.
     */
    protected Configuration getConfiguration() {
        AnnotationConfiguration configuration = new AnnotationConfiguration();

        configuration.addAnnotatedClass(Recordings.class);
        configuration.addAnnotatedClass(Record.class);
        configuration.addAnnotatedClass(Property.class);

        return configuration;
    }

    /**
     * The database-specific entries go in last, so they replace any common key of the same name.
     */
    private Properties getConnectionProperties() {
        Properties props = new Properties();

        props.put("hibernate.connection.url", getConnectionString());
        props.put("hibernate.show_sql", "false");
        props.put("hibernate.connection.characterEncoding", "UTF-8");
        props.put("hibernate.connection.charSet", "UTF-8");
        props.put("hibernate.connection.useUnicode", "true");
        props.put("hibernate.transaction.factory_class", "org.hibernate.transaction.JDBCTransactionFactory");
        props.putAll(getConnectionDatabaseSpecificProperties());

        return props;
    }

    protected abstract Map<String, String> getConnectionDatabaseSpecificProperties();

    protected abstract void registerDatabaseDriver() throws SQLException;

    public final boolean isInitialized() {
        return initialized;
    }

    public abstract void close();

    public abstract String getPort();

    protected abstract String getProtocolString();

    public String getHostDescription() {
        return "unknown";
    }

    public abstract String getHostString();

    public abstract String getDatabaseName();

    public String getConnectionString() {
        return getProtocolString() + getHostString() + (getPort().length() > 0? ":" + getPort() + "/" : "") + getDatabaseName();
    }

    public String getAlias() {
        return alias;
    }

    public boolean isHomeConnection() {
        return homeConnection;
    }

    public void setHomeConnection(boolean homeConnection) {
        this.homeConnection = homeConnection;
    }

    /**
     * Two instances are equal when port, host string and database name match, even across
     * different subclasses or aliases.
     */
    public boolean equals(Object obj) {
        if(obj == this)
            return true;
        if(obj == null)
            return false;
        if(!(obj instanceof ReplayProDatabase))
            return false;
        ReplayProDatabase db = (ReplayProDatabase) obj;
        return  getPort().equals(db.getPort()) &&
                getHostString().equals(db.getHostString()) &&
                getDatabaseName().equals(db.getDatabaseName());
    }

    /**
     * Hashes the same three values that equals compares, so equal instances get equal hashes.
     */
    public int hashCode() {
        int result = 17;
        result = 31 * result + getPort().hashCode();
        result = 17 * result + getHostString().hashCode();
        result = 17 * result + getDatabaseName().hashCode();
        return result;
    }

    public abstract boolean isDelPrivRequired();

    /**
     * Gives the same string that initialize uses to connect.
     */
    public String toString() {
        return getConnectionString();
    }
}
