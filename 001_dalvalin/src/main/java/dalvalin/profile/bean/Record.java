/*
 * Persists one record as a Hibernate entity: its number, time, devices, substation and breaker
 * names, test enums, tag bits, comment, analysis results and a lazily joined Recordings holder
 * with the per-phase sample channels. Derived values such as scale factors, scaled sample lists
 * and the last sample worth viewing come from combining Recordings, AnalysisResults and the
 * device's product limits. Hibernate calls onSave and onUpdate before each write, and both cut the
 * comment to COMMENT_MAX_LENGTH. Equality covers most persisted fields, with the timestamp
 * compared to the second. Ordering is by record number through compareTo, or by timestamp and then
 * id through TimestampComparator.
 */
package dalvalin.profile.bean;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.ColumnResult;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.NamedNativeQueries;
import javax.persistence.NamedNativeQuery;
import javax.persistence.OneToOne;
import javax.persistence.SqlResultSetMapping;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import dalvalin.common.Formats;
import dalvalin.profile.comm.utils.BinaryUtils;

import org.hibernate.CallbackException;
import org.hibernate.Session;
import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.Index;
import org.hibernate.annotations.Type;
import org.hibernate.classic.Lifecycle;

/*
 * Implements an org.hibernate.classic.Lifecycle interface to allow hibernate to call onSave(), onUpdate(),
 * onDelete() and onLoad() methods. These are implemented to set comment length to correct length.
 */
@Entity
@Table(name = "record", uniqueConstraints = { @UniqueConstraint(columnNames = {
        "number", "timestamp", "device" }) })
@org.hibernate.annotations.Table(appliesTo = "record", indexes = @Index(name = "timestamp_idx", columnNames = "timestamp"))
@SqlResultSetMapping(name = "Count", columns = @ColumnResult(name = "total"))
@NamedNativeQueries({
	// Every query returns one row whose total column is mapped by Count. The ByName queries need
	// their name parameter bound before they run. DistinctBreakerCount and the two queries after
	// it count whole tables rather than record rows.
	@NamedNativeQuery(name = "RecordCount", query = "SELECT COUNT(*) as total from record", resultSetMapping = "Count", resultClass = Integer.class),
	@NamedNativeQuery(name = "DistinctBreakerCount", query = "SELECT COUNT(*) as total from BREAKER", resultSetMapping = "Count", resultClass = Integer.class),
	@NamedNativeQuery(name = "DistinctBreakerTypeCount", query = "SELECT COUNT(*) as total from BREAKER_TYPE", resultSetMapping = "Count", resultClass = Integer.class),
	@NamedNativeQuery(name = "DistinctSubstationCount", query = "SELECT COUNT(*) as total from SUBSTATION", resultSetMapping = "Count", resultClass = Integer.class),
	@NamedNativeQuery(name = "SubstationCountByName", query = "SELECT COUNT(*) as total from record WHERE substation=:name", resultSetMapping = "Count", resultClass = Integer.class),
	@NamedNativeQuery(name = "BreakerCountByName", query = "SELECT COUNT(*) as total from record WHERE breaker=:name", resultSetMapping = "Count", resultClass = Integer.class),
	@NamedNativeQuery(name = "BreakerTypeCountByName", query = "SELECT COUNT(*) as total from record WHERE breaker_type=:name", resultSetMapping = "Count", resultClass = Integer.class),
	@NamedNativeQuery(name = "CircuitCountByName", query = "SELECT COUNT(*) as total from circuit WHERE circuit_id=:name", resultSetMapping = "Count", resultClass = Integer.class) })
@SuppressWarnings("deprecation")
public class Record implements Comparable<Record>, Cloneable, Lifecycle {
    // Applied in onSave and onUpdate, so a stored comment holds at most 150 characters even though
    // the column allows 512; a 200-character comment is saved as its first 150.
    private static final int COMMENT_MAX_LENGTH = 150;

    // Identity generation leaves id null until the row is inserted. TimestampComparator uses ids
    // only when both are set, and clone leaves the copy's id null.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id", updatable = false, nullable = false)
    protected Long id;

    // Part of the unique key with timestamp and device, and left out of updates, so calling
    // setRecordNumber on an already stored record does not change the database row.
    @Column(name = "number", nullable = false, updatable = false)
    private Integer recordNumber;
    @Column(name = "timestamp", nullable = false, updatable = true)
    @Temporal(TemporalType.TIMESTAMP)
    private Date timestamp;
    // Stored through the custom Hibernate type DeviceType; the L2 and L3 devices below use the
    // same type but may be null.
    @Column(name = "device", nullable = false, updatable = true)
    @Type(type = "dalvalin.profile.bean.DeviceType")
    private Device device;
    @Column(name = "device_l2", nullable = true, updatable = true)
    @Type(type = "dalvalin.profile.bean.DeviceType")
    private Device deviceL2;
    @Column(name = "device_l3", nullable = true, updatable = true)
    @Type(type = "dalvalin.profile.bean.DeviceType")
    private Device deviceL3;

    // All three columns are non-null; breaker and type are also dereferenced by equals, and
    // breaker by hashCode.
    @Column(name = "substation", nullable = false, updatable = true)
    private String substation;
    @Column(name = "breaker", nullable = false, updatable = true)
    private String breaker;
    @Column(name = "breaker_type", nullable = false, updatable = true)
    private String type;

    @Column(name = "circuit", nullable = true, updatable = true)
    private String circuit;

    // Mapped by the custom type AnalysisResultsType; getViewEndSample and clone dereference it, so
    // those calls need it set.
    @Type(type = "dalvalin.profile.bean.AnalysisResultsType")
    @Column(name = "analysis_results_xml", nullable = true, updatable = true)
    private AnalysisResults analysisResults;

    // Ordinal mapping stores each constant's position, so reordering or inserting constants in
    // CurrentProbe, TestOperation or EventType changes how existing rows read back.
    @Column(name = "c_probe", nullable = false, unique = false)
    @Enumerated(EnumType.ORDINAL)
    private CurrentProbe currentProbe;
    @Column(name = "operation", nullable = false, unique = false)
    @Enumerated(EnumType.ORDINAL)
    private TestOperation operation;
    @Column(name = "event_type", nullable = false, unique = false)
    @Enumerated(EnumType.ORDINAL)
    private EventType eventType;

    // bit mask of the tag flags, bit 0 is tag 1
    @Column(name = "bool_tags", nullable = false, updatable = true)
    private int boolTags;

    @Column(name = "comment", nullable = true, unique = false, length = 512)
    private String comment;

    @Column(name = "sw_version", unique = false, nullable = true)
	private String softwareVersion;
    
    // Lazy and required: every saved record needs a Recordings row, and the cascades make saving,
    // deleting or evicting the record do the same to its recordings.
    @OneToOne(fetch = FetchType.LAZY, optional = false)
    @Cascade( { org.hibernate.annotations.CascadeType.ALL,
            org.hibernate.annotations.CascadeType.DELETE,
            org.hibernate.annotations.CascadeType.EVICT })
    @JoinColumn(name = "record_data_id", nullable = false)
    private Recordings recordings;

    // Transient fields are never stored and exist only in memory; clone copies them.
    @Transient
    private int headerNumber;
    @Transient
    private int dataBlock;

    // Tags are numbered from 1 while bits start at 0, so setTagEnabled(3, true) passes bit 2 to
    // BinaryUtils.setBit and stores the returned mask, which isTag3Enabled then reads.
    public void setTagEnabled(int pos, boolean on) {
        pos--;

        boolTags = BinaryUtils.setBit(boolTags, pos, on);
    }

    public boolean isTag1Enabled() {
        return BinaryUtils.isBitSet(boolTags, 0);
    }

    public boolean isTag2Enabled() {
        return BinaryUtils.isBitSet(boolTags, 1);
    }

    public boolean isTag3Enabled() {
        return BinaryUtils.isBitSet(boolTags, 2);
    }

    public boolean isTag4Enabled() {
        return BinaryUtils.isBitSet(boolTags, 3);
    }

    @Override
    public int compareTo(Record rhs) {
        // Orders by record number ascending; both numbers are unboxed, so each record needs one.
        return recordNumber.intValue() - rhs.getRecordNumber().intValue();
    }

    public String getFormattedRecordNumber() {
        return Formats.RECORD_NR_FORMAT.format(recordNumber);
    }

    // Takes the largest of the three phase end samples; starting at Integer.MIN_VALUE lets the
    // first Math.max always take the L1 value. The current recordings of all three phases are
    // read.
    public int getLastViewEndSampleNumber() {
        int max = Integer.MIN_VALUE;

        max = Math.max(max, getViewEndSample(Phase.L1));
        max = Math.max(max, getViewEndSample(Phase.L2));
        max = Math.max(max, getViewEndSample(Phase.L3));

        return max;
    }

    // Uses getRecordings, so a record with no recordings set gets an empty holder rather than a
    // null.
    public boolean hasMultiPhaseRecordings() {
        return getRecordings().hasL2Recordings()
                || getRecordings().hasL3Recordings();
    }

    // Works in milliseconds: the start time comes from the start sample and sample rate, the end
    // from the phase analysis result, and their sum is turned back into a sample count. For
    // example, start sample 100 at 1000 samples per second gives 100 ms; a phase end of 40 and, on
    // a close, a main contact time of 55 give 55, so the result is ceil(155 / 1.0) = 155.
    public int getViewEndSample(final Phase phase) {
        final Recording recording = getRecordings().getCurrent(phase);
        // Fallback when no timing is usable: the last sample index, e.g. 9 for ten samples, or -1
        // for an empty recording.
        final int endSample = recording.getLength() - 1;

        final double startTime = recording.getStartTime();
        // A start below 1 ms, including start sample 0, skips the analysis results entirely and
        // shows the whole recording.
        if (startTime < 1) {
            return endSample;
        }

        double end = getAnalysisResults().getPhaseResults(phase).getEnd();

        // a close operation ends with the latest main contact time
        if (operation == TestOperation.CLOSE_OPERATION) {
            if (getAnalysisResults().getMainConA() > end)
                end = getAnalysisResults().getMainConA();
            if (getAnalysisResults().getMainConB() > end)
                end = getAnalysisResults().getMainConB();
            if (getAnalysisResults().getMainConC() > end)
                end = getAnalysisResults().getMainConC();
        }

        // An end below 1 ms is handled like a missing one: the whole recording is shown.
        if (end < 1) {
            return endSample;
        }

        // getSampleCount rounds up, so a time falling between two samples maps to the later one.
        return getRecordings().getCurrent(phase).getSampleCount(
                startTime + end);
    }

    // Converts raw machine units to measured units by dividing the channel's range by the
    // product's current maximum in machine units. A range of 1000 over a maximum of 2000 gives
    // 0.5, so a raw sample of 300 becomes 150.0.
    public double getCurrentScaleFactor(final Phase phase) {
        return getRecordings().getCurrent(phase).getRange()
                / getDevice().getProduct().getMaxCurrentMachineUnits();
    }

    // Same formula with the voltage channel and the product's voltage maximum.
    public double getVoltageScaleFactor(final Phase phase) {
        return getRecordings().getVoltage(phase).getRange()
                / getDevice().getProduct().getMaxVoltageMachineUnits();
    }

    // The AC channel shares the current maximum rather than having its own.
    public double getACCurrentScaleFactor(final Phase phase) {
        return getRecordings().getAC(phase).getRange()
                / getDevice().getProduct().getMaxCurrentMachineUnits();
    }

    // sample is the first sample index and samples the maximum count; a negative count reads to
    // the end, as in Recording.getSamples, and the voltage and AC variants below behave the same.
    public List<Double> getScaledCurrentSamples(final Phase phase,
            final int sample, final int samples) {
        return getRecordings().getCurrent(phase).getScaledSamples(
                getCurrentScaleFactor(phase), sample, samples);
    }

    public List<Double> getScaledVoltageSamples(final Phase phase,
            final int sample, final int samples) {
        return getRecordings().getVoltage(phase).getScaledSamples(
                getVoltageScaleFactor(phase), sample, samples);
    }

    public List<Double> getScaledACSamples(final Phase phase,
            final int sample, final int samples) {
        return getRecordings().getAC(phase).getScaledSamples(
                getACCurrentScaleFactor(phase), sample, samples);
    }

    // Hibernate needs a no-argument constructor to build loaded rows, and clone also starts from
    // it; every field stays null or zero.
    public Record() {
    }

    // Sets only the record number; every other field stays null or zero.
    public Record(int recordNumber) {
        this.recordNumber = recordNumber;
    }

    
    public Long getId() {
        return this.id;
    }
    
    public void setId(Long id) {
        this.id = id;
    }

    
    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj == null || !(obj instanceof Record))
            return false;

        Record rhs = (Record) obj;

        // Fields are compared directly, so recordNumber, device, breaker, type, timestamp and
        // recordings must be non-null on this record. Substation, circuit and
        // comment are not part of equality.
        if (!recordNumber.equals(rhs.recordNumber))
            return false;
        if (!device.equals(rhs.device))
            return false;

        // Null on exactly one side is unequal, null on both counts as equal; the same pattern
        // repeats for deviceL3, analysisResults and softwareVersion.
        if ((deviceL2 == null) ^ (rhs.deviceL2 == null))
            return false;
        else if (deviceL2 != null && !deviceL2.equals(rhs.deviceL2))
            return false;

        if ((deviceL3 == null) ^ (rhs.deviceL3 == null))
            return false;
        else if (deviceL3 != null && !deviceL3.equals(rhs.deviceL3))
            return false;

        if (!breaker.equals(rhs.breaker))
            return false;
        if (!type.equals(rhs.type))
            return false;
        // Milliseconds are dropped before comparing, so 1000250 ms and 1000900 ms both become
        // second 1000 and count as equal.
        if (timestamp.getTime() / 1000 != rhs.timestamp.getTime() / 1000)
            return false;
        if ((analysisResults == null) ^ (rhs.analysisResults == null))
            return false;
        else if (analysisResults != null && !analysisResults.equals(rhs.analysisResults))
            return false;
        if (currentProbe != rhs.currentProbe)
            return false;
        if (operation != rhs.operation)
            return false;
        if (eventType != rhs.eventType)
            return false;
        if (boolTags != rhs.boolTags)
            return false;
        if ((softwareVersion == null) ^ (rhs.softwareVersion == null))
            return false;
        else if (softwareVersion != null && !softwareVersion.equals(rhs.softwareVersion))
            return false;
        if (!recordings.equals(rhs.recordings))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses only fields that equals also compares; the timestamp in whole seconds, as equals
        // compares it.
        int result = 23;
        result = 31 * result + recordNumber.intValue();
        result = 31 * result + breaker.hashCode();
        result = 31 * result + device.hashCode();
        result = 31 * result + Long.hashCode(timestamp.getTime() / 1000);

        return result;
    }

    @Override
    public String toString() {
        // Yields e.g. [R:12 D:... S:North B:B1 Tags:5 ]; tags print as the decimal mask, so 5
        // means tags 1 and 3.
        StringBuilder builder = new StringBuilder(200);

        builder.append("[R:");
        builder.append(recordNumber);
        builder.append(" D:");
        builder.append(timestamp != null ? timestamp.toString() : "");

        builder.append(" S:");
        builder.append(substation != null ? substation.toString() : "");

        builder.append(" B:");
        builder.append(breaker != null ? breaker.toString() : "");

        builder.append(" Tags:" + boolTags);

        builder.append(" ]");

        return builder.toString();
    }

    /**
     * @return the substation
     */
    public String getSubstation() {
        return substation;
    }

    /**
     * @param substation
     *            the substation to set
     */
    public void setSubstation(String substation) {
        this.substation = substation;
    }

    /**
     * @return the breaker
     */
    public String getBreaker() {
        return breaker;
    }

    /**
     * @param breaker
     *            the breaker to set
     */
    public void setBreaker(String breaker) {
        this.breaker = breaker;
    }

    /**
     * @return the boolTags
     */
    public int getBoolTags() {
        return boolTags;
    }

    /**
     * @param boolTags
     *            the boolTags to set
     */
    public void setBoolTags(int boolTags) {
        this.boolTags = boolTags;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the circuit
     */
    public String getCircuit() {
        return circuit;
    }

    /**
     * @param circuit
     *            the circuit to set
     */
    public void setCircuit(String circuit) {
        this.circuit = circuit;
    }

    /**
     * @return the device
     */
    public Device getDevice() {
        return device;
    }

    /**
     * @param device
     *            the device to set
     */
    public void setDevice(Device device) {
        this.device = device;
    }

    public Device getDeviceL2() {
        return deviceL2;
    }

    public void setDeviceL2(Device device) {
        this.deviceL2 = device;
    }

    public Device getDeviceL3() {
        return deviceL3;
    }

    public void setDeviceL3(Device device) {
        this.deviceL3 = device;
    }

    /**
     * @return the timestamp
     */
    public Date getTimestamp() {
        return timestamp;
    }

    /**
     * @param timestamp
     *            the timestamp to set
     */
    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * @return the recordNumber
     */
    public Integer getRecordNumber() {
        return recordNumber;
    }

    /**
     * @param recordNumber
     *            the recordNumber to set
     */
    public void setRecordNumber(Integer recordNumber) {
        this.recordNumber = recordNumber;
    }

    /**
     * @return the comment
     */
    public String getComment() {
        return comment;
    }

    /**
     * @param comment
     *            the comment to set
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * @return the dataBlock
     */
    public int getDataBlock() {
        return dataBlock;
    }

    /**
     * @param dataBlock
     *            the dataBlock to set
     */
    public void setDataBlock(int dataBlock) {
        this.dataBlock = dataBlock;
    }

    /**
     * @return the headerNumber
     */
    public int getHeaderNumber() {
        return headerNumber;
    }

    /**
     * @param headerNumber
     *            the headerNumber to set
     */
    public void setHeaderNumber(int headerNumber) {
        this.headerNumber = headerNumber;
    }

    /**
     * @return the recordings, created empty if not yet set
     */
    public Recordings getRecordings() {
        // Creating the holder here also assigns the field, so just reading a record without
        // recordings attaches a new empty holder that a later save would cascade.
        if(recordings == null) {
        	recordings = new Recordings();
        }

        return recordings;
    }

    public void setRecordings(Recordings d) {
        recordings = d;
    }

    public AnalysisResults getAnalysisResults() {
        return analysisResults;
    }

    public void setAnalysisResults(AnalysisResults res) {
        analysisResults = res;
    }

    public CurrentProbe getCurrentProbe() {
        return currentProbe;
    }

    public void setCurrentProbe(CurrentProbe probe) {
        this.currentProbe = probe;
    }

    // Both trip variants count; a null operation gives false.
    public boolean isTripOperation() {
        return (operation == TestOperation.TRIP_OPERATION || operation == TestOperation.TRIP_FREE_OPERATION);
    }

    public TestOperation getOperation() {
        return operation;
    }

    public void setOperation(TestOperation operation) {
        this.operation = operation;
    }

    // The flags value is not kept itself: it is turned into a CurrentProbe, and getFlags3 asks
    // that probe for its flags value.
    public void setFlags3(int flags3) {
        setCurrentProbe(CurrentProbe.CurrentProbeForFlags3(flags3));
    }

    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public int getFlags3() {
        return getCurrentProbe().flags3();
    }

    public int getEdata() {
        // Returns the numeric code of the event type, so eventType must be set.
        return getEventType().getCode();
    }

    public String getSoftwareVersion() {
		return softwareVersion;
	}

	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}	
	
	public static boolean isValidRecord(Record record) {
		// The record number is unboxed and compared with 0xFFFF; only that exact number marks the
		// record invalid.
		return (record.getRecordNumber() != 0xFFFF);
	}	
	
    @Override
    public Object clone() {
        // Builds a fresh record through setters, so id stays null and the copy is new to
        // Hibernate. Analysis results and recordings are cloned, while devices, strings, enums and
        // the timestamp Date are shared by reference.
        Record record = new Record();

        record.setAnalysisResults((AnalysisResults) getAnalysisResults()
                .clone());
        record.setCurrentProbe(getCurrentProbe());
        record.setOperation(getOperation());
        record.setEventType(getEventType());
        record.setBoolTags(getBoolTags());
        record.setBreaker(getBreaker());
        record.setCircuit(getCircuit());
        record.setComment(getComment());
        record.setDataBlock(getDataBlock());
        record.setHeaderNumber(getHeaderNumber());
        record.setDevice(getDevice());
        record.setDeviceL2(getDeviceL2());
        record.setDeviceL3(getDeviceL3());
        record.setRecordings((Recordings) getRecordings().clone());
        record.setRecordNumber(getRecordNumber());
        record.setSubstation(getSubstation());
        record.setTimestamp(getTimestamp());
        record.setType(getType());
        record.setSoftwareVersion(getSoftwareVersion());
                
        return record;
    }
	
    // Null records sort last. Equal timestamps are ordered by id when both records have one; the
    // timestamps themselves must not be null.
    public static Comparator<Record> TimestampComparator() {
        // A new anonymous comparator is built on every call.
        return new Comparator<Record>() {
            @Override
            public int compare(Record lhs, Record rhs) {
            	
            	// When both are null the first check wins and 1 is returned.
            	if(lhs == null) return 1;
            	else if(rhs == null) return -1;
            	
            	int result = lhs.getTimestamp().compareTo(rhs.getTimestamp());
            	
                // Equal timestamps where either id is missing stay at 0, leaving their relative
                // order to the sort in use.
                if (result == 0 && lhs.getId() != null && rhs.getId() != null) {
                    result = lhs.getId().compareTo(rhs.getId());
                }                
                return result;
            }
        };
    }    
    
    @Override
    public boolean onDelete(Session s) throws CallbackException {
        // In Hibernate's Lifecycle, returning false lets the operation go ahead and true would
        // veto it; onSave and onUpdate also return false.
        return false;
    }

    @Override
    public void onLoad(Session s, Serializable id) {
    }

    @Override
    public boolean onSave(Session s) throws CallbackException {
        // A null comment is allowed and left as it is.
        if (comment == null) {
            return false;
        }

        // Truncation changes the entity itself, so after saving the in-memory comment is the
        // shortened text too.
        if (comment.length() > COMMENT_MAX_LENGTH) {
            comment = comment.substring(0, COMMENT_MAX_LENGTH);
        }

        return false;
    }

    @Override
    public boolean onUpdate(Session s) throws CallbackException {
        if (comment == null) {
            return false;
        }

        // Same truncation as in onSave, for writes of an already stored record.
        if (comment.length() > COMMENT_MAX_LENGTH) {
            comment = comment.substring(0, COMMENT_MAX_LENGTH);
        }

        return false;
    }
}
