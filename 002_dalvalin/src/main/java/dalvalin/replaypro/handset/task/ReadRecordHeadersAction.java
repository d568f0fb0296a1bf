/*
 * Reads record headers from the connected device one index at a time, starting at 0, and returns
 * the accepted ones as an array. Each header comes from its own ReadRecordHeaderAction on the
 * shared connector. The device serial number and the product, which is looked up once from the
 * software version, are stamped on every header's device. Each registered RecordLoaderListener is
 * told about an accepted header as soon as it is read, before call returns.
 */
package dalvalin.replaypro.handset.task;

import java.util.ArrayList;
import java.util.List;

import dalvalin.common.Progressor;
import dalvalin.profile.bean.Product;
import dalvalin.profile.bean.Record;
import dalvalin.profile.comm.ProfileConnector;
import dalvalin.replaypro.handset.RecordLoaderListener;

public class ReadRecordHeadersAction extends HandsetAction {
  
  private List<RecordLoaderListener> recordListeners = new ArrayList<RecordLoaderListener>(3);
  
  public ReadRecordHeadersAction(final ProfileConnector _connector) {
    this(_connector, null);
  }

  public ReadRecordHeadersAction(final ProfileConnector _connector,
      final Progressor _progressor) {
    super(_connector, _progressor);
  }

  @Override
  public Record[] call() throws Exception {
    int profileSerial = connector.getCommunicator().getSerialNumber();
    Product product = Product
        .getProductBySoftwareVersion(connector.getCommunicator()
            .getSoftwareVersion());
    setProgressMessage("HandsetDataLoader.readRecordHeaders");
    List<Record> records = new ArrayList<Record>(50);
    int header = 0;
    Record record = null;
    int previousRecordNumber = -1;
    while (true) {
      setProgressMessage("HandsetDataLoader.ReadRecordHeader",
          (header + 1));
      record = readRecordHeader(header++);
      record.getDevice().setSerial(profileSerial);
      record.getDevice().setProduct(product);
      // The scan ends at the first header that Record.isValidRecord rejects, or when record
      // numbers stop descending: after 12, a header numbered 13 ends it. This check is skipped
      // while the previous number is -1 (the first pass) or 0. The header that ends the scan is
      // neither kept nor reported.
      if (!Record.isValidRecord(record)
          || (previousRecordNumber > 0 && record.getRecordNumber() > previousRecordNumber))
        break;
      previousRecordNumber = record.getRecordNumber();
      records.add(record);
      this.headerReceived(record);
    }
    return records.toArray(new Record[records.size()]);

  }

  private Record readRecordHeader(final int number) throws Exception
  {
    ReadRecordHeaderAction headerReader = new ReadRecordHeaderAction(number, connector);
    return headerReader.call();
  }

  public void addRecordLoaderListener(final RecordLoaderListener l) {
    recordListeners.add(l);
  }
  
  public void removeAllRecordLoaderListeners()
  {
    recordListeners.clear();
  }

  public void headerReceived(final Record r) {
    for (RecordLoaderListener l : recordListeners)
      l.recordHeaderReceived(r);
  }

  
  public void sethSet(String hSet) {
  }
}
