package dalvalin.profile.comm.io;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import dalvalin.profile.comm.TimeoutException;

/**
 * Polled Input Stream. This stream monitors 'available()' value
 * 
 */
public class PolledInputStream extends TimeoutInputStream {
	/**
	 * The source stream is wrapped in a BufferedInputStream so that available() reflects bytes
	 * already buffered.
	 */
	private InputStream in = null;
	private int timeout = 0;
	/**
	 * Poll period in ms. Any timeout at or below this value turns timing off completely.
	 */
	private static int WAKEUP_INTERVAL_MS = 50;

	/**
	 * Constructs new PolledInputStream with specifeid parameters. Uses no
	 * timeouts.
	 * 
	 * @param in
	 *            inputstream to poll on
	 */
	public PolledInputStream(InputStream in) {
		this(in, 0);
	}

	/**
	 * Constructs new PolledInputStream with specifeid parameters
	 * 
	 * @param in
	 *            inputstream to poll on
	 * @param timeout
	 *            value that indicates approximate time in ms after which (if no
	 *            data available) TimeoutException would be thrown on read
	 *            operations (read()/read(byte[])/read(byte[],int,int))
	 */
	public PolledInputStream(InputStream in, int timeout) {
		super();
		this.in = new BufferedInputStream(in);
		this.timeout = timeout;
	}

	@Override
	public int read() throws IOException {
		waitAvailable(1);
		return in.read();
	}

	@Override
	public int read(byte[] buf, int bOf, int size) throws IOException {
		waitAvailable(size);
		return in.read(buf, bOf, size);
	}

	@Override
	public int read(byte[] buf) throws IOException {
		return read(buf, 0, buf.length);
	}

	@Override
	public int available() throws IOException {
		return in.available();
	}

	/**
	 * Sleeps in 50 ms steps until at least size bytes are available or the timeout passes. With
	 * timing off it returns at once and the read blocks as normal. The wait can overrun the
	 * timeout by up to one interval.
	 */
	protected void waitAvailable(int size) throws IOException {
		if (timeout > WAKEUP_INTERVAL_MS) {
			long timeoutTime = timeout + System.currentTimeMillis();
			// A size larger than the stream can ever hold will always time out rather than return
			// a short read.
			while (in.available() < size) {
				if (System.currentTimeMillis() > timeoutTime)
					throw new TimeoutException("Input timed out");
				try {
					Thread.sleep(WAKEUP_INTERVAL_MS);
				} catch (InterruptedException e) {
					throw new InterruptedIOException("Interrupted");
				}
			}
		}
	}

	@Override
	public boolean isTimeoutEnabled() {
		return timeout > WAKEUP_INTERVAL_MS;
	}

	@Override
	public void enableTimeout(int timeout) {
		this.timeout = timeout;
	}

	@Override
	public int getTimeout() {
		return timeout;
	}

	@Override
	public void disableTimeout() {
		this.timeout = 0;
	}

}
