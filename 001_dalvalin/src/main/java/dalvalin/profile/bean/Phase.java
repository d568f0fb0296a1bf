package dalvalin.profile.bean;

/**
 * The three phases of a breaker. Callers use the ordinal as an index (tabs, series, colours), so
 * the constants stay in this order.
 */
public enum Phase {
    /**
     * values() order also drives the phase loops of AnalysisResults and the order of its XML keys.
     */
    L1, L2, L3
}
