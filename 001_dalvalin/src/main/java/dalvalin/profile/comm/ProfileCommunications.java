package dalvalin.profile.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import dalvalin.profile.comm.io.PolledInputStream;
import dalvalin.profile.comm.io.TimeoutInputStream;
import dalvalin.profile.comm.protocol.AbstractPacket;
import dalvalin.profile.comm.protocol.ChecksumException;
import dalvalin.profile.comm.protocol.InvalidResponseException;
import dalvalin.profile.comm.protocol.ReadP2RecordData;
import dalvalin.profile.comm.utils.StringUtils;

import org.apache.log4j.Logger;

public class ProfileCommunications {
    private static final Logger logger = Logger.getLogger(ProfileCommunications.class);
    private TimeoutInputStream in;
    private OutputStream out;
    /**
     * This initial value is always replaced by the constructor's timeout.
     */
    private int inputTimeout = 1200;
    private static final int RETRIES = 2;
    /**
     * When on, each success shortens the read timeout and each failure lengthens it, within
     * MIN_TIMEOUT and MAX_TIMEOUT.
     */
    private boolean autoAdjustTimeout = true;
    private long lastCommandTime = 0;
    private static final int MIN_TIMEOUT = 400;
    private static final int MAX_TIMEOUT = 1600;
    private static final int TIMEOUT_STEP = 400;

    /**
     * Creates a ProfileCommunications object, which uses in as the input
     * stream, out as the output stream
     *
     * @param in  - input stream
     * @param out - output stream
     */
    public ProfileCommunications(InputStream in, OutputStream out) {

        this(in, out, 2500);
    }

    /**
     * Creates a ProfileCommunications object, which uses in as the input
     * stream, out as the output stream and timeout
     *
     * @param in      - in Input stream
     * @param out     - out Output stream
     * @param timeout - timeout value - timeout on reading packet response
     */
    public ProfileCommunications(InputStream in, OutputStream out, int timeout) {
        this.inputTimeout = timeout;
        // An existing TimeoutInputStream is used as is, so its timeout can be set per request. Any
        // other stream is wrapped in a PolledInputStream.
        if (in instanceof TimeoutInputStream) {
            this.in = (TimeoutInputStream) in;
        } else {
            this.in = new PolledInputStream(in, this.inputTimeout);
        }
        this.out = out;
    }

    /**
     * Sends the request to the profile and waits for the input timeout
     * for the reply, and then reads the response
     *
     * @return The Packet response
     * @throws IOException - when there is a communications error
     */
    private synchronized AbstractPacket send(AbstractPacket request) throws IOException {
        // The time is recorded once per call, before any retries, not once per attempt.
        lastCommandTime = System.currentTimeMillis();
        // RETRIES of 2 gives up to three attempts in all. Only the last failure is rethrown.
        for (int retries = 0; ; retries++) {
            try {
                // Stale bytes from an earlier exchange are dropped first so they cannot be taken
                // as this reply.
                flushInput();
                byte[] data = request.toByteArray();
                out.write(data);
                if (logger.isDebugEnabled()) {
                    logger.debug("Sent to device: " + StringUtils.toHexByteString(data));
                }
                out.flush();
                try {
                    // give the device time before reading record data
                    if (request instanceof ReadP2RecordData)
                        Thread.sleep(300);

                    int header = request.getPacketHeader();
                    int c = -1;
                    // The timeout is applied again on every attempt, so a value changed by
                    // adjustTimeout takes effect on the retry.
                    in.enableTimeout(inputTimeout);

                    // Bytes are discarded until the expected header byte appears. The response is
                    // then parsed from the byte after it.
                    while (c != header) {
                        c = in.read();
                        if (c == -1) {
                            throw new TimeoutException("End of Stream");
                        }
                    }
                    AbstractPacket p = request.readResponse(in);
                    if (autoAdjustTimeout) {

                        // A success lowers the timeout by 400 ms, with a floor of 400. For
                        // example, 2500 drops to 2100.
                        adjustTimeout(false);
                    }
                    return p;
                } catch (TimeoutException tex) {
                    if (logger.isDebugEnabled()) {
                        logger.warn(tex.getMessage() + " Retries (" + retries + ")");
                    }
                    // The exception is rethrown only on the final attempt. Earlier timeouts fall
                    // through to another try.
                    if (retries == RETRIES) throw tex;
                    if (autoAdjustTimeout) {
                        adjustTimeout(true);
                    }
                } catch (InvalidResponseException iex) {
                    if (logger.isDebugEnabled()) {
                        logger.warn("Invalid Response Exception. Retries (" + retries + "). Cause: " + iex.getMessage());
                    }
                    if (retries == RETRIES) throw iex;
                    if (autoAdjustTimeout) {
                        adjustTimeout(true);
                    }
                    // A random wait of up to one second before retrying after an invalid reply.
                    silentSleep((int) (Math.random() * 1000));
                } catch (ChecksumException cex) {
                    if (logger.isDebugEnabled()) {
                        logger.warn("Checksum Exception. Retries (" + retries + ")");
                    }
                    if (retries == RETRIES) throw cex;
                    if (autoAdjustTimeout) {
                        adjustTimeout(true);
                    }
                }
            } catch (InterruptedException ie) {
                // an interrupt ends the send, and the thread stays interrupted for its caller
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("Interrupted");
            }
        }
    }

    /**
     * As the name suggests a silent sleep function
     * InterruptedException is ignored
     *
     * @param millis - milliseconds to sleep for
     */
    private synchronized void silentSleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignore) {
        }
    }


    /**
     * Sends the given packet to the profile and reads the associated response
     *
     * @param packet  - The Packet to send to the Profile
     * @param timeout - The timeout length - timeout in reading reply
     * @return The Packet response
     * @throws IOException - when there is a communications error
     */
    public synchronized AbstractPacket sendPacket(AbstractPacket packet, int timeout) throws IOException {
        // The given timeout persists for later calls, and auto-adjust may change it after this
        // send.
        this.inputTimeout = timeout;
        return send(packet);
    }

    /**
     * Sends the given packet to the profile and reads the associated response
     * using the current timeout settings
     *
     * @param packet - Packet to send to the Profile
     * @return The Packet response
     * @throws IOException - when there is a communications error
     */
    public AbstractPacket sendPacket(AbstractPacket packet) throws IOException {
        return send(packet);
    }

    private synchronized void adjustTimeout(boolean increase) {
        if (increase) {
            // A failure raises the timeout by 400 ms, capped at 1600; one above the cap, such as
            // the start of 2500, is kept.
            inputTimeout = Math.max(inputTimeout, Math.min(inputTimeout + TIMEOUT_STEP, MAX_TIMEOUT));
        } else {
            inputTimeout = Math.max(inputTimeout - TIMEOUT_STEP, MIN_TIMEOUT);
        }
    }

    /**
     * Checks the input stream for any bytes waiting to be read,
     * reads the bytes from the input stream and disgards them
     *
     * @throws IOException If an I/O error occurred
     */

    private synchronized void flushInput() throws IOException {
        int av = in.available();
        if (logger.isDebugEnabled() && av > 0) {
            logger.debug("Flushed: " + av);
        }
        // Only the bytes available right now are skipped. Bytes arriving later are not flushed.
        in.skip(av);
    }

    /**
     * Close input & output streams
     *
     * @throws IOException If an I/O error occurred
     */
    public synchronized void close() throws IOException {
        in.close();
        out.close();
    }

    /**
     * Sets the timeout for inputstream reads
     *
     * @param timeout - The timeout for input stream reads
     */
    public void setInputTimeout(int timeout) {
        this.inputTimeout = timeout;
    }

    /**
     * Returns if the timeout is automatically adjusted
     *
     * @return - if the timeout is automatically adjusted
     */
    public boolean isAutoAdjustTimeout() {
        return autoAdjustTimeout;
    }

    public void setAutoAdjustTimeout(boolean autoAdjustTimeout) {
        this.autoAdjustTimeout = autoAdjustTimeout;
    }

    /**
     * Returns the last command time as calculated by System.currentTimeMillis
     *
     * @return - the last time a command was sent.
     */
    public long getLastActivity() {
        return lastCommandTime;
    }
}
