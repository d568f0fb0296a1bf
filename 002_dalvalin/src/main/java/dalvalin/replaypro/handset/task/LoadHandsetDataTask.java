/*
 * Loads the handset's hardware details, calibration data and record headers over one connection.
 * Header and hardware listeners are registered before the task runs. The header reader is
 * therefore created up front with no connector, so listeners can attach to it. It receives the
 * connector and the HSET analysis value only after the hardware details are read. The task acts as
 * the Progressor of each action, forwarding their messages and progress to itself.
 */
package dalvalin.replaypro.handset.task;

import java.util.ArrayList;
import java.util.List;

import dalvalin.common.Progressor;
import dalvalin.profile.CalibrationData;
import dalvalin.profile.HardwareVersionDetails;
import dalvalin.replaypro.handset.HardwareDetailsAvailableListener;
import dalvalin.replaypro.handset.RecordLoaderListener;

public class LoadHandsetDataTask extends HandsetTask implements Progressor {

    private ReadRecordHeadersAction headerReader;
    private List<HardwareDetailsAvailableListener> hwListeners;

    public LoadHandsetDataTask() {
        headerReader = new ReadRecordHeadersAction(null, this);
        hwListeners = new ArrayList<HardwareDetailsAvailableListener>(3);
    }

    @Override
    protected Object doInBackground() throws Exception {
        try {
            connectDevice();
            ReadHardwareVersionDetailsAction hwReader =
                    new ReadHardwareVersionDetailsAction(connector, this);
            HardwareVersionDetails details = hwReader.call();
            ReadCalibrationDataAction cReader =
                    new ReadCalibrationDataAction(connector, this);
            CalibrationData calibration = cReader.call();
            // Calibration is attached to the details before listeners see them.
            details.setCalibrationData(calibration);
            notifyHwDetailsListeners(details);
            headerReader.setConnector(connector);
            headerReader.sethSet(details.getHSETAnalysisValue());
            headerReader.call();
            // Clears the header listeners after a successful read, so a second run would report to
            // none of them.
            headerReader.removeAllRecordLoaderListeners();
        } finally {
            disconect();
        }
        return new Object();
    }

    public void setMessageValue(String message, Object... args) {
        message(message, args);
    }

    public void setProgressValue(int currentProgress) {
        setProgress(currentProgress);
    }

    private void notifyHwDetailsListeners(HardwareVersionDetails details) {
        for (HardwareDetailsAvailableListener l : hwListeners) {
            l.hardwareDetailsAvailable(details);
        }
    }

    public void addRecordHeaderListener(RecordLoaderListener l) {
        headerReader.addRecordLoaderListener(l);
    }

    public void addHardwareVersionDataAvailableListener(HardwareDetailsAvailableListener l) {
        hwListeners.add(l);
    }
}
