/*
 * Points the shared program start test at the search program and starts it through its no-argument
 * main.
 */
package dalvalin.replaypro.search.reset;

import dalvalin.ProgramStartTest;
import dalvalin.WApplication;

public class SearchApplicationMainStartTest extends ProgramStartTest {

    @Override
    protected Class<? extends WApplication> programClass() {
        return SearchApplicationMain.class;
    }

    @Override
    protected void start() {
        SearchApplicationMain.main();
    }
}
