// Makes what a P3 device keeps on its drive: a profile.records SQLite file, in the layout that
// dalvalin.profile.db.SQLiteDatabase reads for schema version 4 (or 3), from record files.
package dalvalin.stubs.p3;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

import dalvalin.profile.bean.Record;
import dalvalin.profile.bean.Recording;
import dalvalin.profile.bean.Recordings;
import dalvalin.profile.bean.exin.RecordFileFactory;

/**
 * Usage: {@code ProfileRecordsMaker [-3] <out>/profile.records <record file>...} (.rec, .recx,
 * .rec.gz); -3 writes schema version 3 (one device column), else version 4.
 */
public final class ProfileRecordsMaker {

    private ProfileRecordsMaker() {
    }

    public static void main(String... args) throws Exception {
        int schema = args[0].equals("-3") ? 3 : 4;
        int first = schema == 3 ? 1 : 0;
        List<Record> records = new ArrayList<Record>();
        for (int i = first + 1; i < args.length; i++) {
            records.add(RecordFileFactory.read(new File(args[i])));
        }
        write(new File(args[first]), schema, records);
        System.out.println(records.size() + " records written to " + args[first] + " (schema " + schema + ")");
    }

    /**
     * Writes a new file holding the records with their data; record_id counts from 1 in list order.
     */
    public static File write(File file, int schema, List<Record> records) throws SQLException {
        file.delete();
        String devices = schema >= 4 ? "device,device_l2,device_l3," : "device,";
        String meta = "current_L1_meta,current_L2_meta,current_L3_meta,voltage_L1_meta,voltage_L2_meta,voltage_L3_meta,"
            + "ac_L1_meta,ac_L2_meta,ac_L3_meta";
        try (Connection con = DriverManager.getConnection("jdbc:sqlite:" + file.getPath());
            Statement st = con.createStatement()) {
            st.execute("CREATE TABLE property (name TEXT, value TEXT)");
            st.execute("CREATE TABLE record (record_id INTEGER PRIMARY KEY, number INTEGER, timestamp TEXT, "
                + "operation INTEGER, test_type INTEGER, c_probe INTEGER, bool_tags INTEGER, comment TEXT, "
                + devices.replace(",", " TEXT,") + "substation TEXT, breaker_id TEXT, breaker_type TEXT, "
                + "circuit_id TEXT, analysis_results_xml TEXT, sw_version TEXT)");
            st.execute("CREATE TABLE record_data (record_id INTEGER, current BLOB, current_L2 BLOB, current_L3 BLOB, "
                + "voltage BLOB, voltage_L2 BLOB, voltage_L3 BLOB, ac1 BLOB, ac2 BLOB, ac3 BLOB, "
                + meta.replace(",", " TEXT,") + " TEXT)");
            try (PreparedStatement p = con.prepareStatement("INSERT INTO property (name, value) VALUES (?, ?)")) {
                p.setString(1, "schema.version");
                p.setString(2, Integer.toString(schema));
                p.executeUpdate();
            }
            PreparedStatement rec = con.prepareStatement("INSERT INTO record (record_id,number,timestamp,operation,"
                + "test_type,c_probe,bool_tags,comment," + devices + "substation,breaker_id,breaker_type,circuit_id,"
                + "analysis_results_xml,sw_version) VALUES (" + (schema >= 4 ? "?,?," : "") + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            PreparedStatement data = con.prepareStatement("INSERT INTO record_data (record_id,current,current_L2,"
                + "current_L3,voltage,voltage_L2,voltage_L3,ac1,ac2,ac3," + meta + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            int id = 1;
            for (Record r : records) {
                Calendar time = Calendar.getInstance();
                time.setTime(r.getTimestamp());
                int i = 1;
                rec.setInt(i++, id);
                rec.setInt(i++, r.getRecordNumber());
                rec.setString(i++, DatatypeConverter.printDateTime(time));
                rec.setInt(i++, r.getOperation().ordinal());
                rec.setInt(i++, r.getEventType().ordinal());
                rec.setInt(i++, r.getCurrentProbe().ordinal());
                rec.setInt(i++, r.getBoolTags());
                rec.setString(i++, r.getComment());
                rec.setString(i++, String.valueOf(r.getDevice()));
                if (schema >= 4) {
                    rec.setString(i++, r.getDeviceL2() == null ? null : r.getDeviceL2().toString());
                    rec.setString(i++, r.getDeviceL3() == null ? null : r.getDeviceL3().toString());
                }
                rec.setString(i++, r.getSubstation());
                rec.setString(i++, r.getBreaker());
                rec.setString(i++, r.getType());
                rec.setString(i++, r.getCircuit());
                rec.setString(i++, r.getAnalysisResults().getP3Properties().toXMLString());
                rec.setString(i++, r.getSoftwareVersion());
                rec.executeUpdate();

                Recording[] channels = channels(r.getRecordings());
                data.setInt(1, id);
                for (int c = 0; c < channels.length; c++) {
                    data.setBytes(2 + c, channels[c].getData());
                    data.setString(11 + c, channels[c].getP3Properties().toXMLString());
                }
                data.executeUpdate();
                id++;
            }
            rec.close();
            data.close();
        }
        return file;
    }

    /**
     * The nine channels in the order of the record_data columns and of the device's blob headers.
     */
    public static Recording[] channels(Recordings r) {
        return new Recording[] { r.getCurrentL1(), r.getCurrentL2(), r.getCurrentL3(), r.getVoltageL1(),
            r.getVoltageL2(), r.getVoltageL3(), r.getAcL1(), r.getAcL2(), r.getAcL3() };
    }
}
