/*
 * Holds samples as an XY series keyed by a SeriesKey, kept sorted by x and rejecting duplicate x
 * values.
 */
package dalvalin.replaypro.graph;

import java.util.List;

import org.jfree.data.xy.XYSeries;

public class P3DataXYSeries extends XYSeries {

    public P3DataXYSeries(SeriesKey key) {
        super(key, true, false);
    }

    protected void setData(List<Double> values, double sampleInterval) {
        double c = 0d;

        add(-2d, Double.NaN);
        for (Double value : values) {
            // x starts at one interval, e.g. 0.5 gives 0.5, 1.0, 1.5, after a NaN point at -2; a
            // zero interval repeats x and throws.
            add(c += sampleInterval, value.doubleValue(), false);
        }
    }

    public SeriesKey getSeriesKey() {
        return (SeriesKey) getKey();
    }

}
