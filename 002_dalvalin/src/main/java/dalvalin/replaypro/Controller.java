/*
 * Contract for the main application controller: a set of action names for the framework's action
 * map, plus methods to expose that map, to quit after confirmation, to start the connections
 * gateway as a background task and to run a named action on demand.
 */
package dalvalin.replaypro;

import java.awt.event.ActionEvent;

import javax.swing.ActionMap;

import org.jdesktop.application.Task;

public interface Controller
{
    /**
     * Action names the implementing controller binds to its action methods.
     */
    public static final String ACTION_QUIT =
        "replaypro.quit";

    public static final String ACTION_COMMS_PROPERTIES =
        "replaypro.serial-comms-properties";

    public static final String ACTION_CONNECT_P2_HANDSET =
        "replaypro.connectp3";

    public static final String ACTION_BROWSE_RECORD_DATABASE =
        "replaypro.searchRecordDatabase";

    public static final String ACTION_CONFIG_DB_CONNECTIONS =
        "replaypro.configDatabase";

    public static final String ACTION_IMPORT_RECORDS =
        "replaypro.importRecords";

    public static final String ACTION_ABOUT =
        "replaypro.about";

    public static final String ACTION_REFRESH =
        "replaypro.refresh";
    
    public static final String ACTION_INITI_DATABASE_GATEWAY =
        "replaypro.init-gateway";

    public static final String ACTION_EXPORT_CBD_FILE =
        "replaypro.export-cbd";

    public ActionMap getActionMap();

    public boolean quitWithConfirmation();

    /**
     * Returns a framework Task whose result is an Integer and which publishes no interim values.
     */
    public Task<Integer,Void> initApplicationConnectionsGateway();
    
    /**
     * Starts the action registered under actionName, passing the given event to it.
     */
    public void startActionManually(final String actionName, final ActionEvent event);
}
