/*
 * Launches the desktop application. main configures logging, logs environment paths and
 * initializes styles before handing control to the framework, which then calls startup, ready and,
 * on exit, shutdown and end. startup wires the context, controller and view together, and ready
 * sizes the frame and starts either connection setup or the database gateway through the
 * controller.
 */
package dalvalin.replaypro;

import java.awt.event.ActionEvent;
import java.util.EventObject;

import dalvalin.common.Context;
import dalvalin.common.utils.SwingUtils;
import dalvalin.common.utils.UIStyles;
import dalvalin.profile.ProfilePreferences;
import dalvalin.profile.db.DatabaseGateway;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.jdesktop.application.Application;
import org.jdesktop.application.View;

/**
 * The main class of the application.
 */
public class ReplayProMain extends ReplayProApplication{

	private static final Logger logger = Logger.getLogger(ReplayProMain.class);


	private Context context;
	private Controller controller;


	/**
	 * At startup create and show the main frame of the application.
	 */
	@Override
	protected void startup() {

		context = new ContextImpl(getContext());

		controller = new ControllerImpl(context);

		UserInterface ui = new UserInterfaceImpl(context, controller);
		
		((ControllerImpl)controller).setUserInterface(ui);


		addExitListener(new ExitListener() {

			@Override
			public boolean canExit(EventObject event) {
				// Returning false vetoes the exit, so quitting depends on the controller's
				// confirmation.
				return controller.quitWithConfirmation();
			}

			@Override
			public void willExit(EventObject event) {
				shutdown();
			}
		});

		show((View) ui);
	}
	
	@Override
	protected void end() {
		super.end();
		// Forces the JVM to stop with status 0 after the framework's own teardown.
		Runtime.getRuntime().exit(0);
	}

	/**
	 * Configures the main frame and starts either the database configuration
	 * (on first run) or the gateway initialization.
	 */
	@Override
	protected void ready() {

		context.getMainFrame().setName(null);

		context.getMainFrame().setIconImage(context.getResReader().getImageIcon("replaypro.topbar.icon").getImage());

		// Equal preferred, minimum and maximum sizes pin the frame at 640 by 480.
		context.getMainFrame().setPreferredSize( SwingUtils._640x480);
		context.getMainFrame().setMinimumSize( SwingUtils._640x480);
		context.getMainFrame().setMaximumSize( SwingUtils._640x480);

		context.getMainFrame().setTitle(getMainFrame().getTitle() + " v." + ProfilePreferences.getApplicationVersion());


		// at startup
		ActionEvent aev = new ActionEvent(context.getMainFrame(), ActionEvent.ACTION_PERFORMED, null);

		// On a first run, connection configuration opens instead of gateway initialization, and a
		// synthetic event stands in for a user action.
		if(ProfilePreferences.isFirstRun()){
			controller.startActionManually(Controller.ACTION_CONFIG_DB_CONNECTIONS, aev);
		}else{
			controller.startActionManually(Controller.ACTION_INITI_DATABASE_GATEWAY, aev);
		}

	}


	/**
	 * Hides the main frame and shuts down the database gateway.
	 */
	@Override
	protected void shutdown() {		
		getMainFrame().setVisible(false);
		DatabaseGateway.shutDown();
	}


	public static void main(String... args) {

		PropertyConfigurator.configure(ReplayProMain.class.getClassLoader().getResource("log4j.properties"));

		logger.info("java.home: " + System.getProperty("java.home"));
		logger.info("user.dir: " + System.getProperty("user.dir"));
		logger.info("user.home: " + System.getProperty("user.home"));
		logger.info("user.name: " + System.getProperty("user.name"));
		logger.info("java.io.tmpdir: " + System.getProperty("java.io.tmpdir"));
		
		logger.info("LocalAppData: " + System.getenv("LOCALAPPDATA"));
		
		UIStyles.init();
		
		Application.launch(ReplayProMain.class, args);
	}
}
