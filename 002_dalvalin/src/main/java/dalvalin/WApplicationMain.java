/*
 * Abstract base that adds nothing to the single-frame application class it extends.
 */
package dalvalin;

import org.jdesktop.application.SingleFrameApplication;

public abstract class WApplicationMain extends SingleFrameApplication {
}
