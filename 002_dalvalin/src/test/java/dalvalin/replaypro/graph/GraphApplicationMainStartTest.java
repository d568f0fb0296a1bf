/*
 * Starts the graph program through its own main with no record ids, using the ProgramStartTest
 * hooks.
 */
package dalvalin.replaypro.graph;

import dalvalin.ProgramStartTest;
import dalvalin.WApplication;

public class GraphApplicationMainStartTest extends ProgramStartTest {

    @Override
    protected Class<? extends WApplication> programClass() {
        return GraphApplicationMain.class;
    }

    @Override
    protected void start() {
        GraphApplicationMain.main();
    }
}
