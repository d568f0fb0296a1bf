/*
 * Shared constants: date and number formatters, component sizes, record limits and time spans. The
 * formatter objects are single static instances that keep internal state, so use them from one
 * thread at a time.
 */
package dalvalin.common;

import java.awt.Dimension;
import java.awt.Insets;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Constant values used all over the program.
 *
 */
public final class Constants {

  private Constants() { /* Do not construct the class */
  }

  public static final String EMPTY_STRING = "";
  public static final int MAX_FOUND_SEARCHED_RECORDS = 200;

  /**
   * Pattern is two-digit day, abbreviated month name, four-digit year and a literal ".sql" suffix,
   * with no separators between the parts.
   */
  public static final DateFormat BACKUP_FILE_FORMAT = new SimpleDateFormat("ddMMMyyyy'.sql'");
  public static final DateFormat DATE_ONLY_FORMAT = new SimpleDateFormat("dd-MMM-yyyy");
  /**
   * With "yyy" the year still prints in full, and "kk" gives hours 1 to 24, so midnight shows as
   * 24.
   */
  public static final DateFormat FULL_DATETIME_FORMAT = new SimpleDateFormat("dd-MMM-yyy kk:mm:ss");

  /**
   * Captured once when the class loads, so it stays fixed at that moment rather than tracking the
   * current day.
   */
  public static final Calendar TODAY = Calendar.getInstance();
  /**
   * Derived from TODAY at class load, so it never advances.
   */
  public static final Date CURRENT_DATE = TODAY.getTime();

  public static final Insets ZERO_INSETS = new Insets(0, 0, 0, 0);

  /**
   * Always two decimals, for example 3.14159 becomes "3.14" and 2 becomes "2.00", using the
   * default locale's separator.
   */
  public static final NumberFormat TWO_DIGIT_DECIMAL_FORMAT = new DecimalFormat("0.00");

  /**
   * Appends a literal unit after two decimals, for example 12.5 becomes "12.50 V".
   */
  public static final NumberFormat VOLTAGE_DECIMAL_FORMAT = new DecimalFormat("0.00 'V'");
  public static final NumberFormat CURRENT_DECIMAL_FORMAT = new DecimalFormat("0.00 'A'");
  public static final NumberFormat MS_DECIMAL_FORMAT = new DecimalFormat("0.00 'ms'");

  public static final Dimension DEFAULT_TEXTFIELD_SIZE = new Dimension(55, 15);

  public static final String EMPTY_FIELD_STRING = "-";

  /**
   * Not available string.
   */
  public static final String NOT_AVAILABLE_STRING = "N/A";

  public static final Dimension GRAPH_BUTTON_SIZE = new Dimension(20, 20);

  /**
   * Maximum number of graph records.
   */
  public static final int MAX_GRAPH_RECORDS = 9;

  /**
   * Default SQL port for MySQL server.
   */
  public static final String DEFAULT_MYSQL_PORT = "3306";

  /* Length of one year in milliseconds */
  public static final long ONE_YEAR_MS = 365l * 24l * 60l * 60l * 1000l;

  /**
   * Length of two years in milliseconds.
   */
  public static final long TWO_YEAR_MS = 2 * 365l * 24l * 60l * 60l * 1000l;

  public static final int MAX_NAME_FIELD_LENGTH = 21;

}
