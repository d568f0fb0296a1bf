/*
 * Chart panel on which the user places two measuring cursors by clicking and which reports the
 * series values under them through its own Guava EventBus. Clicks cycle clickFlag through 1, 2 and
 * 3: the first places the primary cursor, the second places the secondary cursor to its right, and
 * the third clears both. Each step runs only when the redraw that follows the click finishes.
 * computeSeriesRangeValues then posts, on the event thread, one MarkerEvent for each series of the
 * waveform plot's current and voltage datasets. While the pointer moves, an XOR line follows it
 * until both cursors are placed.
 */
package dalvalin.replaypro.graph;

import com.google.common.base.Preconditions;
import com.google.common.eventbus.EventBus;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;

import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.event.ChartProgressEvent;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleAnchor;

public class ProfileChartPanel extends ChartPanel {

    private static final double MINIMUM_GAP_BETWEEN_MARKERS = 0.25;// 250 micro sec
    /**
     * Pixel distance below which the secondary cursor's label moves from the top-right anchor to
     * the right anchor.
     */
    private static final int MIN_PIXEL_GAP_BETWEEN_MARKERS = 50;// 50 pixels
    private PrimaryCrosshairMarker firstCursor;
    private SecondaryCrosshairMarker secondCursor;
    /**
     * Set by each click and cleared by the first finished drawing after it, so one click triggers
     * at most one cursor step.
     */
    private boolean click;
    /**
     * 0 before any click, then 1, 2, 3 and back to 1; dropSecondCursor can step it from 2 back to
     * 1, and onDataReload and mouseMoved read it.
     */
    private int clickFlag;
    private EventBus eventBus;

    public static class MarkerEvent {

        public static int VOLTAGE_CHANNEL = 0;
        public static int CURRENT_CHANNEL = 1;

        private SeriesKey seriesKey;
        private Double value;
        private int channel;
        private Cursor marker;

        private MarkerEvent() {
        }

        /**
         * key must be non-null (NullPointerException) and channel one of the two constants
         * (IllegalArgumentException); marker and value are stored as given, and value may be null.
         */
        public static MarkerEvent build(Cursor marker, SeriesKey key, int channel, Double value) {
            Preconditions.checkNotNull(key);
            Preconditions.checkArgument(channel == VOLTAGE_CHANNEL || channel == CURRENT_CHANNEL,
                    "channel not one of CURRENT_CHANNEL or VOLTAGE_CHANNEL");

            MarkerEvent event = new MarkerEvent();
            event.seriesKey = key;
            event.channel = channel;
            event.value = value;
            event.marker = marker;

            return event;
        }

        public SeriesKey getSeriesKey() {
            return seriesKey;
        }

        public Double value() {
            return value;
        }

        public boolean isVoltageChannel() {
            return channel == VOLTAGE_CHANNEL;
        }

        public boolean isCurrentChannel() {
            return channel == CURRENT_CHANNEL;
        }

        public Cursor marker() {
            return marker;
        }
    }

    public ProfileChartPanel(JFreeChart chart) {
        // Flags: no properties menu item, save, print and zoom enabled, tooltips off.
        super(chart, false, true, true, true, false);
        // Each panel owns its bus; subscribers register through getEventBus to receive the
        // MarkerEvents.
        eventBus = new EventBus(ProfileChartPanel.class.toString());
        firstCursor = new PrimaryCrosshairMarker(0d);
        secondCursor = new SecondaryCrosshairMarker(0d);
        clickFlag = 0;
        click = false;
        // The chart is drawn at panel size only between 640x480 and the screen size; outside those
        // bounds it is drawn at the bound and scaled to fit.
        setMinimumDrawWidth(640);
        setMinimumDrawHeight(480);
        Dimension dimen = Toolkit.getDefaultToolkit().getScreenSize();
        setMaximumDrawWidth((int) dimen.getWidth());
        setMaximumDrawHeight((int) dimen.getHeight());
        getChart().addChangeListener(this);
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        super.mouseClicked(event);
        click = true;

        // Example: clicks give 1, 2 and 3, and a fourth click wraps to 1, so it places a new
        // primary cursor.
        clickFlag++;

        if (clickFlag > 3) {
            clickFlag = 1;
        }
    }

    @Override
    public void chartProgress(ChartProgressEvent event) {
        // Acting before the redraw finishes would read the crosshair value from before the click.
        if (click && event.getType() == ChartProgressEvent.DRAWING_FINISHED) {
            click = false;

            if (clickFlag == 1) {
                dropFirstCursor();
            } else if (clickFlag == 2) {
                dropSecondCursor();
            } else if (clickFlag == 3) {
                // Remove all markers
                getChart().getXYPlot().clearDomainMarkers();
                // Posts PRIMARY events with a null value for every series once the markers are
                // cleared.
                computeSeriesRangeValues(null, Cursor.PRIMARY);
            }

            return;
        }
    }

    private void computeSeriesRangeValues(final Double domainValue, final Cursor cursor) {
        // invokeLater defers the dataset reads and posts until the current event has been handled,
        // running them on the event thread with domainValue and cursor captured.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                ProfilePlot plot = (ProfilePlot) getChart().getXYPlot();

                XYPlot wfplot = plot.getWaveFormPlot();
                XYSeriesCollection currentDataset =
                        (XYSeriesCollection) wfplot.getDataset(0);// TODO make wise use of datasets using
                // some abstract way of knowing wf datasets indexes
                XYSeriesCollection voltageDataset = (XYSeriesCollection) wfplot.getDataset(1);

                // Index 0 is taken as the current dataset and index 1 as voltage; both are cast to
                // ProfileXYDataset, so any other dataset type fails with ClassCastException.
                for (int i = 0; i < 2; i++) {// we have two datasets
                    boolean isCurrent = i == 0;
                    ProfileXYDataset dataset = (ProfileXYDataset) (isCurrent ? currentDataset : voltageDataset);
                    int seriesCount = dataset.getSeriesCount();

                    for (int j = 0; j < seriesCount; j++) {

                        SeriesKey key = (SeriesKey) dataset.getSeriesKey(j);

                        // A null domainValue is passed on without a lookup; otherwise
                        // getRangeValue gives the series value at that x.
                        Double value = domainValue == null ? domainValue : (Double) dataset
                                .getRangeValue(j, domainValue.doubleValue());

                        MarkerEvent event = MarkerEvent.build(cursor, key,
                                isCurrent ? MarkerEvent.CURRENT_CHANNEL : MarkerEvent.VOLTAGE_CHANNEL,
                                value);
                        // EventBus.post delivers to subscribers on this thread, once per series.
                        eventBus.post(event);
                    }
                }
            }
        });
    }

    private void dropFirstCursor() {
        XYPlot plot = getChart().getXYPlot();
        // The crosshair value is the domain position the chart set for the click, read after the
        // redraw has finished.
        double cursorValue = plot.getDomainCrosshairValue();
        // Clicking at the primary cursor's current position changes nothing and posts no events;
        // a cleared cursor (its value kept) is placed again.
        Collection<?> shown = ((ProfilePlot) plot).getWaveFormPlot().getDomainMarkers(Layer.FOREGROUND);
        if (cursorValue == firstCursor.getValue() && shown != null && shown.contains(firstCursor)) {
            return;
        }

        // Clearing drops every domain marker, the secondary cursor included, so placing a new
        // secondary takes another click.
        plot.clearDomainMarkers();
        firstCursor.setValue(cursorValue);

        plot.addDomainMarker(firstCursor);
        computeSeriesRangeValues(cursorValue, Cursor.PRIMARY);
    }

    private void dropSecondCursor() {

        XYPlot plot = getChart().getXYPlot();
        double cursorValue = plot.getDomainCrosshairValue();
        double firstCursorValue = firstCursor.getValue();

        // Example: with the primary at 10.0, a click at 10.1 (gap 0.1 < 0.25) or at 9.0 moves the
        // primary there and steps clickFlag from 2 back to 1, so the next click tries the
        // secondary again.
        if (cursorValue <= firstCursorValue
                || (cursorValue - firstCursorValue) < MINIMUM_GAP_BETWEEN_MARKERS) {
            clickFlag--;
            dropFirstCursor();
            return;
        }
        secondCursor.setValue(cursorValue);
        // The label shows the distance from the primary cursor, not the position.
        secondCursor.setLabelValue(cursorValue - firstCursorValue);
        plot.addDomainMarker(secondCursor);
        computeSeriesRangeValues(cursorValue, Cursor.SECONDARY);
        double domainMax = getChart().getXYPlot().getDomainAxis().getRange().getUpperBound();

        // domainMax / getWidth() estimates domain units per pixel, so this asks whether the
        // cursors are under about 50 pixels apart. Example: upper bound 100 over 1000 pixels gives
        // 5 units, so a gap of 3 puts the label at RIGHT and a gap of 8 at TOP_RIGHT.
        if ((cursorValue - firstCursorValue) < (domainMax * MIN_PIXEL_GAP_BETWEEN_MARKERS)
                / getWidth()) {
            secondCursor.setLabelAnchor(RectangleAnchor.RIGHT);
        } else {
            secondCursor.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
        }
    }

    /**
     * Reposts values at the stored cursor positions: the primary only when clickFlag is 1, both
     * when it is 2 or 3, and nothing before the first click.
     */
    public void onDataReload() {
        double firstMarkerAt = firstCursor.getValue();
        double secondMarkerAt = secondCursor.getValue();

        if (clickFlag == 1) {
            computeSeriesRangeValues(firstMarkerAt, Cursor.PRIMARY);
        }
        if (clickFlag >= 2) {
            computeSeriesRangeValues(firstMarkerAt, Cursor.PRIMARY);
            computeSeriesRangeValues(secondMarkerAt, Cursor.SECONDARY);
        }
    }

    public void moveCursor(Cursor cursor, boolean advance) {
        ((ProfilePlot) getChart().getXYPlot()).advanceMarker(cursor, advance);
        onDataReload();
    }

    private Color DYNAMIC_CROSSHAIR_COLOR = Color.WHITE;
    /**
     * Live crosshair state: the last line drawn, kept so the next draw can erase it, and the
     * pointer x in panel pixels.
     */
    private Line2D m_l2dCrosshairX;
    private double m_dX;

    @Override
    public void mouseMoved(MouseEvent e) {
        // No live line is drawn while both cursors are placed.
        if (clickFlag == 2) {
            return;
        }

        m_dX = e.getX();
        drawRTCrosshair();
    }

    private void drawRTCrosshair() {
        // Graphics are accessed so that crosshair can be drawn
        Rectangle2D screenDataArea = getScreenDataArea();
        if (screenDataArea == null) {
            return;
        }

        // getGraphics paints straight onto the panel outside the paint cycle; this graphics copy
        // is disposed at the end.
        Graphics2D g2 = (Graphics2D) this.getGraphics();

        // Get current crosshair states and set painting mode
        int iDAMaxY = (int) screenDataArea.getMaxY();
        int iDAMinY = (int) screenDataArea.getMinY();
        // In XOR mode, drawing the same line twice restores the pixels beneath it, which is how
        // the previous line is erased before the new one is drawn.
        g2.setXORMode(DYNAMIC_CROSSHAIR_COLOR);
        // Once the primary cursor is placed, the live line takes the secondary cursor's stroke;
        // otherwise it takes the primary's.
        g2.setStroke(clickFlag == 1 ? secondCursor.getStroke() : firstCursor.getStroke());

        // Remove last crosshair from its old position
        if (m_l2dCrosshairX != null) {
            g2.draw(m_l2dCrosshairX);
        }
        // A vertical line at the pointer x spanning the full height of the data area.
        Line2D l2dX = new Line2D.Double(m_dX, iDAMinY, m_dX, iDAMaxY);
        g2.draw(l2dX);

        m_l2dCrosshairX = l2dX;

        g2.dispose();
    }

    @Override
    public void paintComponent(Graphics g) {
        // The chart repaint replaces the whole panel image and wipes any XOR line, so the stored
        // line is dropped; drawing it again in XOR would paint it back instead of erasing it.
        super.paintComponent(g);
        if (getChart() == null) {
            return;
        }
        // Bypass previous cross hair points for dynamic X-hair
        m_l2dCrosshairX = null;

        Graphics2D g2 = (Graphics2D) g.create();
        g2.dispose();
    }

}
