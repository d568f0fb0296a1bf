/*
 * Starts the ReplayPro program through its main and checks its first window through the
 * ProgramStartTest hooks. programClass names the application to look up, start launches it, and
 * checkWindow closes the dialog that comes up and waits for the frame to report its database
 * connection.
 */
package dalvalin.replaypro;

import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

import dalvalin.ProgramStartTest;
import dalvalin.WApplication;

public class ReplayProMainStartTest extends ProgramStartTest {

    @Override
    protected Class<? extends WApplication> programClass() {
        return ReplayProMain.class;
    }

    @Override
    protected void start() {
        ReplayProMain.main();
    }

    /** The first run opens the connections dialog; closing it starts the embedded home database. */
    @Override
    protected void checkWindow(final JFrame frame) throws Exception {
        // The Close button sits in a window other than the frame and appears after it, so the
        // lookup is repeated until it finds the button.
        AbstractButton close = await(new Callable<AbstractButton>() {
            public AbstractButton call() {
                return findButtonInOtherWindow(frame, "Close");
            }
        });
        close.doClick();
        await(new Callable<JLabel>() {
            public JLabel call() {
                // The label appears only once the home database has connected, and the count is 0
                // on a first run.
                return find(frame, JLabel.class, "Connected to Local (0 records)");
            }
        });
    }
}
