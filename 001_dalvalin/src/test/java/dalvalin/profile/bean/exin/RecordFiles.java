package dalvalin.profile.bean.exin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * Small record files laid out as the importers read them, for tests. Timestamps are written as
 * "yyyy/MM/dd HH:mm:ss".
 */
public final class RecordFiles {

    private RecordFiles() {
    }

    /**
     * A version 5 file of a P3 (product code 100): L2 device "100-(serial+1)" and no L3 device; a
     * trip (Operation=17) with event 255 (NONE), probe 1 (PR200_200A), tags 5, software version
     * 600; analysis Ltch=1.5, Ltch2=1.6, Bffr=2.25, Acon=3.0, End=40.5, End2=41,5 (decimal comma),
     * Mcon=30.125, Mcon2=31.0, Mcon3=-- (unset), Ipk1=5.5, Iplt=4.5, Vini=110.0, Vmin=95.0,
     * ModFlags=1; columns Current [100,-200,300] (range 20, 5000/s, start 10), Current2
     * [110,220,330] (20, 5000/s, start 12), Voltage [50] (300, 1000/s, start 2) and ACCurrent1
     * [7,8,9] (10, 5000/s, start 0). A null circuit or comment leaves its line empty.
     */
    public static String v5(int serial, int number, String time, String substation, String breaker, String type,
        String circuit, String comment) {
        // The first header line holds product code, serial and record number. "L3," with an empty
        // value means no L3 device. Voltage has a single sample: the empty cells in later rows end
        // that column.
        return lines("[Version 5.0]", "100," + serial + "," + number, time, substation, breaker, type,
            circuit == null ? "" : circuit, "",
            "[Devices]", "L1,100-" + serial, "L2,100-" + (serial + 1), "L3,", "",
            "[Analysis]", "Ltch=1.5", "Ltch2=1.6", "Bffr=2.25", "Acon=3.0", "End=40.5", "End2=41,5",
            "Mcon=30.125", "Mcon2=31.0", "Mcon3=--", "Ipk1=5.5", "Iplt=4.5", "Vini=110.0", "Vmin=95.0",
            "Ver=600", "ModFlags=1", "Operation=17", "Event=255", "CGun=1", "",
            "[Dalvalin]", "",
            "[Comment]", comment == null ? "" : comment, "",
            "[Meta]", "5", "",
            "[Data]", "Current,Current2,Voltage,ACCurrent1", "20.0,20.0,300.0,10.0", "32768,32768,32768,32768",
            "5000,5000,1000,5000", "10,12,2,0", "100,110,50,7", "-200,220,,8", "300,330,,9");
    }

    /**
     * A version 4 file: software version 420 (a P1), Flag=8 (the relay bit), Rely=25.0,
     * Ltch = 1,5 (decimal comma), Bffr = -- (unset), Mcon = 30.2, MCon2 = 31.4, Ipk1 = 5.5,
     * Edat = 2, CGun = 2.0, comment "v4 comment"; Current [100,200,300] (range 20) and Voltage
     * [50,60] (range 300); the data runs to the end of the file.
     */
    public static String v4(int serial, int number, String time, String substation, String breaker, String type) {
        // The header line holds only serial and record number, with no product code. Keys are
        // written with spaces around '='.
        return lines("[Version 4.0]", serial + "," + number, time, substation, breaker, type, "",
            "[Analysis]", "Ltch = 1,5", "Bffr = --", "Mcon = 30.2", "MCon2 = 31.4", "Rely = 25.0", "Ipk1 = 5.5",
            "Ver = 420", "Flag = 8", "Edat = 2", "CGun = 2.0", "",
            "[Comment]", "v4 comment", "",
            "[Data]", "Current,Voltage", "20.0,300.0", "5000,1000", "100,50", "200,", "300,60");
    }

    /**
     * A version 2 file: Mcon = 13000 (a wrapped main contact time, 107.2 ms), MCon2 = 40.0,
     * Ltch = 2.5, Flag = 192 (operation digit 3, a trip), Edat = 3, CGun = 1, Ver = 600, comment
     * "v2 comment"; Amps [100,200] (range 20) and Volts [50] (range 300), ended by a blank line.
     */
    public static String v2(int serial, int number, String time, String substation, String breaker, String type) {
        // Comment comes before Analysis, and the data ends at a blank line rather than at the end
        // of the file.
        return lines("[Version 2.0]", serial + "," + number, time, substation, breaker, type, "",
            "[Comment]", "v2 comment", "",
            "[Analysis]", "Ltch = 2.5", "Mcon = 13000", "MCon2 = 40.0", "Flag = 192", "Edat = 3", "CGun = 1",
            "Ver = 600", "",
            "[Data]", "Amps,Volts", "20.0,300.0", "5000,1000", "100,50", "200,", "");
    }

    /**
     * Writes the text as UTF-8; a name ending in ".recx" or ".gz" is gzipped.
     */
    public static File write(File file, String text) throws IOException {
        String name = file.getName().toLowerCase();
        // The suffix is compared in lower case, so "A.RECX" is gzipped too.
        try (OutputStream out = name.endsWith(".recx") || name.endsWith(".gz")
            ? new GZIPOutputStream(new FileOutputStream(file)) : new FileOutputStream(file)) {
            // Closing the GZIP stream writes its trailer. The try closes it before the file is
            // returned.
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private static String lines(String... lines) {
        // Ends with a newline, so the last data row is a complete line.
        return String.join("\n", lines) + "\n";
    }
}
