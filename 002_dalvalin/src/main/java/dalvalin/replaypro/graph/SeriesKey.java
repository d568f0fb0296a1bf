/*
 * Identifies one plotted series as a record plus a phase, and carries its mutable paint colour and
 * an EventBus of its own. Changing the phase posts a PhaseChangeEvent on that bus to whatever has
 * subscribed to it. Equality and hashing use the phase and the record id, and ordering compares
 * record first and phase second. computeViewRange turns the record's sample bounds for the current
 * phase into a sample range with extra room at the end.
 */
package dalvalin.replaypro.graph;

import com.google.common.base.Preconditions;
import com.google.common.eventbus.EventBus;

import java.awt.Color;
import java.util.Objects;

import dalvalin.profile.bean.Phase;
import dalvalin.profile.bean.Record;

public class SeriesKey implements Comparable<SeriesKey> {

    /**
     * Multiplier applied to the sample count to leave a tenth of extra room after the last sample.
     */
    public static final double END_MARGIN_FACTOR = 1.1;

    private final Record record;

    private final EventBus eventBus;

    private Color paint;

    private Phase phase;

    /**
     * Posted on the key's bus with the old and new phase, so subscribers can move data from one
     * phase to the other.
     */
    public static class PhaseChangeEvent {

        private final Phase previousPhase;

        private final Phase currentPhase;

        public PhaseChangeEvent(Phase previousPhase, Phase currentPhase) {
            this.previousPhase = previousPhase;
            this.currentPhase = currentPhase;
        }

        public Phase getPreviousPhase() {
            return previousPhase;
        }

        public Phase getCurrentPhase() {
            return currentPhase;
        }

    }

    public SeriesKey(Record record, Phase phase) {
        Preconditions.checkNotNull(record);
        Preconditions.checkNotNull(phase);
        this.record = record;
        this.phase = phase;
        // Each key owns a separate bus, so subscribers listen to one series only.
        this.eventBus = new EventBus();
        this.paint = Color.BLACK;
    }

    public Color getPaint() {
        return paint;
    }

    public void setPaint(Color paint) {
        this.paint = paint;
    }

    public Record getRecord() {
        return record;
    }

    public Phase getPhase() {
        return phase;
    }

    public EventBus getEventBus() {
        return this.eventBus;
    }

    /**
     * Posts only when the phase really changes; setting the same phase again is silent. Because
     * hashCode depends on the phase, a key stored in a hash-based collection must be removed
     * before the change and re-added after it.
     */
    public void setPhase(Phase phase) {
        Phase previous = this.phase;
        this.phase = phase;
        if (this.phase != previous) {
            this.eventBus.post(new PhaseChangeEvent(previous, this.phase));
        }
    }

    /**
     * Returns {start, start + length}, e.g. start 100 and view end 199 give 100 samples times 1.1,
     * truncated to 110, so {100, 210}.
     */
    public int[] computeViewRange() {
        int firstSample = getRecord()
            .getRecordings().getCurrent(getPhase()).getStartSampleNr();
        int endSample = getRecord().getViewEndSample(getPhase());
        // Extend the visible sample range by the end margin
        int length = (int) (Math.ceil(endSample - firstSample + 1) * END_MARGIN_FACTOR);

        return new int[] { firstSample, firstSample + length };
    }

    @Override
    public String toString() {
        return name();
    }

    /**
     * The record id alone is used when the phase is null, which setPhase allows since it does no
     * null check.
     */
    public String name() {
        if (phase == null) {
            return record.getId().toString();
        }
        else {
            return record.getId().toString() + "-" + phase.name();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof SeriesKey)) {
            return false;
        }
        SeriesKey other = (SeriesKey) obj;
        if (phase != other.phase) {
            return false;
        }
        if (record == null) {
            if (other.record != null) {
                return false;
            }
        }
        else if (!record.getId().equals(other.record.getId())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(phase, record == null ? null : record.getId());
    }

    @Override
    public int compareTo(SeriesKey o) {
        int result = record.compareTo(o.record);
        return result != 0 ? result : phase.compareTo(o.phase);
    }

}
