/*
 * Erases a batch of records on the handset in the background. It connects, sorts the records by
 * header number, largest first, and erases them one at a time. It disconnects whether or not an
 * erase fails.
 */
package dalvalin.replaypro.handset.task;

import java.util.Arrays;
import java.util.Comparator;

import dalvalin.profile.bean.Record;

public class EraseRecordsTask extends HandsetTask {

    private Record[] eraseRecordList;

    public EraseRecordsTask(Record[] records) {
        eraseRecordList = records;
    }

    @Override
    protected Object doInBackground() throws Exception {
        if (eraseRecordList == null || eraseRecordList.length == 0) {
            // Empty or null input returns at once without connecting to the device.
            return new Object(); // no records
        }

        try {
            connectDevice();

            // largest header record number first
            Arrays.sort(eraseRecordList, new Comparator<Record>() {

                public int compare(Record o1, Record o2) {
                    // largest first
                    return -(o1.getHeaderNumber() - o2.getHeaderNumber());
                }
            });

            // Progress starts at 3 and grows by 95 / n per record; with 10 records the step is
            // 9.5, giving 12, 21, 30 and so on up to 93.
            double step = 95d / eraseRecordList.length;
            setProgress(3);
            Thread.sleep(350);
            int k = 0;
            for (Record record : eraseRecordList) {
                if (Thread.currentThread().isInterrupted()) {
                    // An interrupt stops before the next erase and returns null; the finally block
                    // still disconnects.
                    return null;
                }
                message("message.erase.recordnr", ++k);
                setProgress((int) (getProgress() + step));
                EraseRecordAction action = new EraseRecordAction(record, connector);
                Thread.sleep(500); // pause before each erase
                action.call();
            }
        } finally {
            disconect();
        }
        return new Object();
    }
}
