package dalvalin.profile.bean.exin;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import dalvalin.common.Formats;
import dalvalin.profile.bean.Record;
import dalvalin.profile.bean.TestOperation;
import dalvalin.profile.comm.utils.BinaryUtils;

/**
 * A collection of Record util methods.
 */
public abstract class RecordFile {

  /**
   * SimpleDateFormat is not thread-safe and these instances are shared statics, so concurrent use
   * needs outside synchronisation.
   */
  public static final DateFormat VERSION4DATEFORMATTER = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
  /**
   * Same instance as the version 4 formatter, so both formats change together.
   */
  public static final DateFormat VERSION5DATEFORMATTER = VERSION4DATEFORMATTER; // Currently same format.

  public static final String SECTION_VERSION4 = "[Version 4.0]";
  public static final String SECTION_VERSION2 = "[Version 2.0]";
  public static final String SECTION_VERSION5 = "[Version 5.0]";

  protected static final String SECTION_ANALYSIS = "[Analysis]";
  protected static final String SECTION_DATA = "[Data]";
  protected static final String SECTION_META = "[Meta]";
  protected static final String SECTION_KELMAN = "[Kelman]";
  protected static final String SECTION_DALVALIN = "[Dalvalin]";
  protected static final String SECTION_VIBRATION = "[Vibration]"; // Used for Vibration Records.
  protected static final String SECTION_COMMENT = "[Comment]";
  protected static final String SECTION_DEVICES = "[Devices]";

  protected static final String TEST_OPERATION = "Operation";
  protected static final String TEST_EVENTS = "Event";
  protected static final String MOD_FLAG5 = "ModFlags";
  protected static final String MOD_FLAG5_L2 = "ModFlags2";
  protected static final String MOD_FLAG5_L3 = "ModFlags3";
  protected static final String LATCH = "Ltch";
  protected static final String LATCH_L2 = "Ltch2";
  protected static final String LATCH_L3 = "Ltch3";
  protected static final String BUFFER = "Bffr";
  protected static final String BUFFER_L2 = "Bffr2";
  protected static final String BUFFER_L3 = "Bffr3";
  protected static final String AUX_CONTACT = "Acon";
  protected static final String AUX_CONTACT_L2 = "Acon2";
  protected static final String AUX_CONTACT_L3 = "Acon3";
  protected static final String END = "End";
  protected static final String END_L2 = "End2";
  protected static final String END_L3 = "End3";
  protected static final String MAIN_CONTACT = "Mcon";
  /**
   * Version 5 files use "Relay" where older ones use "Rely".
   */
  protected static final String RELAY5 = "Relay";
  protected static final String RELAY = "Rely";
  protected static final String I_PEAK = "Ipk1";
  protected static final String I_PEAK_L2 = "Ipk2";
  protected static final String I_PEAK_L3 = "Ipk3";
  protected static final String PLATEAU_CURRENT = "Iplt";
  protected static final String PLATEAU_CURRENT_L2 = "Iplt2";
  protected static final String PLATEAU_CURRENT_L3 = "Iplt3";
  protected static final String VOLTAGE_INI = "Vini";
  protected static final String VOLTAGE_INI_L2 = "Vini2";
  protected static final String VOLTAGE_INI_L3 = "Vini3";
  protected static final String VOLTAGE_MIN = "Vmin";
  protected static final String VOLTAGE_MIN_L2 = "Vmin2";
  protected static final String VOLTAGE_MIN_L3 = "Vmin3";

  protected static final String TEST_MOD_FLAG = "Flag";
  protected static final String VERSION = "Ver";
  /**
   * Older files capitalise these keys "MCon2"/"MCon3"; the version 5 variants below use
   * "Mcon2"/"Mcon3".
   */
  protected static final String MAIN_CONTACT_SECOND = "MCon2";
  protected static final String MAIN_CONTACT_THIRD = "MCon3";
  protected static final String MAIN_CONTACT_SECOND5 = "Mcon2";
  protected static final String MAIN_CONTACT_THIRD5 = "Mcon3";
  protected static final String MOD_FLAG_2 = "Flg2";
  protected static final String MOD_FLAG_3 = "Flg3";
  protected static final String EVENT_DATA = "Edat";
  protected static final String CURRENT_PROBE_RANGE = "CGun";
  protected static final String HSET = "HSet";

  protected static final String DATA_CURRENT = "Current";
  protected static final String DATA_CURRENT_L2 = "Current2";
  protected static final String DATA_CURRENT_L3 = "Current3";
  protected static final String DATA_VOLTAGE = "Voltage";
  protected static final String DATA_VOLTAGE_L2 = "Voltage2";
  protected static final String DATA_VOLTAGE_L3 = "Voltage3";
  protected static final String DATA_EVENTS = "Events";
  protected static final String DATA_ACCELERATION = "Acceleration";
  protected static final String AC_CURRENT = "ACCurrent1";
  protected static final String AC_CURRENT_L2 = "ACCurrent2";
  protected static final String AC_CURRENT_L3 = "ACCurrent3";

  protected static final String SAMPLE = "Sample";

  // Label components for vibration data.
  protected static final String VIBRATION_STEP = "Step";
  protected static final String VIBRATION_ENERGY = "Energy";

  /**
   * Date part of generated filenames, for example "20200305".
   */
  public static final DateFormat FILENAME_DATETIME_FORMAT = new SimpleDateFormat("yyyyMMdd");

  /**
   * Returns the next line of text that isn't blank, or null at end of stream.
   */
  protected String ignoreBlankLines(CSVReader reader) throws IOException {
    String next;
    // Loops until a non-empty line or the end of stream. A line of only spaces counts as non-blank.
    while ((next = reader.readRawLine()) != null && next.length() == 0) {}
    return next;
  }

  protected String[] split(String nextLine, String pattern) {
    // The pattern is a regular expression, so characters such as "." or "|" must be escaped.
    return nextLine.split(pattern);
  }

  protected void addBlankLine(CSVWriter writer) {
    writer.writeLine("");
  }

  /**
   * Parses the String as a double, otherwise returns the default as instructed.
   */
  protected static double parseDouble(String number, double fallback) {
    try {
      return Double.parseDouble(number);
    }
    catch (NumberFormatException nfe) {
      return fallback;
    }
  }

  /**
   * Parses the String as an int, otherwise returns the default as instructed.
   */
  protected static int parseInt(String number, int fallback) {
    try {
      return Integer.parseInt(number);
    }
    catch (NumberFormatException nfe) {
      return fallback;
    }
  }

  /**
   * Equivalent to parseInt(number, -1) with a default of -1.
   */
  protected static int parseInt(String number) {
    // -1 also comes back for unparsable input, so it cannot be told apart from a real -1.
    return parseInt(number, -1);
  }

  /**
   * Formatted double format, as used for Analysis parameters in Record-files.
   */
  protected String formatAnalysisDoubleValue(String label, double value) {
    return label + " = " + Formats.REC_ANALYSIS_PARAM_FORMAT.format(value);
  }

  protected String formatAnalysisIntegerValue(String label, int value) {
    return label + " = " + value;
  }

  /**
   * Creates a default Record filename from the Record's date, device serial and record number.
   */
  public static String getFilenameForRecord(Record record) {
    // Filename is the yyyyMMdd date, formatted serial and formatted record number joined with no
    // separator.
    StringBuilder sb = new StringBuilder(25);
    sb.append(FILENAME_DATETIME_FORMAT.format(record.getTimestamp()));
    sb.append(record.getDevice().getFormattedSerial());
    sb.append(record.getFormattedRecordNumber());
    return sb.toString();
  }

  public TestOperation operationFromFlags(int modFlags) {
    //First check if the relay trigger bit has been set
    if (BinaryUtils.isBitSet(modFlags, 3)) {
      return TestOperation.RELAY;
    }
    else {
      // Bits 6 and 7 hold the operation digit, 0 to 3; for example modFlags 0x80 gives (128 >> 6)
      // & 3 = 2.
      return TestOperation.OperationForDigit((modFlags >> 6) & 3);
    }
  }

  private static final double TIME_SCALLING = 5.0;

  /**
   * Corrects a main contact time read from a register that may have wrapped around.
   * Values below 1000 are returned unchanged; larger values are corrected using the scaling factor of 5.
   *
   * @param mContact the Main contact time (end time in the case of vibration records).
   * @return the mcon time corrected
   */
  public static double getMContTimeOverflow(double mContact) {
    if (mContact < 1000) {
      return mContact;
    }
    else {
      // Value scaled by 5 is taken as wrapped past 65536 and mirrored back; for example 13000
      // gives (65536 - 65000) / 5 = 107.2.
      return (65536 - (mContact * TIME_SCALLING)) / TIME_SCALLING;
    }
  }

}
