/*
 * Checks the graph window opened on a single three-phase record. Each phase is a series of its
 * own, in its phase colour, at the index of the phase's ordinal. The test also checks the main
 * contact lines, the absence of phase selectors, and the record info panel of the selected record.
 */
package dalvalin.replaypro.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYSeriesCollection;
import org.junit.BeforeClass;
import org.junit.Test;

import dalvalin.profile.bean.Phase;
import dalvalin.profile.bean.Record;

/**
 * The graph on one three-phase record: each phase a series of its own.
 */
public class GraphOnThreePhaseRecordTest extends GraphWindowTest {

    @BeforeClass
    public static void open() throws Exception {
        // Record number 9, three phases, current steps of 1 A.
        launch(record(9, 3, 1.0));
    }

    @Test
    public void opensEachPhaseInItsColourWithTheRecordSelected() throws Exception {
        Record record = records.get(0);
        XYPlot wave = plot().getWaveFormPlot();
        XYPlot contacts = plot().getMainContacLinesPlot();
        // Dataset 0 of the waveform plot holds the currents and dataset 1 the voltages, so every
        // phase is checked in both.
        for (int d = 0; d < 2; d++) {
            XYSeriesCollection series = (XYSeriesCollection) wave.getDataset(d);
            assertEquals(3, series.getSeriesCount());
            for (Phase phase : Phase.values()) {
                // Series index equals the phase ordinal, so L1, L2 and L3 are series 0, 1 and 2.
                int i = phase.ordinal();
                assertEquals(new SeriesKey(record, phase), series.getSeriesKey(i));
                assertEquals(color("phase_color." + phase.name()), wave.getRenderer(d).getSeriesPaint(i));
                assertEquals(color("phase_color." + phase.name()), contacts.getRenderer(0).getSeriesPaint(i));
            }
        }
        // Sample 10 of the L2 voltage series is VOLTS[1], 200 V. The 0.1 tolerance absorbs the
        // rounding of the raw sample values.
        assertEquals(VOLTS[1], ((XYSeriesCollection) wave.getDataset(1)).getSeries(1).getY(10).doubleValue(), 0.1);
        // a main contact line in each phase's band, no phase selector
        assertEquals(3, contacts.getDataset(0).getSeriesCount());
        assertEquals(2, contacts.getDataset(0).getItemCount(2));
        assertEquals(3, all(frame, SeriesControls.class).size());
        // The radio buttons exist but none is showing, because every phase is already drawn.
        assertTrue(all(frame, JRadioButton.class).stream().noneMatch(JRadioButton::isShowing));
        // the only record is selected: its details are shown and can be edited
        String title = ((TitledBorder) one(frame, GraphRecordInfoPanel.class).getBorder()).getTitle();
        // The title is passed as the message so that a failure shows it.
        assertTrue(title, title.startsWith("Record 9 "));
        assertTrue(button(Controller.ACTION_EDIT_SELECTED).isEnabled());
    }
}
