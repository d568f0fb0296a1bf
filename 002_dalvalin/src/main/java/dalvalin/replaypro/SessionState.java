/*
 * Contract for saving session state into a preferences node.
 */
package dalvalin.replaypro;

import java.util.prefs.Preferences;

public interface SessionState {
	public void saveSession( Preferences pref );
}
