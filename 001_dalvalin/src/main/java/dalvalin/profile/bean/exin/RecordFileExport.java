package dalvalin.profile.bean.exin;

import com.google.common.base.Preconditions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import dalvalin.profile.bean.Record;

/**
 * Exports a Record to a profile record file (.rec).
 */
public class RecordFileExport extends RecordFile implements RecordExporter {

  protected Record record;
  private File destination;

  public RecordFileExport(Record record) {
    this.record = record;
  }

  /**
   * Exports the Record to the given destination file. A profile record file extension will be always be applied.
   *
   * @return the generated file written to.
   */
  @Override
  public File export(final File destination) throws RecordExportException {
    this.destination = destination;
    return exportToProfileRecordFile();
  }

  /**
   * Writes the Record sections to a csv file.
   */
  private File exportToProfileRecordFile() throws RecordExportException {
    Preconditions.checkNotNull(record);
    FileOutputStream out = null;

    File toWriteTo = null;
    // A directory gets a generated filename; any other path is used as the file itself.
    if (destination.isDirectory()) {
      // The Record's filename is the default.
      toWriteTo = new File(destination, getFilenameForRecord(record) + ".rec");
    }
    else {
      toWriteTo = destination;
    }
    // The extension test ignores case, so "x.REC" is kept and "x.csv" becomes "x.csv.rec".
    if (!toWriteTo.getName().toLowerCase().endsWith(".rec")) {
      toWriteTo = new File(toWriteTo.getParentFile(), toWriteTo.getName() + ".rec");
    }

    try {
      if (!toWriteTo.exists()) {
        // Creating the file first is not required; FileOutputStream also creates it and truncates
        // any existing content.
        toWriteTo.createNewFile();
      }
      out = new FileOutputStream(toWriteTo);
      CSVWriter writer = new CSVWriter(out);
      writeFileSections(writer);
      // The FileOutputStream is closed without flushing the CSVWriter, so writeFileSections must
      // flush what it writes.
      out.close();
    }
    catch (FileNotFoundException fnf) {
      // Only the message is kept, so the original exception and its stack trace are not chained.
      throw new RecordExportException(fnf.getLocalizedMessage());
    }
    catch (IOException e) {
      throw new RecordExportException(e.getLocalizedMessage());
    }
    finally {
      if (out != null) {
        try {
          // Runs after the close in the try as well; closing a FileOutputStream twice has no
          // effect.
          out.close();
        }
        catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return toWriteTo;
  }

  /**
   * Subclasses override this to write the record sections; here it writes nothing, giving an empty
   * file.
   */
  protected void writeFileSections(CSVWriter w) throws RecordExportException {
  }

}
