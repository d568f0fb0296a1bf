package dalvalin.replaypro.handset;

/**
 * This class contains constants defining actions to interact with Handset.
 */
public final class Actions {
    /**
     * These names must match what the handset side expects for each action.
     */
    public static final String READ_RECORD_HEADER_ACTION    = "headerDownload";
    public static final String READ_RECORD_DATA_ACTION      = "recordDataDownload";
    public static final String DELETE_RECORD_DATA_ACTION    = "deleteRecordData";
    public static final String RESET_HANDSET_TIME_ACTION    = "resetTime";
    public static final String QUIT_APP_ACTION              = "quit";
    public static final String AMEND_RECORD_ACTION          = "amend";

    /**
     * Hide utility class constructor
     */
    private Actions() {
    }
}
