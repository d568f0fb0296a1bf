/*
 * Reads profile data from a SQLite file through one JDBC connection that is opened lazily and
 * reused by every query. initialize registers the driver, opens the connection and reads the
 * schema version from the property table. That version picks which column layout the record
 * readers use, so initialize should run before records are read. Each query goes through
 * performAction, which hands a fresh forward-only, read-only Statement to an Action callback,
 * closes it afterwards and turns any SQLException into a DatabaseException. Result rows become
 * Record, Recording, AnalysisResults and Property beans, with waveform blobs loaded either with
 * the record list or later for one record.
 */
package dalvalin.profile.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

import dalvalin.profile.bean.AnalysisResults;
import dalvalin.profile.bean.CurrentProbe;
import dalvalin.profile.bean.Device;
import dalvalin.profile.bean.EventType;
import dalvalin.profile.bean.P3Properties;
import dalvalin.profile.bean.Product;
import dalvalin.profile.bean.Property;
import dalvalin.profile.bean.Record;
import dalvalin.profile.bean.Recording;
import dalvalin.profile.bean.TestOperation;
import dalvalin.profile.exception.DatabaseException;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;
import org.sqlite.JDBC;

/**
 * Keeps no cache of results; the only state carried between calls is the open connection, the
 * schema version read at initialize, and the initialized flag.
 */
public class SQLiteDatabase {
   private static final Logger logger = Logger.getLogger(SQLiteDatabase.class);
   /**
    * Name appended after the JDBC protocol prefix to build the connection URL, as returned by
    * getDatabaseName.
    */
   private String databaseFile;
   /**
    * Starts at 1, so before initialize reads the real value isLegacySchemaVersion is true and
    * every record read uses the legacy layout. Values below 3 select the V2 readers, exactly 3
    * selects V3, and anything above 3 selects V4 for record lists.
    */
   private int schemaVersion = 1;
   /**
    * Set only after initialize has opened the connection and read the schema version. close clears
    * it, and initialize calls close first when it is already set, so a second call reopens the
    * file.
    */
   private boolean initialized = false;

   /**
    * Shared by every action; null means not yet opened or already closed, and getConnection opens
    * it on demand.
    */
   private Connection connection;

   /**
    * Only stores the name; no file is opened until initialize or the first query.
    */
   public SQLiteDatabase(String databaseFile) {
      this.databaseFile = databaseFile;
   }

   /**
    * The first call builds the URL from getProtocolString and getDatabaseName, e.g. "jdbc:sqlite:"
    * plus "profile.db" gives "jdbc:sqlite:profile.db". Later calls return the same connection
    * until close sets it back to null.
    */
   private Connection getConnection() throws SQLException {
      if (connection == null) {
         connection = DriverManager.getConnection(getProtocolString() + getDatabaseName());
      }
      return connection;
   }

   /**
    * The driver is registered before DriverManager is asked for a connection, and the schema
    * version is read only once the connection exists. A SQLException from either step comes out as
    * DatabaseException with initialized still false. A schema value that is not a number makes
    * Double.valueOf throw NumberFormatException, which performAction does not catch, so it leaves
    * initialize with the connection open and initialized false.
    */
   public void initialize() throws DatabaseException {
      if (initialized) {
         // Closing first drops the old connection, so getConnection below opens a new one and the
         // schema version is read afresh.
         close(); // shut down and re-open
      }

      try {
         registerDatabaseDriver();
         connection = getConnection();
      } catch (SQLException e) {
         throw new DatabaseException(e);
      }
      // Must be known before any getAllRecords or fetchRecordData call, because both branch on it;
      // a missing schema.version row yields 1.
      schemaVersion = performAction(new GetSchemaVersionAction());
      logger.info("SQLite Connection. Schema version: " + schemaVersion);

      initialized = true;
   }

   /**
    * Does nothing unless initialize completed or a connection is open. An error while closing is
    * only printed.
    */
   public void close() {
      if (!initialized && connection == null) {
         return;
      }

      if (connection != null) {
         try {
            connection.close();
         } catch (SQLException e) {
            e.printStackTrace();
         } finally {
            // Cleared even when close throws, so the next getConnection opens a new connection
            // instead of returning the one that failed to close.
            connection = null;
         }
      }

      initialized = false;
   }

   /**
    * Runs one action on a statement created from the shared connection, opening the connection
    * first if needed. The statement is closed in finally, and closing a statement also closes the
    * ResultSet it produced, so an action must finish reading its rows before returning.
    * SQLExceptions from createStatement or the action become DatabaseException; other exceptions,
    * such as parse or index errors, pass through unchanged.
    */
   private <T> T performAction(Action<T> action) throws DatabaseException {
      Statement statement = null;
      try {
         // Forward-only and read-only match the single pass each reader makes with next(); no
         // action here updates rows through a ResultSet.
         statement = getConnection().createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
         return action.run(statement);
      } catch (SQLException e) {
         throw new DatabaseException(e);
      } finally {
         if (statement != null) {
            try {
               statement.close();
            } catch (SQLException e) {
               e.printStackTrace();
            }
         }
      }
   }

   public boolean isInitialized() {
      return initialized;
   }

   /**
    * True for schema versions 1 and 2, including the default 1 used before initialize; version 3
    * and above count as current.
    */
   public boolean isLegacySchemaVersion() {
      return schemaVersion < 3;
   }

   /**
    * Looks up a property by exact name with a bound parameter and returns only the first matching
    * row, or null when none matches. The prepared statement is made on the action statement's
    * connection and closed in its own finally, because performAction closes only the plain
    * statement. The value is read as text and turned into bytes with the platform default charset.
    */
   public Property getProperty(final String key) {
      return performAction(new Action<Property>() {
         @Override
         public Property run(Statement statement) throws SQLException {
            PreparedStatement query = statement.getConnection().prepareStatement("SELECT name,value from property WHERE name=?");
            try {
               query.setString(1, key);
               ResultSet p = query.executeQuery();
               if (p.next()) {
                  String name = p.getString(1);
                  String value = p.getString(2);
                  Property property =  new Property();
                  property.setName(name);
                  property.setValue(value.getBytes());
                  return property;
               }
               return null;
            } finally {
               query.close();
            }
         }
      });
   }

   /**
    * Returns every property row in the order SQLite yields them, or an empty list for an empty
    * table; values become bytes with the platform default charset, as in getProperty.
    */
   public List<Property> getAllProperties() {
      return performAction(new Action<List<Property>>() {
         @Override
         public List<Property> run(Statement statement) throws SQLException {
            // A fetch size of 0 leaves the number of rows fetched at a time to the driver, as JDBC
            // defines for that hint.
            statement.setFetchSize(0);
            ResultSet p = statement.executeQuery("SELECT name,value FROM property");
            List<Property> properties = new ArrayList<Property>();
            while (p.next()) {
               Property property = new Property();
               String name = p.getString(1);
               String value = p.getString(2);
               property.setName(name);
               property.setValue(value.getBytes());
               properties.add(property);
            }
            return properties;
         }
      });
   }

   /**
    * Versions 1 and 2 go to getAllRecordsV2, version 3 to getAllRecordsV3, and 4 or higher to
    * getAllRecordsV4. With includeRecordData true each record also carries its waveform
    * recordings; otherwise fetchRecordData can load them later for a single record.
    */
   public List<Record> getAllRecords(boolean includeRecordData) {
      if (isLegacySchemaVersion()) {
         return getAllRecordsV2(includeRecordData);
      } else if (schemaVersion <= 3) {
         return getAllRecordsV3(includeRecordData);
      } else {
         return getAllRecordsV4(includeRecordData);
      }
   }

   /**
    * Reads the newest layout, which stores three devices per record, a tag bitmask and the
    * analysis values as one XML document. With includeRecordData the record table is inner-joined
    * with record_data, so a record without a record_data row is left out of the result; without it
    * only the record table is read.
    */
   private List<Record> getAllRecordsV4(boolean includeRecordData) {
      // Column order in each SELECT must match the read order below: record columns are positions
      // 1 to 17, the nine data blobs 18 to 26 and the nine metadata strings 27 to 35.
      final String sql = includeRecordData ?
            "SELECT " +
                  "r.record_id,number,timestamp,operation,test_type, c_probe,bool_tags,comment,device,device_l2,device_l3,substation,breaker_id,breaker_type,circuit_id,analysis_results_xml,sw_version," +
                  "rd.current,rd.current_L2,rd.current_L3,rd.voltage,rd.voltage_L2,rd.voltage_L3,rd.ac1,rd.ac2,rd.ac3,"+
                  "rd.current_L1_meta,rd.current_L2_meta,rd.current_L3_meta,rd.voltage_L1_meta,rd.voltage_L2_meta,rd.voltage_L3_meta,rd.ac_L1_meta,rd.ac_L2_meta,rd.ac_L3_meta "
                  + "FROM record r INNER JOIN record_data rd ON r.record_id=rd.record_id" :
            "SELECT record_id,number,timestamp,operation,test_type, c_probe,bool_tags,comment,device,device_l2,device_l3,substation,breaker_id,breaker_type,circuit_id,analysis_results_xml,sw_version FROM record r";
      return performAction(new Action<List<Record>>() {
         @Override
         public List<Record> run(Statement statement) throws SQLException {
            statement.setFetchSize(0);
            ResultSet r = statement.executeQuery(sql);
            List<Record> records = new ArrayList<Record>();
            while (r.next()) {
               // The column counter restarts at 1 for every row and each getter advances it, so
               // inserting a column in the SELECT means inserting a read at the same place here.
               int i = 1;
               long recordId = r.getLong(i++);
               int recordNumber = r.getInt(i++);

               // The text is parsed in the XML Schema dateTime form by DatatypeConverter; text in
               // another form makes parseDateTime throw IllegalArgumentException, which ends the
               // whole read.
               Date timestamp = DatatypeConverter.parseDateTime(r.getString(i++)).getTime();
               // Operation and event type go through the resolvers, which turn a stored index past
               // the end of the enum into UNKNOWN or NONE. The probe index is used directly, so a
               // value outside CurrentProbe.values() throws ArrayIndexOutOfBoundsException.
               TestOperation operation = new TestOperationResolver(r.getInt(i++)).get();
               EventType eventType = new EventTypeResolver(r.getInt(i++)).get();
               CurrentProbe probe = CurrentProbe.values()[r.getInt(i++)];

               int boolTags = r.getInt(i++);
               String comment = r.getString(i++);

               Device device = Device.valueOf(r.getString(i++));
               Device deviceL2 = Device.valueOf(r.getString(i++));
               Device deviceL3 = Device.valueOf(r.getString(i++));
               String substation = r.getString(i++);
               String breakerId = r.getString(i++);
               String breakerType = r.getString(i++);
               String circuitId = r.getString(i++);

               // A parse failure of the analysis XML is printed and the record is still returned,
               // with this P3Properties left in whatever state setProperties reached.
               P3Properties p3Properties = new P3Properties();
               try {
                  p3Properties.setProperties(r.getString(i++)); // analysis_results_xml
               } catch (DocumentException e) {
                  e.printStackTrace();
               }
               AnalysisResults analysisResults = new AnalysisResults();
               analysisResults.setP3Properties(p3Properties);
               String softwareVersion = r.getString(i++);

               Record record = new Record();
               record.setId(recordId);
               record.setRecordNumber(recordNumber);
               record.setTimestamp(timestamp);
               record.setOperation(operation);
               record.setEventType(eventType);
               record.setCurrentProbe(probe);
               record.setBoolTags(boolTags);
               record.setComment(comment);
               record.setDevice(device);
               record.setDeviceL2(deviceL2);
               record.setDeviceL3(deviceL3);
               record.setSubstation(substation);
               record.setBreaker(breakerId);
               record.setType(breakerType);
               record.setCircuit(circuitId);
               record.setSoftwareVersion(softwareVersion);
               record.setAnalysisResults(analysisResults);

               // The data columns exist only in the joined query, so they are read only in this
               // branch; reading them otherwise would run past the last column.
               if (includeRecordData) {
                  // Blobs are stored as read; a SQL NULL blob gives a null array under JDBC
                  // getBytes.
                  byte[] currentData = r.getBytes(i++);
                  byte[] currentDataL2 = r.getBytes(i++);
                  byte[] currentDataL3 = r.getBytes(i++);
                  byte[] voltageData = r.getBytes(i++);
                  byte[] voltageDataL2 = r.getBytes(i++);
                  byte[] voltageDataL3 = r.getBytes(i++);
                  byte[] acAData = r.getBytes(i++);
                  byte[] acBData = r.getBytes(i++);
                  byte[] acCData = r.getBytes(i++);

                  P3Properties currentP3Properties = new P3Properties();
                  P3Properties currentP3PropertiesL2 = new P3Properties();
                  P3Properties currentP3PropertiesL3 = new P3Properties();
                  P3Properties voltageP3Properties = new P3Properties();
                  P3Properties voltageP3PropertiesL2 = new P3Properties();
                  P3Properties voltageP3PropertiesL3 = new P3Properties();
                  P3Properties acAP3Properties = new P3Properties();
                  P3Properties acBP3Properties = new P3Properties();
                  P3Properties acCP3Properties = new P3Properties();

                  // All nine metadata strings are parsed in one try block, so a failure stops the
                  // rest: if the second one fails, the L2 current and every later channel keep
                  // freshly constructed P3Properties.
                  try {
                     currentP3Properties.setProperties(r.getString(i++));
                     currentP3PropertiesL2.setProperties(r.getString(i++));
                     currentP3PropertiesL3.setProperties(r.getString(i++));
                     voltageP3Properties.setProperties(r.getString(i++));
                     voltageP3PropertiesL2.setProperties(r.getString(i++));
                     voltageP3PropertiesL3.setProperties(r.getString(i++));
                     acAP3Properties.setProperties(r.getString(i++));
                     acBP3Properties.setProperties(r.getString(i++));
                     acCP3Properties.setProperties(r.getString(i++));
                  } catch (DocumentException e) {
                     e.printStackTrace();
                  }

                  Recording currentRecording = new Recording();
                  currentRecording.setData(currentData);
                  currentRecording.setP3Properties(currentP3Properties);

                  Recording currentRecordingL2 = new Recording();
                  currentRecordingL2.setData(currentDataL2);
                  currentRecordingL2.setP3Properties(currentP3PropertiesL2);

                  Recording currentRecordingL3 = new Recording();
                  currentRecordingL3.setData(currentDataL3);
                  currentRecordingL3.setP3Properties(currentP3PropertiesL3);

                  Recording voltageRecording = new Recording();
                  voltageRecording.setData(voltageData);
                  voltageRecording.setP3Properties(voltageP3Properties);

                  Recording voltageRecordingL2 = new Recording();
                  voltageRecordingL2.setData(voltageDataL2);
                  voltageRecordingL2.setP3Properties(voltageP3PropertiesL2);

                  Recording voltageRecordingL3 = new Recording();
                  voltageRecordingL3.setData(voltageDataL3);
                  voltageRecordingL3.setP3Properties(voltageP3PropertiesL3);

                  Recording acARecording = new Recording();
                  acARecording.setData(acAData);
                  acARecording.setP3Properties(acAP3Properties);

                  Recording acBRecording = new Recording();
                  acBRecording.setData(acBData);
                  acBRecording.setP3Properties(acBP3Properties);

                  Recording acCRecording = new Recording();
                  acCRecording.setData(acCData);
                  acCRecording.setP3Properties(acCP3Properties);

                  // Each channel gets its own Recording pairing its blob with its metadata, for
                  // current, voltage and AC on all three phases.
                  record.getRecordings().setCurrentL1(currentRecording);
                  record.getRecordings().setCurrentL2(currentRecordingL2);
                  record.getRecordings().setCurrentL3(currentRecordingL3);
                  record.getRecordings().setVoltageL1(voltageRecording);
                  record.getRecordings().setVoltageL2(voltageRecordingL2);
                  record.getRecordings().setVoltageL3(voltageRecordingL3);
                  record.getRecordings().setAcL1(acARecording);
                  record.getRecordings().setAcL2(acBRecording);
                  record.getRecordings().setAcL3(acCRecording);
               }
               records.add(record);
            }
            return records;
         }
      });
   }

   /**
    * Reads the version 3 layout, which is the version 4 layout without device_l2 and device_l3:
    * record columns are positions 1 to 15, blobs 16 to 24 and metadata 25 to 33. The same inner
    * join drops records lacking a record_data row when includeRecordData is true.
    */
   private List<Record> getAllRecordsV3(boolean includeRecordData) {
      final String sql = includeRecordData ?
            "SELECT " +
            "r.record_id,number,timestamp,operation,test_type, c_probe,bool_tags,comment,device,substation,breaker_id,breaker_type,circuit_id,analysis_results_xml,sw_version," +
            "rd.current,rd.current_L2,rd.current_L3,rd.voltage,rd.voltage_L2,rd.voltage_L3,rd.ac1,rd.ac2,rd.ac3,"+
            "rd.current_L1_meta,rd.current_L2_meta,rd.current_L3_meta,rd.voltage_L1_meta,rd.voltage_L2_meta,rd.voltage_L3_meta,rd.ac_L1_meta,rd.ac_L2_meta,rd.ac_L3_meta "
            +"FROM record r INNER JOIN record_data rd ON r.record_id=rd.record_id" :
            "SELECT record_id,number,timestamp,operation,test_type, c_probe,bool_tags,comment,device,substation,breaker_id,breaker_type,circuit_id,analysis_results_xml,sw_version FROM record r";
      return performAction(new Action<List<Record>>() {
         @Override
         public List<Record> run(Statement statement) throws SQLException {
            statement.setFetchSize(0);
            ResultSet r = statement.executeQuery(sql);
            List<Record> records = new ArrayList<Record>();
            while (r.next()) {
               int i = 1;
               long recordId = r.getLong(i++);
               int recordNumber = r.getInt(i++);

               Date timestamp = DatatypeConverter.parseDateTime(r.getString(i++)).getTime();
               TestOperation operation = new TestOperationResolver(r.getInt(i++)).get();
               // Unlike version 4, the event type index is used directly on EventType.values(), so
               // an index past its end throws ArrayIndexOutOfBoundsException instead of becoming
               // NONE.
               EventType eventType = EventType.values()[r.getInt(i++)];
               CurrentProbe probe = CurrentProbe.values()[r.getInt(i++)];

               int boolTags = r.getInt(i++);
               String comment = r.getString(i++);

               // Only one device column exists in this layout, so the L2 and L3 devices of the
               // Record are not set here.
               Device device = Device.valueOf(r.getString(i++));
               String substation = r.getString(i++);
               String breakerId = r.getString(i++);
               String breakerType = r.getString(i++);
               String circuitId = r.getString(i++);

               // As in version 4, an XML parse failure is printed and the record is kept.
               P3Properties p3Properties = new P3Properties();
               try {
                  p3Properties.setProperties(r.getString(i++)); // analysis_results_xml
               } catch (DocumentException e) {
                  e.printStackTrace();
               }
               AnalysisResults analysisResults = new AnalysisResults();
               analysisResults.setP3Properties(p3Properties);
               String softwareVersion = r.getString(i++);

               Record record = new Record();
               record.setId(recordId);
               record.setRecordNumber(recordNumber);
               record.setTimestamp(timestamp);
               record.setOperation(operation);
               record.setEventType(eventType);
               record.setCurrentProbe(probe);
               record.setBoolTags(boolTags);
               record.setComment(comment);
               record.setDevice(device);
               record.setSubstation(substation);
               record.setBreaker(breakerId);
               record.setType(breakerType);
               record.setCircuit(circuitId);
               record.setSoftwareVersion(softwareVersion);
               record.setAnalysisResults(analysisResults);

               if (includeRecordData) {
                  byte[] currentData = r.getBytes(i++);
                  byte[] currentDataL2 = r.getBytes(i++);
                  byte[] currentDataL3 = r.getBytes(i++);
                  byte[] voltageData = r.getBytes(i++);
                  byte[] voltageDataL2 = r.getBytes(i++);
                  byte[] voltageDataL3 = r.getBytes(i++);
                  byte[] acAData = r.getBytes(i++);
                  byte[] acBData = r.getBytes(i++);
                  byte[] acCData = r.getBytes(i++);

                  P3Properties currentP3Properties = new P3Properties();
                  P3Properties currentP3PropertiesL2 = new P3Properties();
                  P3Properties currentP3PropertiesL3 = new P3Properties();
                  P3Properties voltageP3Properties = new P3Properties();
                  P3Properties voltageP3PropertiesL2 = new P3Properties();
                  P3Properties voltageP3PropertiesL3 = new P3Properties();
                  P3Properties acAP3Properties = new P3Properties();
                  P3Properties acBP3Properties = new P3Properties();
                  P3Properties acCP3Properties = new P3Properties();

                  // One failing metadata string leaves itself and the later channels with fresh
                  // P3Properties.
                  try {
                     currentP3Properties.setProperties(r.getString(i++));
                     currentP3PropertiesL2.setProperties(r.getString(i++));
                     currentP3PropertiesL3.setProperties(r.getString(i++));
                     voltageP3Properties.setProperties(r.getString(i++));
                     voltageP3PropertiesL2.setProperties(r.getString(i++));
                     voltageP3PropertiesL3.setProperties(r.getString(i++));
                     acAP3Properties.setProperties(r.getString(i++));
                     acBP3Properties.setProperties(r.getString(i++));
                     acCP3Properties.setProperties(r.getString(i++));
                  } catch (DocumentException e) {
                     e.printStackTrace();
                  }

                  Recording currentRecording = new Recording();
                  currentRecording.setData(currentData);
                  currentRecording.setP3Properties(currentP3Properties);

                  Recording currentRecordingL2 = new Recording();
                  currentRecordingL2.setData(currentDataL2);
                  currentRecordingL2.setP3Properties(currentP3PropertiesL2);

                  Recording currentRecordingL3 = new Recording();
                  currentRecordingL3.setData(currentDataL3);
                  currentRecordingL3.setP3Properties(currentP3PropertiesL3);

                  Recording voltageRecording = new Recording();
                  voltageRecording.setData(voltageData);
                  voltageRecording.setP3Properties(voltageP3Properties);

                  Recording voltageRecordingL2 = new Recording();
                  voltageRecordingL2.setData(voltageDataL2);
                  voltageRecordingL2.setP3Properties(voltageP3PropertiesL2);

                  Recording voltageRecordingL3 = new Recording();
                  voltageRecordingL3.setData(voltageDataL3);
                  voltageRecordingL3.setP3Properties(voltageP3PropertiesL3);

                  Recording acARecording = new Recording();
                  acARecording.setData(acAData);
                  acARecording.setP3Properties(acAP3Properties);

                  Recording acBRecording = new Recording();
                  acBRecording.setData(acBData);
                  acBRecording.setP3Properties(acBP3Properties);

                  Recording acCRecording = new Recording();
                  acCRecording.setData(acCData);
                  acCRecording.setP3Properties(acCP3Properties);

                  record.getRecordings().setCurrentL1(currentRecording);
                  record.getRecordings().setCurrentL2(currentRecordingL2);
                  record.getRecordings().setCurrentL3(currentRecordingL3);
                  record.getRecordings().setVoltageL1(voltageRecording);
                  record.getRecordings().setVoltageL2(voltageRecordingL2);
                  record.getRecordings().setVoltageL3(voltageRecordingL3);
                  record.getRecordings().setAcL1(acARecording);
                  record.getRecordings().setAcL2(acBRecording);
                  record.getRecordings().setAcL3(acCRecording);
               }
               records.add(record);
            }
            return records;
         }
      });
   }

   /**
    * Reads the legacy layout, where analysis values are separate numeric columns and the device is
    * a row of the device table joined by device_id; records whose device_id has no device row are
    * left out of both queries. With data, record_data is joined too and supplies ranges, sample
    * rates, start samples, a trigger string and five blobs: one current, one voltage and three AC
    * channels.
    */
   private List<Record> getAllRecordsV2(boolean includeRecordData) {
      // Positions: record columns 1 to 30 with relay last, then c_range at 31 through trigger_info
      // at 40, and the five blobs at 41 to 45.
      final String sql = includeRecordData ?
            "SELECT r.record_id,number,timestamp,operation,test_type, clamp, mcon_a,mcon_b,mcon_c,"
                  +"ltch,bffr,acon,end,mod_flags,ipk1,iplt,vini,vmin,tag1,tag2,tag3,tag4,"
                  +"comment,d.product,d.serial,substation,breaker_id,breaker_type,circuit_id,relay,"+
                  "rd.c_range, rd.v_range,rd.ac_range,rd.c_sample_rate,rd.v_sample_rate,rd.ac_sample_rate,rd.c_start,rd.v_start,rd.ac_start,rd.trigger_info,"+
                  "rd.current,rd.voltage,rd.ac1,rd.ac2,rd.ac3 "
                  + "FROM record r INNER JOIN device d ON r.device_id=d.device_id INNER JOIN record_data rd ON r.record_id=rd.record_id" :
            "SELECT record_id,number,timestamp,operation,test_type, clamp, mcon_a,mcon_b,mcon_c,"
                  +"ltch,bffr,acon,end,mod_flags,ipk1,iplt,vini,vmin,tag1,tag2,tag3,tag4,"
                  +"comment,d.product,d.serial,substation,breaker_id,breaker_type,circuit_id,relay FROM record r INNER JOIN device d ON r.device_id=d.device_id";
      return performAction(new Action<List<Record>>() {
         @Override
         public List<Record> run(Statement statement) throws SQLException {
            // Here the driver is asked for one row at a time, while the newer readers pass 0 and
            // let the driver choose.
            statement.setFetchSize(1);
            ResultSet r = statement.executeQuery(sql);
            List<Record> records = new ArrayList<Record>();
            while (r.next()) {
               int i = 1;
               long recordId = r.getLong(i++);
               int recordNumber = r.getInt(i++);
               Date timestamp = DatatypeConverter.parseDateTime(r.getString(i++)).getTime();
               // Legacy codes are mapped through the enums' own code lookups rather than by
               // ordinal position.
               TestOperation operation = TestOperation.OperationForCode(r.getInt(i++));
               EventType et = EventType.typeForCode(r.getInt(i++));
               CurrentProbe cp = CurrentProbe.ProbeForCode(r.getInt(i++));
               // getDouble, getInt and getBoolean return 0, 0 and false for SQL NULL, so an empty
               // analysis column cannot be told apart from a stored zero.
               double mcona = r.getDouble(i++);
               double mconb = r.getDouble(i++);
               double mconc = r.getDouble(i++);
               double ltch = r.getDouble(i++);
               double bffr = r.getDouble(i++);
               double acon = r.getDouble(i++);
               double end = r.getDouble(i++);
               int modFlags = r.getInt(i++);
               double ipk1 = r.getDouble(i++);
               double iplt = r.getDouble(i++);
               double vini = r.getDouble(i++);
               double vmin = r.getDouble(i++);
               boolean tag1=r.getBoolean(i++);
               boolean tag2=r.getBoolean(i++);
               boolean tag3=r.getBoolean(i++);
               boolean tag4=r.getBoolean(i++);
               String comment = r.getString(i++);
               int product = r.getInt(i++);
               int serial = r.getInt(i++);
               String substation = r.getString(i++);
               String breaker = r.getString(i++);
               String type = r.getString(i++);
               String circuit = r.getString(i++);
               double relay = r.getDouble(i++);

               Record record = new Record();
               record.setId(recordId);
               record.setRecordNumber(recordNumber);
               record.setTimestamp(timestamp);
               record.setOperation(operation);
               record.setEventType(et);
               record.setCurrentProbe(cp);
               // Only the main contact value is kept per phase; every other analysis value, from
               // latch to vmin, goes on the L1 results, and relay on the results as a whole.
               record.setAnalysisResults(new AnalysisResults());
               record.getAnalysisResults().getL1Results().setMainCon(mcona);
               record.getAnalysisResults().getL2Results().setMainCon(mconb);
               record.getAnalysisResults().getL3Results().setMainCon(mconc);
               record.getAnalysisResults().getL1Results().setLatch(ltch);
               record.getAnalysisResults().getL1Results().setBuffer(bffr);
               record.getAnalysisResults().getL1Results().setAcon(acon);
               record.getAnalysisResults().getL1Results().setEnd(end);
               record.getAnalysisResults().getL1Results().setModFlags(modFlags);
               record.getAnalysisResults().getL1Results().setIpk(ipk1);
               record.getAnalysisResults().getL1Results().setIplt(iplt);
               record.getAnalysisResults().getL1Results().setVIni(vini);
               record.getAnalysisResults().getL1Results().setVMin(vmin);
               record.getAnalysisResults().setRelay(relay);
               // The four boolean tag columns map to tag numbers 1 to 4 in order.
               record.setTagEnabled(1, tag1);
               record.setTagEnabled(2, tag2);
               record.setTagEnabled(3, tag3);
               record.setTagEnabled(4, tag4);
               record.setComment(comment);
               // Built from the joined device row: the product code is resolved through
               // Product.getProductByCode and the serial number copied as read.
               Device device = new Device();
               device.setSerial(serial);
               device.setProduct(Product.getProductByCode(product));
               record.setDevice(device);
               record.setSubstation(substation);
               record.setBreaker(breaker);
               record.setType(type);
               record.setCircuit(circuit);
               // Data columns follow relay only in the joined query, so they are read only when
               // includeRecordData is true.
               if (includeRecordData) {
                  double cRange = r.getDouble(i++);
                  double vRange = r.getDouble(i++);
                  double acRange = r.getDouble(i++);
                  int cSampleRate = r.getInt(i++);
                  int vSampleRate = r.getInt(i++);
                  int acSampleRate = r.getInt(i++);
                  int cStart = r.getInt(i++);
                  int vStart = r.getInt(i++);
                  int acStart = r.getInt(i++);
                  String triggerInfo = r.getString(i++);
                  byte[] cdata = r.getBytes(i++);
                  byte[] vdata = r.getBytes(i++);
                  byte[] acdata1 = r.getBytes(i++);
                  byte[] acdata2 = r.getBytes(i++);
                  byte[] acdata3 = r.getBytes(i++);
                  Recording cr = new Recording();
                  cr.setData(cdata);
                  cr.setRange(cRange);
                  cr.setSampleRate(cSampleRate);
                  cr.setStartSampleNr(cStart);
                  Recording vr = new Recording();
                  vr.setData(vdata);
                  vr.setRange(vRange);
                  vr.setSampleRate(vSampleRate);
                  vr.setStartSampleNr(vStart);
                  // The three AC recordings share one range, sample rate and start sample, because
                  // the layout stores those values once for all AC channels.
                  Recording acr1 = new Recording();
                  acr1.setData(acdata1);
                  acr1.setRange(acRange);
                  acr1.setSampleRate(acSampleRate);
                  acr1.setStartSampleNr(acStart);
                  Recording acr2 = new Recording();
                  acr2.setData(acdata2);
                  acr2.setRange(acRange);
                  acr2.setSampleRate(acSampleRate);
                  acr2.setStartSampleNr(acStart);
                  Recording acr3 = new Recording();
                  acr3.setData(acdata3);
                  acr3.setRange(acRange);
                  acr3.setSampleRate(acSampleRate);
                  acr3.setStartSampleNr(acStart);
                  // Only the L1 current and voltage slots are filled; the L2 and L3 current and
                  // voltage slots stay as Record provides them.
                  record.getRecordings().setCurrentL1(cr);
                  record.getRecordings().setVoltageL1(vr);
                  record.getRecordings().setAcL1(acr1);
                  record.getRecordings().setAcL2(acr2);
                  record.getRecordings().setAcL3(acr3);
                  // trigger_info is stored as the software version, and only in the data query, so
                  // records read without data get no software version here.
                  record.setSoftwareVersion(triggerInfo);
               }
               records.add(record);
            }
            return records;
         }
      });
   }

   /**
    * Loads waveform data for one already-read record into its recordings. Schema versions 1 and 2
    * use the legacy columns; every later version, including 4, uses the version 3 column set,
    * which both newer record_data layouts share.
    */
   public void fetchRecordData(Record record) {
      if (isLegacySchemaVersion()) {
         fetchRecordDataV2(record);
      } else {
         fetchRecordDataV3(record);
      }
   }

   /**
    * Reads the nine blobs and nine metadata strings of the record_data row selected by the record
    * id, which is written into the SQL text. Only the first matching row is used; when none
    * matches, the record is left unchanged with no message.
    */
   private void fetchRecordDataV3(final Record record) {
      final String sql =
               "SELECT  rd.current,rd.current_L2,rd.current_L3,rd.voltage,rd.voltage_L2,rd.voltage_L3,rd.ac1,rd.ac2,rd.ac3,"+
               "rd.current_L1_meta,rd.current_L2_meta,rd.current_L3_meta,rd.voltage_L1_meta,rd.voltage_L2_meta,rd.voltage_L3_meta,rd.ac_L1_meta,rd.ac_L2_meta,rd.ac_L3_meta "
               +"FROM record_data rd WHERE rd.record_id="+record.getId();
      performAction(new Action<Void>() {
         @Override
         public Void run(Statement statement) throws SQLException {
            ResultSet r = statement.executeQuery(sql);
            if (r.next()) {
               int i = 1;
               byte[] currentData = r.getBytes(i++);
               byte[] currentDataL2 = r.getBytes(i++);
               byte[] currentDataL3 = r.getBytes(i++);
               byte[] voltageData = r.getBytes(i++);
               byte[] voltageDataL2 = r.getBytes(i++);
               byte[] voltageDataL3 = r.getBytes(i++);
               byte[] acAData = r.getBytes(i++);
               byte[] acBData = r.getBytes(i++);
               byte[] acCData = r.getBytes(i++);

               P3Properties currentP3Properties = new P3Properties();
               P3Properties currentP3PropertiesL2 = new P3Properties();
               P3Properties currentP3PropertiesL3 = new P3Properties();
               P3Properties voltageP3Properties = new P3Properties();
               P3Properties voltageP3PropertiesL2 = new P3Properties();
               P3Properties voltageP3PropertiesL3 = new P3Properties();
               P3Properties acAP3Properties = new P3Properties();
               P3Properties acBP3Properties = new P3Properties();
               P3Properties acCP3Properties = new P3Properties();

               // As in the list readers, the first metadata string that fails to parse stops the
               // rest, which keep fresh P3Properties; the failure is only printed.
               try {
                  currentP3Properties.setProperties(r.getString(i++));
                  currentP3PropertiesL2.setProperties(r.getString(i++));
                  currentP3PropertiesL3.setProperties(r.getString(i++));
                  voltageP3Properties.setProperties(r.getString(i++));
                  voltageP3PropertiesL2.setProperties(r.getString(i++));
                  voltageP3PropertiesL3.setProperties(r.getString(i++));
                  acAP3Properties.setProperties(r.getString(i++));
                  acBP3Properties.setProperties(r.getString(i++));
                  acCP3Properties.setProperties(r.getString(i++));
               } catch (DocumentException e) {
                  e.printStackTrace();
               }

               Recording cr = new Recording();
               cr.setData(currentData);
               cr.setP3Properties(currentP3Properties);


               Recording crL2 = new Recording();
               crL2.setData(currentDataL2);
               crL2.setP3Properties(currentP3PropertiesL2);


               Recording crL3 = new Recording();
               crL3.setData(currentDataL3);
               crL3.setP3Properties(currentP3PropertiesL3);

               Recording vr = new Recording();
               vr.setData(voltageData);
               vr.setP3Properties(voltageP3Properties);

               Recording vrL2 = new Recording();
               vrL2.setData(voltageDataL2);
               vrL2.setP3Properties(voltageP3PropertiesL2);

               Recording vrL3 = new Recording();
               vrL3.setData(voltageDataL3);
               vrL3.setP3Properties(voltageP3PropertiesL3);

               Recording acr1 = new Recording();
               acr1.setData(acAData);
               acr1.setP3Properties(acAP3Properties);

               Recording acr2 = new Recording();
               acr2.setData(acBData);
               acr2.setP3Properties(acBP3Properties);

               Recording acr3 = new Recording();
               acr3.setData(acCData);
               acr3.setP3Properties(acCP3Properties);

               // All nine channel slots are replaced, overwriting whatever recordings the record
               // held before.
               record.getRecordings().setCurrentL1(cr);
               record.getRecordings().setCurrentL2(crL2);
               record.getRecordings().setCurrentL3(crL3);
               record.getRecordings().setVoltageL1(vr);
               record.getRecordings().setVoltageL2(vrL2);
               record.getRecordings().setVoltageL3(vrL3);
               record.getRecordings().setAcL1(acr1);
               record.getRecordings().setAcL2(acr2);
               record.getRecordings().setAcL3(acr3);
            }
            return null;
         }
      });
   }

   /**
    * Reads one legacy record_data row by the record id written into the SQL text and builds the
    * same five recordings as getAllRecordsV2 does with data. A missing row leaves the record
    * unchanged and prints a message to standard error.
    */
   private void fetchRecordDataV2(final Record record) {
      final String sql =
                  "SELECT rd.c_range, rd.v_range,rd.ac_range,rd.c_sample_rate,rd.v_sample_rate,rd.ac_sample_rate,rd.c_start,rd.v_start,rd.ac_start,rd.trigger_info,"+
                        "rd.current,rd.voltage,rd.ac1,rd.ac2,rd.ac3 "
                        +"FROM record_data rd WHERE rd.record_id="+record.getId();
      performAction(new Action<Void>() {
         @Override
         public Void run(Statement statement) throws SQLException {
            ResultSet r = statement.executeQuery(sql);
            if (r.next()) {
               int i = 1;
               double cRange = r.getDouble(i++);
               double vRange = r.getDouble(i++);
               double acRange = r.getDouble(i++);
               int cSampleRate = r.getInt(i++);
               int vSampleRate = r.getInt(i++);
               int acSampleRate = r.getInt(i++);
               int cStart = r.getInt(i++);
               int vStart = r.getInt(i++);
               int acStart = r.getInt(i++);
               String triggerInfo = r.getString(i++);
               byte[] cdata = r.getBytes(i++);
               byte[] vdata = r.getBytes(i++);
               byte[] acdata1 = r.getBytes(i++);
               byte[] acdata2 = r.getBytes(i++);
               byte[] acdata3 = r.getBytes(i++);
               Recording cr = new Recording();
               cr.setData(cdata);
               cr.setRange(cRange);
               cr.setSampleRate(cSampleRate);
               cr.setStartSampleNr(cStart);
               Recording vr = new Recording();
               vr.setData(vdata);
               vr.setRange(vRange);
               vr.setSampleRate(vSampleRate);
               vr.setStartSampleNr(vStart);
               // The three AC recordings share one range, sample rate and start sample, as in
               // getAllRecordsV2.
               Recording acr1 = new Recording();
               acr1.setData(acdata1);
               acr1.setRange(acRange);
               acr1.setSampleRate(acSampleRate);
               acr1.setStartSampleNr(acStart);
               Recording acr2 = new Recording();
               acr2.setData(acdata2);
               acr2.setRange(acRange);
               acr2.setSampleRate(acSampleRate);
               acr2.setStartSampleNr(acStart);
               Recording acr3 = new Recording();
               acr3.setData(acdata3);
               acr3.setRange(acRange);
               acr3.setSampleRate(acSampleRate);
               acr3.setStartSampleNr(acStart);
               record.getRecordings().setCurrentL1(cr);
               record.getRecordings().setVoltageL1(vr);
               record.getRecordings().setAcL1(acr1);
               record.getRecordings().setAcL2(acr2);
               record.getRecordings().setAcL3(acr3);
               // As in the list reader, the trigger string is kept as the software version.
               record.setSoftwareVersion(triggerInfo);
            } else {
               System.err.println("Record " + record.getId() + " not found");
            }
            return null;
         }
      });
   }

   /**
    * Maps a stored event type index to an EventType by ordinal position; an index equal to or
    * above the number of constants, e.g. 9 when exactly 9 exist, gives NONE instead of an
    * exception.
    */
   private static class EventTypeResolver {
      private final Integer typeIndex;

      EventTypeResolver(Integer typeIndex) {
         this.typeIndex = typeIndex;
      }

      public EventType get() {
         if (typeIndex < EventType.values().length) {
            return EventType.values()[typeIndex];
         }
         return EventType.NONE;
      }
   }
   /**
    * Same mapping for operations, giving UNKNOWN for an index at or past values().length. The
    * Integer is unboxed for the comparison; callers here pass getInt results, which are never
    * null.
    */
   private static class TestOperationResolver {
      private final Integer operationIndex;

      TestOperationResolver(Integer operationIndex) {
         this.operationIndex = operationIndex;
      }

      public TestOperation get() {
         if (operationIndex < TestOperation.values().length) {
            return TestOperation.values()[operationIndex];
         }
         return TestOperation.UNKNOWN;
      }
   }

   /**
    * Reads the schema.version property as bytes and decodes them with the platform default
    * charset; with no such row the version is 1. Parsing goes through Double, so a stored "3.0"
    * gives 3, and intValue drops the fraction, so "2.9" gives 2, a legacy version.
    */
   private static class GetSchemaVersionAction implements Action<Integer> {
      @Override
      public Integer run(Statement statement) throws SQLException {
         ResultSet p = statement.executeQuery("SELECT value FROM property WHERE name='schema.version'");
         String value="1";
         if (p.next()) {
            value = new String(p.getBytes("value"));
         }
         return Double.valueOf(value).intValue();
      }
   }

   /**
    * Registers a new SQLite JDBC driver instance with DriverManager; being protected, it can be
    * overridden together with getProtocolString to pair another driver with its URL prefix.
    */
   protected void registerDatabaseDriver() throws SQLException {
      DriverManager.registerDriver(new JDBC());
   }

   /**
    * Prefix placed before getDatabaseName to form the JDBC URL in getConnection.
    */
   protected String getProtocolString() {
      return "jdbc:sqlite:";
   }


   /**
    * Returns the name given to the constructor; getConnection appends it to the protocol prefix.
    */
   public String getDatabaseName() {
      return databaseFile.toString();
   }

   /**
    * Returns true regardless of any state of this object.
    */
   public boolean isDelPrivRequired() {
      return true;
   }

   /**
    * Callback run by performAction with a statement it owns. run may execute queries and prepare
    * further statements on statement.getConnection(), but must read its results before returning,
    * because performAction closes the statement right after; a SQLException it throws becomes
    * DatabaseException.
    */
   public interface Action<T> {
      T run(Statement statement) throws SQLException;
   }
}
