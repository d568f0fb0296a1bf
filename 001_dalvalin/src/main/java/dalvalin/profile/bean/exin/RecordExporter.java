package dalvalin.profile.bean.exin;

import java.io.File;

/**
 * Exports a device Record to a named File.
 */
public interface RecordExporter {

  /**
   * Exports the Record to the given destination file.
   * If the destination is a directory, then the filename is generated from the Record.
   * An extension is automatically set if the destination does not already have an expected one.
   * @return the destination File used.
   */
  File export(File destination) throws RecordExportException;
}
