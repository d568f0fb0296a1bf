/*
 * Starts the record search desktop application: main configures log4j from the classpath, logs
 * Java and user paths, initializes the database gateway and then hands over to the application
 * framework. Startup builds a context around the framework's own, then a controller and a user
 * interface that refer to each other, and shows that interface as the main view. Ready sends the
 * controller its init action, and end hides and disposes the main frame.
 */
package dalvalin.replaypro.search.reset;

import java.awt.event.ActionEvent;

import dalvalin.common.BaseContextImpl;
import dalvalin.common.Context;
import dalvalin.profile.db.DatabaseGateway;
import dalvalin.replaypro.search.reset.ui.UserInterface;
import dalvalin.replaypro.search.reset.ui.UserInterfaceImpl;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.jdesktop.application.Application;
import org.jdesktop.application.View;

/**
 * Main class for the search replacement application.
 */
public class SearchApplicationMain extends SearchApplication {
    /**
     * Shared by the static launcher and the instance startup, so it is static rather than a
     * field of the running application.
     */
    private final static Logger logger = Logger.getLogger(SearchApplicationMain.class);
    /**
     * Set only by main, so end exits the JVM only when the program was started through main, not
     * when the class is launched by other code.
     */
    private static boolean systemExit = false;
    private UserInterface userInterface;
    private Controller controller;
    private Context context;


    @Override
    protected void startup() {
        context = new BaseContextImpl(getContext());
        controller = new ControllerImpl(context);
        logger.debug("3");
        // The controller is built first without a user interface and gets it by setter right after
        // this line, because the interface needs the controller in its constructor.
        userInterface = new UserInterfaceImpl(context, controller);
        logger.debug("4");
        ((ControllerImpl) controller).setUserInterface(userInterface);
        show((View) userInterface);
    }

    @Override
    protected void ready() {
        super.ready();
        controller.startManually(Controller.ACTION_INIT, new ActionEvent(context.getMainFrame(), 0, null));
    }

    @Override
    protected void end() {
        super.end();
        getMainFrame().setVisible(false);
        getMainFrame().dispose();
        if (systemExit) {
            System.exit(0);
        }
    }

    public static void main(String... args) {
        PropertyConfigurator.configure(SearchApplicationMain.class.getClassLoader().getResource("log4j.properties"));
        logger.debug("java.home: " + System.getProperty("java.home"));
        logger.debug("user.dir: " + System.getProperty("user.dir"));
        logger.debug("user.home: " + System.getProperty("user.home"));
        logger.debug("user.name: " + System.getProperty("user.name"));
        logger.debug("java.io.tmpdir: " + System.getProperty("java.io.tmpdir"));
        logger.debug("LocalAppData: " + System.getenv("LOCALAPPDATA"));
        systemExit = true;
        DatabaseGateway.initialize();
        Application.launch(SearchApplicationMain.class, args);
    }
}
