/*
 * Abstract application base type that adds nothing to its parent type.
 */
package dalvalin.replaypro;

import dalvalin.WApplication;

public abstract class ReplayProApplication extends WApplication {}
