package dalvalin.replaypro.handset.task;

import dalvalin.common.Progressor;
import dalvalin.profile.CalibrationData;
import dalvalin.profile.comm.ProfileConnector;

/**
 * Reads the handset's calibration data over an open connection.
 */
public class ReadCalibrationDataAction extends HandsetAction {

    public ReadCalibrationDataAction(ProfileConnector _connector) {
        this(_connector, null);
    }

    /**
     * Use this constructor if progress bar refresh from action is needet.
     * @param _connector
     * @param _progressor
     */
    public ReadCalibrationDataAction(ProfileConnector _connector, Progressor _progressor) {
        super(_connector, _progressor);
    }

    public CalibrationData call() throws Exception {
        setProgressMessage("HandsetDataLoader.readCalibrationData");
        return connector.getCommunicator().getCalibrationData();
    }
}
