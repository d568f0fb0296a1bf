/*
 * Downloads the data for the given record headers from the handset in the background and returns
 * only the records actually read. When the task may write into an existing database, it skips
 * records for which the home database already holds a similar record. Each record read is passed
 * to the registered listeners as soon as it arrives, on the task's background thread.
 */
package dalvalin.replaypro.handset.task;

import java.util.ArrayList;
import java.util.List;

import dalvalin.profile.bean.Record;
import dalvalin.profile.comm.ProfileConnector;
import dalvalin.profile.db.DatabaseGateway;
import dalvalin.replaypro.handset.RecordLoaderListener;

public class ReadRecordDataTask extends HandsetTask {

    private Record[] headers;
    private List<RecordLoaderListener> listeners;
    private boolean mightBeExistingDatabase;

    public ReadRecordDataTask(Record[] recs) {
        this(recs, false);
    }

    public ReadRecordDataTask(Record[] recs,
            boolean _mightBeExistingDatabase) {
        this(null, recs, _mightBeExistingDatabase);
    }

    public ReadRecordDataTask(ProfileConnector _connector, Record[] recs,
            boolean _mightBeExistingDatabase) {
        super(_connector);
        headers = recs;
        mightBeExistingDatabase = _mightBeExistingDatabase;
        listeners = new ArrayList<RecordLoaderListener>(3);
    }

    @Override
    public Record[] doInBackground() throws Exception {
        List<Record> dataReadyRecords = new ArrayList<Record>(headers.length);
        try {
            // Progress runs from 10 to 85. Each header adds 75 / n, kept as a double so rounding
            // does not add up; with 3 headers it reads 35, 60, 85.
            double progress = 10;
            setProgress((int) progress);
            connectDevice();
            double step = 75d / headers.length;
            if (headers == null) {
                throw new NullPointerException("record headers is NULL");
            }

            for (int i = 0; i < headers.length && !Thread.currentThread().isInterrupted(); i++) {
                Record record = headers[i];
                progress += step;
                setProgress((int) progress);
                // Skipped records still advance the progress.
                if (mightBeExistingDatabase) {
                    if (DatabaseGateway.GetHomeDatabase().findSimilarRecord(record) != null) {
                        continue; // the record allready in database
                    }
                }
                message("ReadRecordData.readingRecordDataMessage", record.getRecordNumber());
                record = connector.getCommunicator().readDataForRecord(record);
                dataReadyRecords.add(record);
                notifyListeners(record);
                // Also checked after each record, so an interrupt during a read stops before the
                // next one starts.
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }
            }
        } finally {
            disconect();
        }

        // The result holds only the records read, in header order.
        return dataReadyRecords.toArray(new Record[dataReadyRecords.size()]);
    }

    private void notifyListeners(Record record) {
        for (RecordLoaderListener l : listeners) {
            l.recordDataReceived(record);
        }
    }

    public void addRecordLoaderListener(RecordLoaderListener l) {
        listeners.add(l);
    }

    public void removeAllListeners() {
        listeners.clear();
    }
}
