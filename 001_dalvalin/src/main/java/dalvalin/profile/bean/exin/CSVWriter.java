/*
 * Writes comma-joined rows and raw lines as UTF-8 through a PrintWriter without auto-flush, so
 * output may stay buffered until flush or close is called.
 */
package dalvalin.profile.bean.exin;

import com.google.common.base.Joiner;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * CSV file writer.
 */
public class CSVWriter {

  private PrintWriter out;
  private final String forNull;

  public CSVWriter(OutputStream out) {
    this(new PrintWriter(out, false, StandardCharsets.UTF_8), "");
  }

  public CSVWriter(OutputStream out, String forNull) {
    this(new PrintWriter(out, false, StandardCharsets.UTF_8), forNull);
  }

  private CSVWriter(PrintWriter out, String forNull) {
    this.out = out;
    this.forNull = forNull;
  }

  public void write(String[] fields) {
    write(Arrays.asList(fields));
  }

  public void write(List<String> fields) {
    // Null entries are written as forNull, which is "" by default, so ["1", null, "x"] becomes
    // "1,,x".
    out.println(Joiner.on(',').useForNull(forNull).join(fields));
  }

  public void writeLine(String line) {
    out.println(line);
  }

  public void flush() {
    out.flush();
  }

  public void close() {
    out.close();
  }
}
