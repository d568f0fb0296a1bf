package dalvalin;

import java.awt.Dimension;
import java.awt.Toolkit;

/**
 * Base application that registers itself with ApplicationManager
 * and sizes its main frame relative to the screen.
 */
public abstract class WApplication extends WApplicationMain {

    protected String[] args;

    /**
     * Before the frame is shown, its preferred size is set to 95% of each screen dimension; for
     * example, 1920x1080 gives 1824x1026 after truncation to int.
     */
    @Override
    protected void startup() {
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        getMainFrame().setPreferredSize(new Dimension((int) (d.width * .95), (int) (d.height * .95)));
    }

    /**
     * Unregisters on shutdown to balance the registration done in initialize.
     */
    @Override
    protected void end() {
        ApplicationManager.unRegisterApplication(this);
    }

    /**
     * Keeps the launch arguments for getArgs() and registers this instance with
     * ApplicationManager.
     */
    protected void initialize(String[] args) {
        this.args = args;
        ApplicationManager.registerApplication(this);
    }

    public String[] getArgs() {
        return args;
    }
}
