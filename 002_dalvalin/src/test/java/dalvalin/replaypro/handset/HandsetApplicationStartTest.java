/*
 * Points the shared program start test at the handset program: the class it expects to see
 * started, and the main call that starts it.
 */
package dalvalin.replaypro.handset;

import dalvalin.ProgramStartTest;
import dalvalin.WApplication;

public class HandsetApplicationStartTest extends ProgramStartTest {

    @Override
    protected Class<? extends WApplication> programClass() {
        return HandsetApplication.class;
    }

    @Override
    protected void start() {
        HandsetApplication.main();
    }
}
