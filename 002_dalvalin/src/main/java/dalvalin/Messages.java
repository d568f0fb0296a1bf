package dalvalin;

public class Messages {

    // Schlussel für Text in den Resourcedatein
    public static final String Probe_Key = "Probe.";
    /**
     * Prefixes for resource keys; the entry name is appended after the dot.
     */
    public static final String TripType_Key = "Test.";
    public static final String TypeOfEvent_Key = "EventType.";

    private Messages() {
    }
}
