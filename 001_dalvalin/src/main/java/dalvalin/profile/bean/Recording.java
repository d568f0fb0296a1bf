/*
 * Holds one sampled channel as raw bytes, two bytes per signed sample, together with its start
 * sample number, sample rate and range. Those three numbers live in transient fields and are
 * persisted as one XML string: onSave and onUpdate write them through P3Properties into
 * properties, and onLoad parses that string back, so until onLoad runs they hold their defaults.
 * Reads turn byte offsets into sample lists, optionally multiplied by a scale, and convert between
 * sample numbers and milliseconds using the sample rate.
 */
package dalvalin.profile.bean;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Lob;
import javax.persistence.Transient;

import dalvalin.common.utils.MathUtils;

import org.dom4j.DocumentException;
import org.hibernate.CallbackException;
import org.hibernate.Session;
import org.hibernate.classic.Lifecycle;

@Embeddable
public final class Recording implements Cloneable, Lifecycle {
    /**
     * Reference value for equals(null): a recording with no data, range 1.0, rate 0 and start 0
     * compares equal to null.
     */
    private static final Recording Default = new Recording();

    private static final int P2_DATA_COUNT_THRESHOLD = 3000;
    private static final double VADIM_CONSTANT = 10000.0;
    private static final String StartSampleNumber = "startSampleNumber";
    private static final String SampleRate = "sampleRate";
    private static final String Range = "range";

    public static final int BYTES_PER_SAMPLE = 2;

    /**
     * Raw sample bytes, read back by getSamples as big-endian shorts through DataInputStream.
     */
    @Column(name = "data", nullable = true, unique = false, length = 50 * 1024)
    @Lob
    private byte[] data;
    /**
     * XML form of the transient fields below, written in onSave and read in onLoad; it takes no
     * part in equals.
     */
    @Column(name = "meta", nullable = true, unique = false, length = 256, updatable = true)
    private String properties;

    @Transient
    private int startSampleNr = 0;
    @Transient
    private int sampleRate = 0;
    @Transient
    private double range = 1.0;

    public Recording() {
    }

    @Override
    protected Object clone() {

        Recording r = new Recording();
        // The byte array is shared rather than copied, so writing into the clone's data also
        // changes this recording.
        r.setData(getData());
        r.setSampleRate(getSampleRate());
        r.setStartSampleNr(getStartSampleNr());
        r.setRange(getRange());
        r.setProperties(getProperties());
        return r;
    }

    public int getLength() {
        // An odd trailing byte is ignored: 11 bytes give 5 samples, the same as size.
        if (getData() == null) {
            return 0;
        }
        return getData().length / BYTES_PER_SAMPLE;
    }

    public int getSampleCount(double milliseconds) {
        // Rounds up: at 1000 samples per second, 2.3 ms gives 3 samples. Without a positive rate
        // the interval is -1, so the result is negative.
        return (int) Math.ceil(milliseconds / getSampleInterval());
    }

    public double getStartTime() {
        return getSampleTime(getStartSampleNr());
    }

    public double getSampleTime(int sampleNumber) {
        return sampleNumber * getSampleInterval();
    }

    public double getSampleInterval() {
        // Milliseconds per sample, e.g. 0.5 at 2000 samples per second; -1 is returned for a rate
        // of zero or less.
        if (getSampleRate() <= 0) {
            return -1;
        } else {
            return 1000.0 / getSampleRate();
        }
    }

    public List<Integer> getSamples() {
        return getSamples(0, -1);
    }

    public List<Integer> getSamples(int sample) {
        return getSamples(sample, -1);
    }

    /**
     * startSample is an index and is turned into a byte offset before skipping; a negative
     * maxSamples means all samples. For 10 bytes, startSample 2 and maxSamples -1, four bytes are
     * skipped and three samples are read.
     */
    public List<Integer> getSamples(final int startSample, int maxSamples) {
        if (maxSamples < 0) {
            maxSamples = this.size();
        }

        final List<Integer> list = new ArrayList<Integer>(maxSamples);
        if (maxSamples == 0 || getLength() == 0) {
            return list;
        }

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            in.skip(startSample * BYTES_PER_SAMPLE);
            // Stops at whichever comes first, the end of data or the requested count, so fewer
            // samples than asked for can come back.
            while ((in.available() >= BYTES_PER_SAMPLE)
                    && (list.size() < maxSamples)) {
                list.add(Integer.valueOf(in.readShort()));
            }
        } catch (IOException e) {
            // A read failure is printed and the samples read so far are returned.
            e.printStackTrace();
        }

        return list;
    }

    public List<Double> getScaledSamples(final double scale) {
        return getScaledSamples(scale, 0);
    }

    public List<Double> getScaledSamples(final double scale,
            final int startSample) {
        return getScaledSamples(scale, startSample, -1);
    }

    public List<Double> getScaledSamples(final double scale,
            final int startSample, int maxSamples) {

        // Each raw sample is multiplied by scale; with a scale of 0.5, raw 300 becomes 150.0.
        final List<Integer> samples = getSamples(startSample, maxSamples);
        final List<Double> scaledSamples = new ArrayList<Double>(
                samples.size());

        for (int i = 0; i < samples.size(); ++i) {
            scaledSamples.add(scale * samples.get(i));
        }

        return scaledSamples;
    }

    public List<Double> getScaledSamples(final double scale,
            final int startSample, final double maxLengthInMs) {

        // The length in milliseconds becomes a count: at 2000 samples per second, 10.2 ms gives
        // ceil(20.4) = 21 samples.
        int sampleCount = (int) Math.ceil(maxLengthInMs / getSampleInterval());
        return getScaledSamples(scale, startSample, sampleCount);
    }

    public P3Properties getP3Properties() {
        P3Properties p = new P3Properties();
        p.setProperty(Range, range);
        p.setProperty(StartSampleNumber, startSampleNr);
        p.setProperty(SampleRate, sampleRate);

        return p;
    }

    public void setP3Properties(P3Properties p) {
        // Missing keys fall back to range 1.0, start sample 0 and rate 0, the same defaults the
        // fields start with.
        setRange(p.getPropertyAsDouble(Range, 1.0));
        setStartSampleNr(p.getPropertyAsInteger(StartSampleNumber, 0));
        setSampleRate(p.getPropertyAsInteger(SampleRate, 0));
    }

    /**
     * Hashes what equals compares exactly: the properties string is not compared, and the range is
     * compared with a tolerance, so neither is hashed.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + Arrays.hashCode(data);
        result = prime * result + sampleRate;
        result = prime * result + startSampleNr;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // null counts as a recording with default values
        if (obj == null) {
            return this.equals(Default);
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        Recording other = (Recording) obj;
        // Arrays.equals treats two null arrays as equal and otherwise compares byte by byte.
        if (!Arrays.equals(data, other.data)) {
            return false;
        }

        if (!MathUtils.aEquals(range, other.range)) {
            return false;
        }

        if (sampleRate != other.sampleRate) {
            return false;
        }

        if (startSampleNr != other.startSampleNr) {
            return false;
        }

        return true;
    }

    public boolean hasData() {
        return size() > 0;
    }

    public int size() {
        return (data == null) ? 0 : (data.length / BYTES_PER_SAMPLE);
    }

    public byte[] getData() {
        return this.data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getStartSampleNr() {
        return startSampleNr;
    }

    public void setStartSampleNr(int startSampleNr) {
        this.startSampleNr = startSampleNr;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public double getRange() {
        return range;
    }

    public void setRange(double range) {
        this.range = range;
    }

    protected String getProperties() {
        return properties;
    }

    protected void setProperties(String p) {
        properties = p;
    }

    @Override
    public boolean onDelete(Session s) throws CallbackException {
        return false;
    }

    @Override
    public void onLoad(Session s, Serializable id) {
        // Runs after Hibernate fills data and properties; a parse failure is rethrown as
        // CallbackException, so it reaches the code that triggered the load instead of leaving
        // silent defaults.
        try {
            P3Properties p = new P3Properties();
            p.setProperties(getProperties());
            setP3Properties(p);
        } catch (DocumentException e) {
            throw new CallbackException(e);
        }
    }

    /**
     * Turns the transient fields into XML just before insert; onUpdate does the same before an
     * update.
     */
    @Override
    public boolean onSave(Session s) throws CallbackException {
        // The XML is rebuilt from the current fields each time, so values set after loading are
        // the ones stored; returning false lets the save go ahead.
        P3Properties p = getP3Properties();
        setProperties(p.toXMLString());
        return false;
    }

    @Override
    public boolean onUpdate(Session s) throws CallbackException {
        // Updates must rewrite the XML as well, or changes to rate, range or start sample would
        // not be stored.
        return onSave(s);
    }
}
