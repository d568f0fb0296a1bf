/*
 * Base class for graph applications that adds nothing to WApplication.
 */
package dalvalin.replaypro.graph;

import dalvalin.WApplication;

public abstract class GraphApplication extends WApplication {
}
