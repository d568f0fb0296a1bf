/*
 * Erases one record on the handset through the connector's communicator; call returns null, so
 * callers learn of a failure only through its exception.
 */
package dalvalin.replaypro.handset.task;

import dalvalin.profile.bean.Record;
import dalvalin.profile.comm.ProfileConnector;

public class EraseRecordAction extends HandsetAction {

    private Record recToBeErased;

    public EraseRecordAction(Record record, ProfileConnector _connector) {
        super(_connector);
        recToBeErased = record;
    }

    public Object call() throws Exception {
        connector.getCommunicator().eraseRecord(recToBeErased);
        return null;
    }
}
