/*
 * Reads the header of one record, chosen by its number, from the handset through the connector's
 * communicator and returns it.
 */
package dalvalin.replaypro.handset.task;

import dalvalin.profile.bean.Record;
import dalvalin.profile.comm.ProfileConnector;

public class ReadRecordHeaderAction extends HandsetAction {

    private int header;

    public ReadRecordHeaderAction(int headerNumber, ProfileConnector _connector) {
        super(_connector);
        header = headerNumber;
    }

    public Record call() throws Exception {
        return connector.getCommunicator().readRecordHeader(header);
    }
}
