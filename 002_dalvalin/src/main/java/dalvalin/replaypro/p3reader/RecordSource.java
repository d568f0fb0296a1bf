/*
 * Holds no state; defaultSource returns null rather than an instance.
 */
package dalvalin.replaypro.p3reader;

public class RecordSource {

  public static RecordSource defaultSource() {
    return null;
  }

}
