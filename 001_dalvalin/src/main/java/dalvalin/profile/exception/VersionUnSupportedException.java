/*
 * Carries two version strings alongside a database exception and overrides getMessage and
 * toString, so neither of them shows the message passed to the superclass.
 */
package dalvalin.profile.exception;

public class VersionUnSupportedException extends DatabaseException {

    private String currentVersion;

    private String requiredVersion;

    public VersionUnSupportedException(String currentVersion, String requiredVersion) {
        super("Database Version not Supported");
        this.currentVersion = currentVersion;
        this.requiredVersion = requiredVersion;
    }

    public VersionUnSupportedException(String currentVersion, String requiredVersion, Throwable cause) {
        // Only the cause goes to the superclass; any message built from it is hidden by the
        // getMessage override.
        super(cause);
        this.currentVersion = currentVersion;
        this.requiredVersion = requiredVersion;
    }
    
    @Override
    public String getMessage() {
        return "Database Schema Version not supported";
    }

    @Override
    public String toString() {
        return "currentVersion=" + currentVersion +
                ", requiredVersion=" + requiredVersion;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getRequiredVersion() {
        return requiredVersion;
    }
}
