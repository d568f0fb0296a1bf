package dalvalin.replaypro.search.reset.ui;

/**
 * Event that gets fired whenever a chosen constraint changes.
 */
public class ConstraintsUpdatedEvent {
    /**
     * Carries no data; subscribers rebuild their state from the panels themselves.
     */
    public ConstraintsUpdatedEvent() {
    }
}
