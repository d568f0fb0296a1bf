/*
 * Reads UTF-8 text line by line through one buffered reader and splits each line on commas,
 * trimming whitespace around every field. readLine returns the split fields and readRawLine
 * returns the untouched text; both consume the same stream, so mixed calls advance through it in
 * order.
 */
package dalvalin.profile.bean.exin;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

/**
 * CSV file reader.
 */
public class CSVReader {

  private static final String[] StringArrayTemplate = new String[0];

  private BufferedReader in;

  public CSVReader(InputStream is) throws UnsupportedEncodingException {
    this(new InputStreamReader(is, "UTF-8"));
  }

  private CSVReader(Reader r) {
    this(new BufferedReader(r));
  }

  private CSVReader(BufferedReader r) {
    in = r;
  }

  public String[] readLine() throws IOException {
    // Returns null at end of stream, where readLine yields null.
    String line = in.readLine();
    return line == null ? null : parse(line);
  }

  public String readRawLine() throws IOException {
    return in.readLine();
  }

  public static String[] parse(String line) {
    // For example, " a, b,,c" gives ["a","b","","c"], and an empty line gives a single empty
    // field.
    return Lists.newArrayList(Splitter.on(',').trimResults().split(line)).toArray(StringArrayTemplate);
  }
}
