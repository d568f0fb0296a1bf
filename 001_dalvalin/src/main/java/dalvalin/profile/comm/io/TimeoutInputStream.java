/*
 * Input stream base whose subclasses let callers enable, query or disable a read timeout.
 */
package dalvalin.profile.comm.io;

import java.io.InputStream;

public abstract class TimeoutInputStream extends InputStream {

	public abstract void disableTimeout();

	public abstract void enableTimeout(int timeout);

	public abstract int getTimeout();

	public abstract boolean isTimeoutEnabled();

}
