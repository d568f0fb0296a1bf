package dalvalin.replaypro.search.reset;

import dalvalin.WApplication;

/**
 * Base class for search-related applications.
 */
public abstract class SearchApplication extends WApplication {

	
}
