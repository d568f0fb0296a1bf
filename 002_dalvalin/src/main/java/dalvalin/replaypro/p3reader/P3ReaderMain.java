/*
 * Entry point for the reader. main configures log4j from the classpath, logs system paths, starts
 * the database gateway and creates the default device connector, then launches the Swing
 * application. The framework then calls startup, which builds the context, controller and window
 * and links them, and ready, which makes the controller load the headers. P3Connector must be set
 * before startup because the controller rejects null.
 */
package dalvalin.replaypro.p3reader;

import java.io.IOException;

import dalvalin.common.Context;
import dalvalin.common.comms.ProfileConnector;
import dalvalin.profile.db.DatabaseGateway;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.jdesktop.application.Application;
import org.jdesktop.application.View;

public class P3ReaderMain extends P3ReaderApplication {

  /**
   * Set by main before launch and handed to the controller in startup.
   */
  public static ProfileConnector P3Connector  = null;

  private static final Logger   logger        = Logger.getLogger(P3ReaderMain.class);

  private Controller            controller;
  private Context               context;
  /**
   * Set only in main, so end exits the JVM only when the application was started through main.
   */
  private static boolean          systemExit  = false;

  @Override
  protected void initialize(String[] args) {
    super.initialize(args);
  }

  @Override
  protected void startup() {
    context = new ContextImpl(getContext());
    controller = new ControllerImpl(context, P3Connector);

    UserInterface ui = new UserInterfaceImpl(context, controller);

    controller.setUserInterface(ui);
    show((View) ui);
  }

  @Override
  protected void ready() {
    super.ready();

    controller.onReady();
  }

  @Override
  protected void end() {
    super.end();
    // The frame is hidden and disposed before the optional System.exit, so the window is gone even
    // when the JVM keeps running.
    getMainFrame().setVisible(false);
    getMainFrame().dispose();
    if (systemExit)
      System.exit(0);
  }

  public static void main(String[] args) throws IOException {
    PropertyConfigurator.configure(P3ReaderMain.class.getClassLoader()
        .getResource("log4j.properties"));
    logger.debug("java.home: " + System.getProperty("java.home"));
    logger.debug("user.dir: " + System.getProperty("user.dir"));
    logger.debug("user.home: " + System.getProperty("user.home"));
    logger.debug("user.name: " + System.getProperty("user.name"));
    logger.debug("java.io.tmpdir: " + System.getProperty("java.io.tmpdir"));
    logger.debug("LocalAppData: " + System.getenv("LOCALAPPDATA"));
    systemExit = true;
    DatabaseGateway.initialize();
    P3Connector = ProfileConnector.createDefault();
    Application.launch(P3ReaderMain.class, args);
  }

}
