/*
 * Base for single handset operations, run as a Callable over a shared ProfileConnector, with
 * optional progress reporting to a Progressor.
 */
package dalvalin.replaypro.handset.task;

import java.util.concurrent.Callable;

import dalvalin.common.Progressor;
import dalvalin.profile.comm.ProfileConnector;

import org.apache.log4j.Logger;

public abstract class HandsetAction implements Callable<Object> {

    protected Logger logger = Logger.getLogger(HandsetAction.class);
    protected ProfileConnector connector;
    /**
     * May be null; the progress helpers below then do nothing.
     */
    protected Progressor progressor;

    public HandsetAction(ProfileConnector _connector) {
        this(_connector, null);
    }

    /**
     * Use this constructor if progress bar refresh from action is needet.
     * @param _connector
     * @param _progressor
     */
    public HandsetAction(ProfileConnector _connector, Progressor _progressor) {
        connector = _connector;
        progressor = _progressor;
    }

    protected void setProgressMessage(String message, Object... args) {
        if (progressor != null) {
            progressor.setMessageValue(message, args);
        }
    }

    protected void setProgressValue(int value) {
        if (progressor != null) {
            progressor.setProgressValue(value);
        }
    }

    /**
     * Set the connector for this action.
     */
    public void setConnector(ProfileConnector _connector) {
        // Lets an action be built before a connection exists and receive the connector later, as
        // LoadHandsetDataTask does.
        connector = _connector;
    }
}
