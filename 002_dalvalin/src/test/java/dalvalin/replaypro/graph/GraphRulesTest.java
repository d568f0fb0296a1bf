/*
 * Tests the graph's building blocks on their own, without opening a window. They cover how a
 * dataset reads a value at a time between or outside samples, when a readout shows a dash, how
 * hiding all lines and showing them again interacts with a line hidden on its own, and how series
 * keys behave in hash and sorted sets.
 */
package dalvalin.replaypro.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.jfree.data.xy.XYSeries;
import org.junit.Test;

import dalvalin.profile.bean.Phase;
import dalvalin.profile.bean.Record;
import dalvalin.replaypro.graph.SeriesControls.DualDeltaValueTextField;

/**
 * Rules the graph's jobs rest on: the cursor readout of a series, the lines' visibility, the
 * series keys.
 */
public class GraphRulesTest {

    @Test
    public void readingBetweenSamplesGivesThePrecedingOneAndOutsideTheSeriesNothing() {
        XYSeries series = new XYSeries("s");
        // Samples at x = 1, 2 and 3, so 2.9 falls between the second and third.
        series.add(1, 10);
        series.add(2, 20);
        series.add(3, 30);
        ProfileXYDataset dataset = new ProfileXYDataset();
        dataset.addSeries(series);
        assertEquals(20, dataset.getRangeValue(0, 2), 0);
        // Between samples the reading is the sample before, 20, not an interpolated 29.
        assertEquals(20, dataset.getRangeValue(0, 2.9), 0);
        assertTrue(Double.isNaN(dataset.getRangeValue(0, 0.5)));
        // A time beyond the last sample (3) gives NaN, as one before the first does.
        assertTrue(Double.isNaN(dataset.getRangeValue(0, 3.5)));
    }

    @Test
    public void readoutShowsADashWithoutAValue() {
        DualDeltaValueTextField readout = new DualDeltaValueTextField('A');
        // A second value alone is not enough for a reading.
        readout.setSecondValue(2.0);
        assertEquals("-", readout.getText());
        readout.setFirstValue(Double.NaN);
        assertEquals("-", readout.getText());
    }

    @Test
    public void showingAllLinesAgainKeepsARecordHiddenOnItsOwnHidden() {
        ProfileRenderer renderer = new CurrentLineRenderer();
        // The false arguments skip the change events. Series 1 is hidden on its own before all
        // lines are hidden.
        renderer.setSeriesVisible(1, false, false);
        renderer.setBaseSeriesVisible(false, false);
        assertFalse(renderer.isSeriesVisible(0));
        // Showing all lines brings back series 0 but leaves series 1 hidden.
        renderer.setBaseSeriesVisible(true, false);
        assertTrue(renderer.isSeriesVisible(0));
        assertFalse(renderer.isSeriesVisible(1));
    }

    @Test
    public void equalKeysAreOneEntryAndTheKeysOfARecordsPhasesTwo() {
        Record record = new Record(7);
        record.setId(5L);
        Set<SeriesKey> hashed = new HashSet<SeriesKey>();
        hashed.add(new SeriesKey(record, Phase.L1));
        // A separate but equal key must be found, so equality and hashing go by the key's values.
        assertTrue(hashed.contains(new SeriesKey(record, Phase.L1)));
        Set<SeriesKey> sorted = new TreeSet<SeriesKey>();
        sorted.add(new SeriesKey(record, Phase.L1));
        sorted.add(new SeriesKey(record, Phase.L2));
        // The sorted set uses compareTo, so two phases of one record must not compare as equal.
        assertEquals(2, sorted.size());
    }
}
