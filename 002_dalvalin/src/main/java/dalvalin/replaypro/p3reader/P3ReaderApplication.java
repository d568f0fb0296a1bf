/*
 * Abstract base for the reader application that adds nothing to WApplication.
 */
package dalvalin.replaypro.p3reader;

import dalvalin.WApplication;

public abstract class P3ReaderApplication extends WApplication {
}
