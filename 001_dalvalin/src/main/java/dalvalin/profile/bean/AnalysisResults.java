package dalvalin.profile.bean;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

import dalvalin.common.utils.MathUtils;

import org.jfree.data.Range;

/**
 * The analysis results of a record: one PhaseResults per phase, the relay time and the second flag
 * byte of the header. The main contact times A, B and C are the L1, L2 and L3 main contact values.
 * Unset values are -1, as in PhaseResults. The XML form (getP3Properties) fills the
 * analysis_results_xml column.
 */
public class AnalysisResults implements Cloneable, Serializable {

    private static final String RELAY = "relay";
    private static final String FLAGS2 = "flags2";
    private static final String LATCH = "latch";
    private static final String IPK = "ipk";
    private static final String IPLT = "iplt";
    private static final String BUFFER = "buffer";
    private static final String ACON = "acon";
    private static final String END = "end";
    private static final String VINI = "vIni";
    private static final String VMIN = "vMin";
    private static final String MAIN_CON = "mainCon";
    private static final String MOD_FLAGS = "modFlags";

    private PhaseResults l1Results;
    private PhaseResults l2Results;
    private PhaseResults l3Results;
    private double relay = -1;
    private int flags2;

    public AnalysisResults() {
        this(new PhaseResults(), new PhaseResults(), new PhaseResults());
    }

    /**
     * The given phase results are kept, not copied, so later changes to them show here.
     */
    public AnalysisResults(PhaseResults l1Results, PhaseResults l2Results, PhaseResults l3Results) {
        this.l1Results = l1Results;
        this.l2Results = l2Results;
        this.l3Results = l3Results;
    }

    /**
     * A deep copy: the phase results are copied too.
     */
    public AnalysisResults(AnalysisResults other) {
        this(new PhaseResults(other.l1Results), new PhaseResults(other.l2Results),
                new PhaseResults(other.l3Results));
        relay = other.relay;
        flags2 = other.flags2;
    }

    public PhaseResults getL1Results() {
        return l1Results;
    }

    public PhaseResults getL2Results() {
        return l2Results;
    }

    public PhaseResults getL3Results() {
        return l3Results;
    }

    public PhaseResults getPhaseResults(Phase phase) {
        switch (phase) {
            case L1:
                return l1Results;
            case L2:
                return l2Results;
            case L3:
                return l3Results;
            default:
                // Unreachable with the three constants; a null phase already throws
                // NullPointerException at the switch.
                throw new IllegalArgumentException();
        }
    }

    /**
     * True when L2 holds a value other than its main contact time (see PhaseResults.hasValue).
     */
    public boolean hasL2PhaseResults() {
        return l2Results.hasValue();
    }

    public boolean hasL3PhaseResults() {
        return l3Results.hasValue();
    }

    public double getMainConA() {
        return l1Results.getMainCon();
    }

    public void setMainConA(double mainCon) {
        l1Results.setMainCon(mainCon);
    }

    public double getMainConB() {
        return l2Results.getMainCon();
    }

    public void setMainConB(double mainCon) {
        l2Results.setMainCon(mainCon);
    }

    public double getMainConC() {
        return l3Results.getMainCon();
    }

    public void setMainConC(double mainCon) {
        l3Results.setMainCon(mainCon);
    }

    /**
     * The largest of the three main contact times; -1 when none is set.
     */
    public double getMaxMainCon() {
        return Math.max(getMainConA(), Math.max(getMainConB(), getMainConC()));
    }

    /**
     * The spread between the earliest and the latest valid main contact time, for example 30.2,
     * 31.0 and 30.5 give 0.8. With fewer than two valid times there is no spread and -1 is
     * returned.
     */
    public double getSpread() {
        // Start values any valid time replaces; -Double.MAX_VALUE is used because Double.MIN_VALUE
        // is the smallest positive value.
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        int count = 0;
        for (Phase phase : Phase.values()) {
            PhaseResults results = getPhaseResults(phase);
            if (results.isMainContactValid()) {
                min = Math.min(min, results.getMainCon());
                max = Math.max(max, results.getMainCon());
                count++;
            }
        }
        return count < 2 ? -1 : max - min;
    }

    /**
     * The time span of each phase's contact operation, from the trigger (0 ms) to the main contact
     * time; phases without a valid main contact time are left out. A relay operation has only the
     * relay time, shown on L1.
     */
    public Map<Phase, Range> getContactTimeRanges(TestOperation operation) {
        // An EnumMap iterates in L1, L2, L3 order, whatever order the entries were put in.
        Map<Phase, Range> ranges = new EnumMap<Phase, Range>(Phase.class);
        if (operation == TestOperation.RELAY) {
            // An unset relay (-1) or a relay of 0 gives no range.
            if (relay > 0) {
                ranges.put(Phase.L1, new Range(0, relay));
            }
            return ranges;
        }
        for (Phase phase : Phase.values()) {
            PhaseResults results = getPhaseResults(phase);
            if (results.isMainContactValid()) {
                ranges.put(phase, new Range(0, results.getMainCon()));
            }
        }
        return ranges;
    }

    public double getRelay() {
        return relay;
    }

    public void setRelay(double relay) {
        this.relay = relay;
    }

    public void setFlags2(int flags2) {
        this.flags2 = flags2;
    }

    /**
     * Values are named with the phase prefix, for example "l2.buffer", plus "relay" and "flags2".
     */
    public P3Properties getP3Properties() {
        P3Properties p = new P3Properties();
        for (Phase phase : Phase.values()) {
            String prefix = prefix(phase);
            PhaseResults results = getPhaseResults(phase);
            // These names are the stored XML; a renamed key makes older rows read back the default
            // for that value.
            p.setProperty(prefix + LATCH, results.getLatch());
            p.setProperty(prefix + IPK, results.getIpk());
            p.setProperty(prefix + IPLT, results.getIplt());
            p.setProperty(prefix + BUFFER, results.getBuffer());
            p.setProperty(prefix + ACON, results.getAcon());
            p.setProperty(prefix + END, results.getEnd());
            p.setProperty(prefix + VINI, results.getvIni());
            p.setProperty(prefix + VMIN, results.getvMin());
            p.setProperty(prefix + MAIN_CON, results.getMainCon());
            p.setProperty(prefix + MOD_FLAGS, results.getModFlags());
        }
        // Relay and flags2 belong to the whole record and carry no phase prefix.
        p.setProperty(RELAY, relay);
        p.setProperty(FLAGS2, flags2);
        return p;
    }

    /**
     * Missing values fall back to the defaults of a new object: -1, and 0 for the flags.
     */
    public void setP3Properties(P3Properties p) {
        for (Phase phase : Phase.values()) {
            String prefix = prefix(phase);
            PhaseResults results = getPhaseResults(phase);
            results.setLatch(p.getPropertyAsDouble(prefix + LATCH, -1));
            results.setIpk(p.getPropertyAsDouble(prefix + IPK, -1));
            results.setIplt(p.getPropertyAsDouble(prefix + IPLT, -1));
            results.setBuffer(p.getPropertyAsDouble(prefix + BUFFER, -1));
            results.setAcon(p.getPropertyAsDouble(prefix + ACON, -1));
            results.setEnd(p.getPropertyAsDouble(prefix + END, -1));
            results.setVIni(p.getPropertyAsDouble(prefix + VINI, -1));
            results.setVMin(p.getPropertyAsDouble(prefix + VMIN, -1));
            results.setMainCon(p.getPropertyAsDouble(prefix + MAIN_CON, -1));
            results.setModFlags(p.getPropertyAsInteger(prefix + MOD_FLAGS, 0));
        }
        // Rows without a relay value read back -1, the unset value.
        relay = p.getPropertyAsDouble(RELAY, -1);
        flags2 = p.getPropertyAsInteger(FLAGS2, 0);
    }

    private static String prefix(Phase phase) {
        // For example L2 gives "l2.".
        return phase.name().toLowerCase() + ".";
    }

    @Override
    public Object clone() {
        // Goes through the copy constructor, so the clone is deep and super.clone is not used.
        return new AnalysisResults(this);
    }

    /**
     * Phase results and the relay time compare within 0.01, as in PhaseResults.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof AnalysisResults))
            return false;
        AnalysisResults other = (AnalysisResults) obj;
        // flags2 is compared exactly, unlike the times.
        return l1Results.equals(other.l1Results) && l2Results.equals(other.l2Results)
                && l3Results.equals(other.l3Results) && MathUtils.equals(relay, other.relay, 0.01)
                && flags2 == other.flags2;
    }

    /**
     * Only the flags are hashed: the doubles compare with a tolerance, so hashing them would give
     * equal objects different hash codes.
     */
    @Override
    public int hashCode() {
        return 31 * flags2 + l1Results.getModFlags();
    }
}
