/*
 * Callbacks for records whose header or data has been read from the handset.
 */
package dalvalin.replaypro.handset;

import dalvalin.profile.bean.Record;

public interface RecordLoaderListener {

    public void recordHeaderReceived(Record record);

    public void recordDataReceived(Record record);
}
