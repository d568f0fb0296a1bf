/*
 * Checks the graph window on a single-phase and a three-phase record through its controls and
 * plots. Both records come from one launch in the shared setup, and every test reaches the window
 * through the static frame. A test that changes the view, such as the phase or the zoom, restores
 * it before finishing. The covered paths are the colours, visibility, zoom with scrolling, cursor
 * readouts, phase switching, saving an edited main contact time, the discontinuity plotter, PNG
 * export, and the printed page.
 */
package dalvalin.replaypro.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.Range;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.Layer;
import org.junit.BeforeClass;
import org.junit.Test;

import dalvalin.common.Constants;
import dalvalin.profile.bean.Phase;
import dalvalin.profile.bean.Record;
import dalvalin.profile.db.DatabaseGateway;
import dalvalin.profile.db.dao.RecordDAO;
import dalvalin.replaypro.graph.SeriesControls.DualDeltaValueTextField;
import dalvalin.replaypro.graph.print.RecordChartPrintable;
import dalvalin.replaypro.graph.print.RecordInfoPrintable;
import dalvalin.replaypro.swing.ChartScrollBar;

/**
 * The graph on two records: a single-phase one (steps of 1 A) and a three-phase one (steps of
 * 0.5 A on L1, 100 V on L1 and 200 V on L2).
 */
public class GraphOnTwoRecordsTest extends GraphWindowTest {

    @BeforeClass
    public static void open() throws Exception {
        // Record 7 is single-phase with 1 A steps; record 8 is three-phase with 0.5 A steps. Index
        // 0 in records and controls is record 7 and index 1 is record 8.
        launch(record(7, 1, 1.0), record(8, 3, 0.5));
    }

    private static List<SeriesControls> controls() {
        return all(frame, SeriesControls.class);
    }

    /**
     * Channel 0 of a record's controls is the current readout and channel 1 the voltage readout,
     * as the cursor test reads them.
     */
    private static String readout(int record, int channel) {
        return all(controls().get(record), DualDeltaValueTextField.class).get(channel).getText();
    }

    @Test
    public void opensEachRecordInItsColourWithItsControls() throws Exception {
        XYPlot wave = plot().getWaveFormPlot();
        for (int d = 0; d < 2; d++) {
            XYSeriesCollection series = (XYSeriesCollection) wave.getDataset(d);
            assertEquals(2, series.getSeriesCount());
            for (int i = 0; i < 2; i++) {
                // The three-phase record also starts on L1, so both keys use L1. Colours follow
                // the record index rather than the phase.
                assertEquals(new SeriesKey(records.get(i), Phase.L1), series.getSeriesKey(i));
                assertEquals(color("graph.waveform.color" + i), wave.getRenderer(d).getSeriesPaint(i));
                // Each record file has 400 rows, so more than 200 points means the samples were
                // loaded rather than a stub.
                assertTrue(series.getSeries(i).getItemCount() > 200);
            }
        }
        XYPlot contacts = plot().getMainContacLinesPlot();
        assertTrue(contacts.getRenderer(0) instanceof MainContactTimeRenderer);
        assertEquals(2, contacts.getDataset(0).getSeriesCount());
        assertEquals(2, controls().size());
        // only the multi-phase record offers its phases
        assertNull(find(controls().get(0), JRadioButton.class, "L2"));
        assertNotNull(find(controls().get(1), JRadioButton.class, "L2"));
    }

    @Test
    public void viewMenuHidesTheCurrentWaveformsAndShowsThemAgain() throws Exception {
        // The menu item and the toolbar toggle share one action, so clicking the item must also
        // clear and set the toggle's selection.
        AbstractButton item = menuItem(Controller.ACTION_TOGGLE_CURRENT_VISIBILITY);
        AbstractButton toolbarToggle = button(Controller.ACTION_TOGGLE_CURRENT_VISIBILITY);
        click(item);
        assertFalse(plot().getCurrentSeriesRenderer().isSeriesVisible(0));
        assertFalse(toolbarToggle.isSelected());
        click(item);
        assertTrue(plot().getCurrentSeriesRenderer().isSeriesVisible(0));
        assertTrue(toolbarToggle.isSelected());
    }

    @Test
    public void zoomInNarrowsTheAxesAndTheScrollBarPansUntilReset() throws Exception {
        ValueAxis time = plot().getDomainAxis();
        ValueAxis current = plot().getWaveFormPlot().getRangeAxis(0);
        Range wholeTime = time.getRange(), wholeCurrent = current.getRange();
        JScrollBar bar = one(frame, ChartScrollBar.class);
        click(button(Controller.ACTION_DOMAIN_ZOOM_IN));
        click(button(Controller.ACTION_RANGE_ZOOM_IN));
        Range zoomed = time.getRange();
        // A zoom in must shrink each axis to below 90 % of its whole length; the exact factor is
        // left to the program.
        assertTrue(zoomed.getLength() < wholeTime.getLength() * 0.9);
        assertTrue(current.getRange().getLength() < wholeCurrent.getLength() * 0.9);
        // A visible amount below the maximum means the scroll bar has room to pan.
        assertTrue(bar.getVisibleAmount() < bar.getMaximum());
        // Moving the bar to 0 pans to the start of the data. The lower bound then matches the
        // unzoomed one, while the zoomed width is kept.
        onEdt(() -> {
            bar.setValue(0);
            return null;
        });
        assertEquals(wholeTime.getLowerBound(), time.getLowerBound(), 1e-9);
        assertEquals(zoomed.getLength(), time.getRange().getLength(), 1e-9);
        click(button(Controller.ACTION_DOMAIN_ZOOM_RESET));
        click(button(Controller.ACTION_RANGE_ZOOM_RESET));
        assertEquals(wholeTime, time.getRange());
        assertEquals(wholeCurrent, current.getRange());
        // After the reset the bar's visible amount spans its whole maximum again.
        assertEquals(bar.getMaximum(), bar.getVisibleAmount());
    }

    /** Clicks the waveform plot at the time in ms. */
    private static void clickChartAt(double ms) throws Exception {
        // Converts the time into a Java2D x inside subplot 0's data area and then to panel
        // coordinates. The click lands on that time at the vertical centre of the waveform plot.
        ProfileChartPanel panel = one(frame, ProfileChartPanel.class);
        onEdt(() -> {
            Rectangle2D area = panel.getChartRenderingInfo().getPlotInfo().getSubplotInfo(0).getDataArea();
            double x = plot().getDomainAxis().valueToJava2D(ms, area, plot().getDomainAxisEdge());
            Point p = panel.translateJava2DToScreen(new Point2D.Double(x, area.getCenterY()));
            // The event is a synthetic single click with button 1 and no modifiers, sent directly
            // to the panel.
            panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, p.x,
                p.y, 1, false, MouseEvent.BUTTON1));
            return null;
        });
    }

    private static void awaitReadout(int record, int channel, String text) throws Exception {
        // Readouts update after the click is handled, so the text is polled until it matches.
        await(() -> readout(record, channel).equals(text) ? text : null);
    }

    @Test
    public void cursorsReadTheSamplesAtThePrimaryAndTheDifferenceAtTheSecondary() throws Exception {
        // at 25 ms the third current step: 3 A and 1.5 A
        clickChartAt(25);
        // Step factor 1 + 2 = 3 gives 1 A × 3 = 3 A for record 7 and 0.5 A × 3 = 1.5 A for record
        // 8. The voltage is VOLTS[0], 100 V.
        awaitReadout(0, 0, format(3) + "A");
        assertEquals(format(1.5) + "A", readout(1, 0));
        assertEquals(format(VOLTS[0]) + "V", readout(0, 1));
        // at 40 ms the fifth step: 2 A and 1 A more
        clickChartAt(40);
        // After the second click the readout is the difference from the primary cursor. With step
        // factor 5, record 7 reads 5 − 3 = 2 A and record 8 reads 2.5 − 1.5 = 1 A. The flat
        // voltage gives 0 V.
        awaitReadout(0, 0, format(2) + "A");
        assertEquals(format(1) + "A", readout(1, 0));
        assertEquals(format(0) + "V", readout(1, 1));
        // a third click clears the cursors
        clickChartAt(30);
        awaitReadout(0, 0, "-");
    }

    private static String format(double value) {
        // Expected texts are built with the same format constant rather than written as literals,
        // so they carry whatever separator and digits that format gives.
        return Constants.TWO_DIGIT_DECIMAL_FORMAT.format(value);
    }

    @Test
    public void phaseChangeReloadsTheRecordAndRescalesTheVoltageAxis() throws Exception {
        // Record 8, the only record with phase selectors.
        SeriesControls controls = controls().get(1);
        ValueAxis volts = plot().getWaveFormPlot().getRangeAxis(1);
        XYSeriesCollection voltages = (XYSeriesCollection) plot().getWaveFormPlot().getDataset(1);
        // On L1 both records show 100 V, so the voltage axis stays below L2's 200 V.
        assertTrue(volts.getUpperBound() < VOLTS[1]);
        click(find(controls, JRadioButton.class, "L2"));
        try {
            assertEquals(Phase.L2, controls.getSeriesKey().getPhase());
            assertEquals(VOLTS[1], voltages.getSeries(1).getY(10).doubleValue(), 0.1);
            assertTrue(volts.getUpperBound() > VOLTS[1]);
        } finally {
            // Switching back in finally restores L1 even if an assertion fails, so later tests on
            // the shared window see the starting state.
            click(find(controls, JRadioButton.class, "L1"));
        }
        assertTrue(volts.getUpperBound() < VOLTS[1]);
    }

    @Test
    public void confirmedMainContactTimeFromTheDiscontinuityViewIsSavedOnClosing() throws Exception {
        final Record record = records.get(1);
        // The unlabelled coloured button selects the second record, which the show action needs in
        // order to be enabled.
        click(find(controls().get(1), ColoredButton.class, ""));
        AbstractButton show = button(Controller.ACTION_SHOW_AC_SELECTED);
        assertTrue(show.isEnabled());
        onEdt(() -> {
            // The click is queued with invokeLater rather than run inside onEdt. If the action
            // opens a modal dialog, that dialog would otherwise block onEdt until it closed.
            SwingUtilities.invokeLater(show::doClick);
            return null;
        });
        JDialog viewer = (JDialog) awaitWindowWith(ChartPanel.class);
        ChartPanel panel = one(viewer, ChartPanel.class);
        CombinedDomainXYPlot plot = (CombinedDomainXYPlot) panel.getChart().getXYPlot();
        // Subplot 3 of the combined plot is the overlay of the three phases' AC current, filled
        // once the record is read.
        XYPlot overlay = (XYPlot) plot.getSubplots().get(3);
        await(() -> overlay.getDataset(0));
        // the three phases' AC and a marker at each main contact time
        assertEquals(3, overlay.getDataset(0).getSeriesCount());
        assertEquals(3, overlay.getDomainMarkers(Layer.BACKGROUND).size());
        onEdt(() -> {
            // Painting first fills in the screen data area, which the conversion of 36 ms into an
            // x position needs.
            panel.paintImmediately(panel.getBounds());
            Rectangle2D area = panel.getScreenDataArea();
            int x = (int) Math.round(plot.getDomainAxis().valueToJava2D(36.0, area, plot.getDomainAxisEdge()));
            panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x,
                (int) area.getCenterY(), 1, false, MouseEvent.BUTTON1));
            // Closing is queued after the click, so the new time is recorded before the close asks
            // for confirmation.
            SwingUtilities.invokeLater(() -> viewer.dispatchEvent(new WindowEvent(viewer,
                WindowEvent.WINDOW_CLOSING)));
            return null;
        });
        // The Yes text comes from the look and feel, so the button is found whatever language the
        // option pane uses.
        String yes = UIManager.getString("OptionPane.yesButtonText");
        AbstractButton confirm = await(() -> findButtonInOtherWindow(viewer, yes));
        click(confirm);
        await(() -> viewer.isShowing() ? null : viewer);
        // Reads the record back from the home database by id, which shows the value was saved and
        // not only held in memory.
        Record saved = DatabaseGateway.GetHomeDatabase().performAction(
            session -> RecordDAO.fetch(Collections.singleton(record.getId()), session).get(0));
        // The clicked 36 ms replaces L1's 30.125. The tolerance covers the rounding of the click
        // to a whole pixel. L2's 31.0 must stay exactly as it was.
        assertEquals(36.0, saved.getAnalysisResults().getMainConA(), 0.15);
        assertTrue(saved.getAnalysisResults().getL1Results().isMConModified());
        assertEquals(31.0, saved.getAnalysisResults().getMainConB(), 1e-9);
    }

    @Test
    public void discontinuityPlotScalesToEveryPhaseAndAReplotReplacesItsMarkers() throws Exception {
        // The plotter is built directly on the application's resource reader, outside any window.
        RecordDiscontinuityPlotter plotter = new RecordDiscontinuityPlotter(new ContextImpl(app().getContext())
            .getResReader());
        XYPlot overlay = (XYPlot) ((CombinedDomainXYPlot) plotter.getPlot()).getSubplots().get(3);
        onEdt(() -> {
            plotter.plot(records.get(0), null);
            return null;
        });
        // the single-phase record's 4 A AC on L1, none on L3
        assertTrue(overlay.getRangeAxis().getUpperBound() > 4);
        onEdt(() -> {
            plotter.plot(records.get(1), null);
            return null;
        });
        // Record 7 is plotted first and record 8 then adds three markers, one for each main
        // contact time. A count of 3 rather than 4 shows the earlier marker was replaced.
        assertEquals(3, overlay.getDomainMarkers(Layer.BACKGROUND).size());
    }

    @Test
    public void saveAsWritesTheChartAsPng() throws Exception {
        File target = new File(folder.newFolder("png"), "chart.png");
        AbstractButton save = button(Controller.ACTION_SAVE_AS);
        onEdt(() -> {
            // Queued for the same reason as the show action: the file chooser is modal.
            SwingUtilities.invokeLater(save::doClick);
            return null;
        });
        JFileChooser chooser = one(awaitWindowWith(JFileChooser.class), JFileChooser.class);
        onEdt(() -> {
            // Selecting the file and approving it acts as the user's confirmation in the chooser.
            chooser.setSelectedFile(target);
            chooser.approveSelection();
            return null;
        });
        // Writing may finish after the chooser closes, so the test waits for a non-empty file.
        await(() -> target.length() > 0 ? target : null);
        BufferedImage image = ImageIO.read(target);
        ProfileChartPanel panel = one(frame, ProfileChartPanel.class);
        // The image must have the panel's size in pixels.
        assertEquals(panel.getWidth(), image.getWidth());
        assertEquals(panel.getHeight(), image.getHeight());
    }

    @Test
    public void printedPageShowsTheChartUnderACentredHeader() throws Exception {
        // the page as the print task makes it (the print dialog and the printer are the host's)
        ProfileChartPanel panel = one(frame, ProfileChartPanel.class);
        List<Color> colors = new ArrayList<Color>();
        // The first nine paints of the current renderer go to the info printable as the records'
        // colours.
        for (int i = 0; i < 9; i++) {
            colors.add((Color) plot().getCurrentSeriesRenderer().getSeriesPaint(i));
        }
        Context context = new ContextImpl(app().getContext());
        PageFormat pf = new PageFormat();
        // One pixel per point of the default page, so page coordinates can be used as pixel
        // indices.
        BufferedImage page = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
        int result = onEdt(() -> {
            Printable printable = new RecordChartPrintable(panel,
                new RecordInfoPrintable(records, colors, context.getResReader()), context);
            Graphics2D g = page.createGraphics();
            // The page is filled with white first, because the ink search below treats every
            // non-white pixel as drawn.
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, page.getWidth(), page.getHeight());
            g.setColor(Color.BLACK);
            return printable.print(g, pf, 0);
        });
        assertEquals(Printable.PAGE_EXISTS, result);
        // the header's ink, right of the 120 points wide logo, in the top 20 points
        int ix = (int) pf.getImageableX(), iy = (int) pf.getImageableY(), iw = (int) pf.getImageableWidth();
        // The sentinels let the first ink pixel found set both bounds; a right bound still at -1
        // means no ink.
        int left = Integer.MAX_VALUE, right = -1;
        for (int y = iy; y < iy + 20; y++) {
            for (int x = ix + 121; x < ix + iw; x++) {
                if (page.getRGB(x, y) != Color.WHITE.getRGB()) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        assertTrue("no header", right > 0);
        // The midpoint of the header's ink must lie within 2 points of the imageable area's
        // centre.
        assertEquals(ix + iw / 2.0, (left + right) / 2.0, 2.0);
        // the chart below it holds lines in the first record's colour (scaled down, so blended)
        Color first = colors.get(0);
        boolean chart = false;
        // The search covers a band starting 30 points below the top, three quarters of the
        // imageable width high, and stops at the first match.
        for (int y = iy + 30; y < iy + 30 + iw * 3 / 4 && !chart; y++) {
            for (int x = ix; x < ix + iw && !chart; x++) {
                Color c = new Color(page.getRGB(x, y));
                // A Manhattan distance under 60 in RGB accepts colours blended with white by the
                // down-scaling.
                chart = Math.abs(c.getRed() - first.getRed()) + Math.abs(c.getGreen() - first.getGreen())
                    + Math.abs(c.getBlue() - first.getBlue()) < 60;
            }
        }
        assertTrue("no chart", chart);
    }
}
