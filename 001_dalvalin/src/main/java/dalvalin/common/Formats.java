/*
 * Holds pattern strings for spreadsheet export and shared number formatters for serials, record
 * numbers and recorder values.
 */
package dalvalin.common;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Preformatted format objects for quick one thread use.
 *
 */
public final class Formats {

  /**
   * UK symbols keep '.' as the decimal separator whatever the default locale is.
   */
  private static final DecimalFormatSymbols UK_SEPARATOR_SYMBOLS = new DecimalFormatSymbols(Locale.UK);

  private Formats() {
  }

  /* Format strings for export */
  public static final String XLS_ANALYSIS_PARAM_FORMAT = "0.0#";
  public static final String XLS_CURRENTS_FORMAT = "0.0##";

  /**
   * Voltage format string.
   */
  public static final String XLS_VOLTS_FORMAT = "0.0#";

  // Common
  public static final NumberFormat DEVICE_SERIAL_FORMAT = new DecimalFormat("0000");

  // Recorder
  public static final NumberFormat RECORD_NR_FORMAT = new DecimalFormat("0000");
  /**
   * "0.0##" keeps one to three decimals, for example 1.5 becomes "1.5" and 0.12345 becomes
   * "0.123".
   */
  public static final NumberFormat REC_SAMPLE_VALUE_FORMAT = new DecimalFormat("0.0##", UK_SEPARATOR_SYMBOLS);
  public static final NumberFormat REC_ANALYSIS_PARAM_FORMAT = new DecimalFormat("0.0##", UK_SEPARATOR_SYMBOLS);

}
