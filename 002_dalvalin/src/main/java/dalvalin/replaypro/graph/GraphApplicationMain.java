/*
 * Launches the graph application through the Swing Application Framework. main sets up log4j from
 * the classpath, logs the runtime environment, initializes the database gateway and calls launch,
 * which runs initialize, startup and ready in that order. startup builds the context, the user
 * interface and the controller, and ready fires the controller's init action once the window is
 * shown. The static systemExit flag, set only by main, makes end stop the JVM; otherwise end only
 * hides and disposes the main frame.
 */
package dalvalin.replaypro.graph;

import java.awt.event.ActionEvent;
import java.util.Arrays;

import dalvalin.common.Constants;
import dalvalin.profile.db.DatabaseGateway;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.jdesktop.application.Application;

public class GraphApplicationMain extends GraphApplication {

    private static final Logger logger = Logger.getLogger(GraphApplicationMain.class);

    private static boolean systemExit = false;

    private Context context;

    private Controller controller;

    @Override
    protected void initialize(String[] args) {
        super.initialize(args);
    }

    @Override
    protected void startup() {
        context = new ContextImpl(getContext());

        UserInterfaceImpl ui = new UserInterfaceImpl(context);
        // The controller is built from the constructed UI, and createUI needs the controller's
        // action map, so these three steps must keep this order.
        controller = new ControllerImpl(context, ui);

        ui.createUI(controller.getActionMap());

        show(ui);
    }

    @Override
    protected void ready() {
        super.ready();
        // Runs the init action by hand after the UI is shown, with the main frame as event source
        // and id 0.
        controller.startManually(Controller.ACTION_INIT, new ActionEvent(context.getMainFrame(), 0, null));
    }

    @Override
    protected void end() {
        super.end();
        if (systemExit) {
            System.exit(0);
        } else {
            getMainFrame().setVisible(false);
            getMainFrame().dispose();
        }
    }

    @Override
    protected void shutdown() {
        super.shutdown();
    }

    public static void main(String... args) {
        PropertyConfigurator.configure(
                GraphApplicationMain.class.getClassLoader().getResource("log4j.properties"));

        logger.debug("java.home: " + System.getProperty("java.home"));
        logger.debug("user.dir: " + System.getProperty("user.dir"));
        logger.debug("user.home: " + System.getProperty("user.home"));
        logger.debug("user.name: " + System.getProperty("user.name"));
        logger.debug("java.io.tmpdir: " + System.getProperty("java.io.tmpdir"));
        logger.debug("LocalAppData: " + System
                .getenv("LOCALAPPDATA"));
        // Set before launch so that closing the application started here ends the whole JVM.
        systemExit = true;
        DatabaseGateway.initialize();
        // The record ids given (the first nine: the graph has nine record colours), else 17 to 20,
        // are handed to initialize, which passes them on to the superclass unchanged.
        Application.launch(GraphApplicationMain.class, args.length > 0
                ? Arrays.copyOf(args, Math.min(args.length, Constants.MAX_GRAPH_RECORDS)) : new String[]{
                "17", "18", "19", "20"
        });
    }

}
