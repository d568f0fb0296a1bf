/*
 * Reads the handset's hardware version details through the connector's communicator, first posting
 * a progress message when a Progressor was given.
 */
package dalvalin.replaypro.handset.task;

import dalvalin.common.Progressor;
import dalvalin.profile.HardwareVersionDetails;
import dalvalin.profile.comm.ProfileConnector;

public class ReadHardwareVersionDetailsAction extends HandsetAction {

    public ReadHardwareVersionDetailsAction(ProfileConnector _connector) {
        this(_connector, null);
    }

    /**
     * Use this constructor if progress bar refresh from action is needet.
     * @param _connector
     * @param _progressor
     */
    public ReadHardwareVersionDetailsAction(ProfileConnector _connector, Progressor _progressor) {
        super(_connector, _progressor);
    }

    public HardwareVersionDetails call() throws Exception {
        // The message is a resource key and is shown only when a progressor is set.
        setProgressMessage("HandsetDataLoader.readHardwareDetails");

        return connector.getCommunicator().getHardwareVersionDetails();
    }
}
