/*
 * Signals a failed Record export; because it extends IOException, handlers that catch IOException
 * also catch it.
 */
package dalvalin.profile.bean.exin;

import java.io.IOException;

public class RecordExportException extends IOException {

  public RecordExportException() {
  }

  public RecordExportException(Throwable cause) {
    super(cause);
  }

  public RecordExportException(String msg) {
    super(msg);
  }
}
