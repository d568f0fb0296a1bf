/*
 * Plots one record's per-phase data as three single-phase subplots stacked above an overlay of all
 * phases, all sharing one time axis, and marks the record's three discontinuity times with dashed
 * vertical lines. plot() fills every subplot from one ACXYSeriesCollection, loads the stored times
 * into the parameters panel and places the markers. In the chart panel, clicking drops a cursor,
 * and the time under it goes into whichever user field has its radio button selected.
 * testParameters compares those user fields with the stored times, and applyParameters writes them
 * back into the record's analysis results.
 */
package dalvalin.replaypro.graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import dalvalin.common.ResourceReader;
import dalvalin.common.utils.SwingUtils;
import dalvalin.common.utils.UIStyles;
import dalvalin.profile.bean.AnalysisResults;
import dalvalin.profile.bean.Phase;
import dalvalin.profile.bean.Record;
import dalvalin.replaypro.swing.text.AnalysisTimeTextField;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.Layer;

public class RecordDiscontinuityPlotter {

    /**
     * Dashed line, 5 units on and 5 off, for the discontinuity markers; drawn at alpha 0.25 by
     * createDiscontinuityMarker.
     */
    private static final Stroke DISCONTINUITY_MARKER_STROKE = new BasicStroke(1.2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1.0f, new float[] { 5f }, 0);
    private static final Paint DISCONTINUITY_MARKER_PAINT = SwingUtils.DALVALIN_DARK_BLUE;

    private Plot plot;
    private JFreeChart chart;
    /**
     * Created lazily by getChartPanel, so the live cursor is switched on only when the panel is
     * first requested.
     */
    private ChartPanelWithCursor chartPanel;
    private final ResourceReader resources;
    private ParametersPanel parametersPanel;

    public RecordDiscontinuityPlotter(ResourceReader resources) {
        this.resources = resources;
        plot = new Plot();
        chart = new JFreeChart(plot);
        chart.removeLegend();
        parametersPanel = new ParametersPanel(resources);
    }

    protected XYPlot getPlot() {
        return plot;
    }

    protected JFreeChart getChart() {
        return chart;
    }

    public ChartPanel getChartPanel() {
        if (chartPanel == null) {
            chartPanel = new ChartPanelWithCursor(getChart());
            chartPanel.setLiveCursorEnabled(true);
        }
        return chartPanel;
    }

    public JPanel getParametersComponent() {
        return parametersPanel;
    }

    /**
     * Copies the three user fields into the analysis results and flags each phase whose value
     * moved by more than 0.02, e.g. 12.30 to 12.33 differs by 0.03 and sets the flag. A flag that
     * is already set is left set, so a later small change can't clear it. The new values are
     * stored even when no flag changes.
     */
    public void applyParameters(Record record) {
        AnalysisResults results = record.getAnalysisResults();
        double existing_a = results.getMainConA();
        double existing_b = results.getMainConB();
        double existing_c = results.getMainConC();

        double new_a = parametersPanel.mconAUserValueField.getDoubleValue();
        double new_b = parametersPanel.mconBUserValueField.getDoubleValue();
        double new_c = parametersPanel.mconCUserValueField.getDoubleValue();

        results.setMainConA(new_a);
        results.setMainConB(new_b);
        results.setMainConC(new_c);

        if (!results.getL1Results().isMConModified())
            results.getL1Results().setMConModified((Math.abs(existing_a - new_a) > 0.02));

        if (!results.getL2Results().isMConModified())
            results.getL2Results().setMConModified((Math.abs(existing_b - new_b) > 0.02));

        if (!results.getL3Results().isMConModified())
            results.getL3Results().setMConModified((Math.abs(existing_c - new_c) > 0.02));
    }

    /**
     * The size hint only raises the minimum draw size, so a small window scales the drawing down
     * instead of relaying it out; null leaves the panel's settings alone.
     */
    public void plot(Record record, Dimension windowSizeHint) {
        if (windowSizeHint != null) {
            getChartPanel().setMinimumDrawWidth((int) windowSizeHint.getWidth());
            getChartPanel().setMinimumDrawHeight((int) windowSizeHint.getHeight());
        }

        ACXYSeriesCollection collection = new ACXYSeriesCollection(record);
        plot.overlayPlot.setDataset(0, collection);

        // Each subplot gets the series at its phase ordinal from the same collection, so it is
        // drawn as series 0 by its own renderer.
        XYSeriesCollection l1Collection = new XYSeriesCollection(collection.getSeries(Phase.L1.ordinal()));
        plot.l1SubPlot.setDataset(0, l1Collection);

        XYSeriesCollection l2Collection = new XYSeriesCollection(collection.getSeries(Phase.L2.ordinal()));
        plot.l2SubPlot.setDataset(0, l2Collection);

        XYSeriesCollection l3Collection = new XYSeriesCollection(collection.getSeries(Phase.L3.ordinal()));
        plot.l3SubPlot.setDataset(0, l3Collection);

        AnalysisResults a = record.getAnalysisResults();
        // Resets the user fields to the stored values, discarding any unapplied edits from an
        // earlier record.
        parametersPanel.setValues(a.getMainConA(), a.getMainConB(), a.getMainConC());
        plot.setDiscontinuityMarkers(a.getMainConA(), a.getMainConB(), a.getMainConC());

    }

    /**
     * True only when all three user fields are within 0.01 of the stored values; e.g. stored 5.00
     * against user 5.02 gives 0.02 > 0.01 and returns false at the first differing field.
     */
    public boolean testParameters(Record record) {
        AnalysisResults a = record.getAnalysisResults();
        double eps = 0.01;
        double diff = Math.abs(a.getMainConA() - parametersPanel.mconAUserValueField.getDoubleValue());
        if (diff > eps)
            return false;

        diff = Math.abs(a.getMainConB() - parametersPanel.mconBUserValueField.getDoubleValue());
        if (diff > eps)
            return false;

        diff = Math.abs(a.getMainConC() - parametersPanel.mconCUserValueField.getDoubleValue());
        if (diff > eps)
            return false;

        return true;
    }

    /**
     * Combined plot on one time axis; overlayPlot holds all phases as series indexed by Phase
     * ordinal, and l1SubPlot to l3SubPlot each show one phase.
     */
    private class Plot extends SubplotForwarderCombinedDomainXYPlot {

        private final Stroke STROKE = new BasicStroke(1.5f);

        protected XYPlot overlayPlot;

        protected XYPlot l1SubPlot;
        protected XYPlot l2SubPlot;
        protected XYPlot l3SubPlot;

        Plot() {
            super(new TimeAxis(resources));
            overlayPlot = new XYPlot();
            overlayPlot.setOrientation(PlotOrientation.VERTICAL);

            // One range axis is shared by the overlay and all three subplots, so every phase is
            // drawn on the same current scale.
            CurrentAxis rangeAxis = new CurrentAxis(resources);
            rangeAxis.setAutoRangeIncludesZero(true);
            rangeAxis.setUpperMargin(0.1d);
            rangeAxis.setLowerMargin(0.1d);
            XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, false);
            renderer.setSeriesPaint(Phase.L1.ordinal(), resources.getColor("phase_color.L1"));
            renderer.setSeriesPaint(Phase.L2.ordinal(), resources.getColor("phase_color.L2"));
            renderer.setSeriesPaint(Phase.L3.ordinal(), resources.getColor("phase_color.L3"));
            renderer.setSeriesStroke(Phase.L1.ordinal(), STROKE, false);
            renderer.setSeriesStroke(Phase.L2.ordinal(), STROKE, false);
            renderer.setSeriesStroke(Phase.L3.ordinal(), STROKE, false);

            overlayPlot.setRangeAxis(rangeAxis);
            overlayPlot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
            overlayPlot.setRenderer(renderer);
            overlayPlot.setRangeZeroBaselineVisible(true);
            overlayPlot.setNoDataMessage(resources.getString("graph.diag.discons-view.no-data"));

            XYLineAndShapeRenderer l1Renderer = createPhaseRenderer(resources.getColor("phase_color.L1"), STROKE);
            l1SubPlot = createPhasePlot(l1Renderer, rangeAxis);

            XYLineAndShapeRenderer l2Renderer = createPhaseRenderer(resources.getColor("phase_color.L2"), STROKE);
            l2SubPlot = createPhasePlot(l2Renderer, rangeAxis);

            XYLineAndShapeRenderer l3Renderer = createPhaseRenderer(resources.getColor("phase_color.L3"), STROKE);
            l3SubPlot = createPhasePlot(l3Renderer, rangeAxis);
            // The axis ranges on the data of the plot it was last set on: the overlay holds every
            // phase.
            rangeAxis.setPlot(overlayPlot);

            // Weights 2, 2, 2 and 6 give the overlay half the height (6 of 12), with the three
            // phase plots above it.
            add(l1SubPlot, 2);
            add(l2SubPlot, 2);
            add(l3SubPlot, 2);
            add(overlayPlot, 6);
            setGap(10.0);
            setOrientation(PlotOrientation.VERTICAL);
        }

        void setDiscontinuityMarkers(double a, double b, double c) {
            // The markers are added to each subplot; this plot keeps none of its own.
            Collection<Marker> markers = overlayPlot.getDomainMarkers(Layer.BACKGROUND);
            if (markers != null) {
                // Iterates over a copy, so removing markers can't change the collection being
                // walked.
                Iterator<Marker> it = new ArrayList<Marker>(markers).iterator();
                while (it.hasNext())
                    removeDomainMarker(it.next(), Layer.BACKGROUND);
            }
            // Only positive times get a marker; zero or a negative value leaves that discontinuity
            // unmarked.
            if (a > 0)
                addDomainMarker(createDiscontinuityMarker(a), Layer.BACKGROUND);
            if (b > 0)
                addDomainMarker(createDiscontinuityMarker(b), Layer.BACKGROUND);
            if (c > 0)
                addDomainMarker(createDiscontinuityMarker(c), Layer.BACKGROUND);
        }

    }

    private static Marker createDiscontinuityMarker(double value) {
        ValueMarker marker = new ValueMarker(value);
        marker.setStroke(DISCONTINUITY_MARKER_STROKE);
        marker.setPaint(DISCONTINUITY_MARKER_PAINT);
        marker.setAlpha(0.25f);
        return marker;
    }

    private static XYPlot createPhasePlot(XYLineAndShapeRenderer renderer, ValueAxis axis) {
        XYPlot plot = new XYPlot();
        plot.setOrientation(PlotOrientation.VERTICAL);
        plot.setRangeAxis(axis);
        plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
        plot.setRenderer(renderer);
        plot.setRangeZeroBaselineVisible(true);
        return plot;
    }

    private static XYLineAndShapeRenderer createPhaseRenderer(Paint paint, Stroke stroke) {
        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, false);
        renderer.setSeriesPaint(0, paint);
        renderer.setSeriesStroke(0, stroke);
        return renderer;
    }

    private class ChartPanelWithCursor extends ChartPanel {
        /** The x value of the crosshair */
        private double m_dX;

        /** The Line2D object for the crosshair */
        private Line2D m_l2dCrosshairX;

        private Color DYNAMIC_CROSSHAIR_COLOR = Color.WHITE;

        /**
         * Counts clicks since the last reset: 1 means a cursor is dropped; any further click
         * clears it and resets to 0.
         */
        private int clickCounter = 0;

        private Line2D droppedCursor = null;

        private String droppedCursorDomainText = null;

        private final Font cursorTextFont = new Font("default", Font.PLAIN, 9);

        private boolean liveCursorEnabled = false;

        public ChartPanelWithCursor(JFreeChart chart) {
            super(chart);
            setPopupMenu(null);
            setDoubleBuffered(true);
            setDisplayToolTips(false);
            setDomainZoomable(true);
            setBorder(null);
            setRangeZoomable(true);
        }

        public void removeDroppedCursor() {
            droppedCursor = null;
            droppedCursorDomainText = null;
            clickCounter = 0;
            repaint();
        }

        public void setLiveCursorEnabled(boolean enabled) {
            this.liveCursorEnabled = enabled;
            if (!enabled)
                removeDroppedCursor();
            else
                repaint();
        }

        boolean isLiveCursorEnabled() {
            return liveCursorEnabled;
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // Runs the ChartPanel handling first, then toggles between dropping and clearing the
            // cursor.
            super.mouseClicked(e);
            if (!isLiveCursorEnabled())
                return;

            clickCounter++;
            if (clickCounter == 1) {
                Rectangle2D screenDataArea = getScreenDataArea();
                int maxY = (int) screenDataArea.getMaxY();
                int minY = (int) screenDataArea.getMinY();
                double x = e.getX();
                droppedCursor = new Line2D.Double(x, minY, x, maxY);
                // Converts the click's screen x into a time on the domain axis, shown as e.g.
                // "12.35m" and written to the selected user field.
                double x_value = getPlot().getDomainAxis().java2DToValue(x, screenDataArea, getChart().getXYPlot().getDomainAxisEdge());
                droppedCursorDomainText = String.format("%.2fm", x_value);
                parametersPanel.setUserValue(x_value);
                repaint();
            } else {
                removeDroppedCursor();
            }

        }

        /**
         * Each mouse move redraws the dropped cursor and moves the XOR crosshair; nothing happens
         * while the live cursor is off.
         */
        public void mouseMoved(MouseEvent e) {

            if (!isLiveCursorEnabled())
                return;

            m_dX = e.getX();
            drawRTCrosshair();
        }

        /**
         * This method draws a vertical crosshair at the current moused over x value<br>
         * The crosshair is drawn in XOR_MODE to remove the last crosshair from the graph before drawing the new one
         */
        private void drawRTCrosshair()
        {
            Rectangle2D screenDataArea = getScreenDataArea();
            if (screenDataArea == null)
                return;

            Graphics2D g2 = (Graphics2D) getGraphics();
            int iDAMaxY = (int) screenDataArea.getMaxY();
            int iDAMinY = (int) screenDataArea.getMinY();

            // The dropped cursor and its label are painted here, in normal mode before XOR is set,
            // with the text near the bottom and again near the top of the data area.
            if (droppedCursor != null) {
                g2.draw(droppedCursor);
                if (droppedCursorDomainText != null) {
                    g2.setFont(cursorTextFont);
                    FontMetrics metrics = g2.getFontMetrics(cursorTextFont);
                    g2.drawString(droppedCursorDomainText, (int) droppedCursor.getX1() + 5, (int) (droppedCursor.getY2() - 5));
                    g2.drawString(droppedCursorDomainText, (int) droppedCursor.getX1() + 5, (int) (droppedCursor.getY1() + metrics.getHeight() + 5));
                }
            }

            // From here on, drawing the same line twice leaves the pixels unchanged, which is how
            // the old crosshair is erased without a full repaint.
            g2.setXORMode(DYNAMIC_CROSSHAIR_COLOR);

            if (m_l2dCrosshairX != null) {
                g2.draw(m_l2dCrosshairX);
            }

            Line2D l2dX = new Line2D.Double(m_dX, iDAMinY, m_dX, iDAMaxY);
            g2.draw(l2dX);

            m_l2dCrosshairX = l2dX;

            g2.dispose();
        }

        @Override
        public void paintComponent(Graphics g) {
            super.paintComponent(g);

            if (getChart() == null)
                return;

            // A full repaint has already wiped the previous XOR line; forgetting it stops the next
            // move from XOR-drawing it back onto the fresh image.
            m_l2dCrosshairX = null;

            Graphics2D g2 = (Graphics2D) g.create();
            g2.dispose();
        }
    }

    /**
     * Two-row form: the stored A, B and C times on the first row and the editable times on the
     * second. The radio buttons choose which editable field a chart click fills.
     */
    private final class ParametersPanel extends JPanel {

        private JRadioButton mconARadioButton;
        private JRadioButton mconBRadioButton;
        private JRadioButton mconCRadioButton;

        private AnalysisTimeTextField mconAField;
        private AnalysisTimeTextField mconBField;
        private AnalysisTimeTextField mconCField;

        private AnalysisTimeTextField mconAUserValueField;
        private AnalysisTimeTextField mconBUserValueField;
        private AnalysisTimeTextField mconCUserValueField;

        public ParametersPanel(ResourceReader resources) {
            setLayout(new GridBagLayout());
            setBorder(BorderFactory.createTitledBorder(resources.getString("graph.diag.discons-view.parameters-panel.title")));

            mconARadioButton = UIStyles.createRadio(resources.getString("generic.analysis.mcona"));
            mconBRadioButton = UIStyles.createRadio(resources.getString("generic.analysis.mconb"));
            mconCRadioButton = UIStyles.createRadio(resources.getString("generic.analysis.mconc"));

            mconAField = new AnalysisTimeTextField(false);
            mconBField = new AnalysisTimeTextField(false);
            mconCField = new AnalysisTimeTextField(false);

            mconAUserValueField = new AnalysisTimeTextField(false);
            mconBUserValueField = new AnalysisTimeTextField(false);
            mconCUserValueField = new AnalysisTimeTextField(false);

            // A button group leaves at most one radio selected.
            ButtonGroup group = new ButtonGroup();
            group.add(mconARadioButton);
            group.add(mconBRadioButton);
            group.add(mconCRadioButton);

            // The stored fields go in columns 2, 4 and 6, so each one sits above the editable
            // field with the same value in the row below.
            GridBagConstraints c = new GridBagConstraints();
            c.weightx = 1d;
            c.gridx = 0;
            c.gridy = 0;

            add(new JLabel(resources.getString("graph.diag.discons-view.parameters-panel.existing-label")), c);
            c.gridx += 2;
            add(mconAField, c);
            c.gridx += 2;
            add(mconBField, c);
            c.gridx += 2;
            add(mconCField, c);

            c.gridx = 0;
            c.gridy++;
            add(new JLabel(resources.getString("graph.diag.discons-view.parameters-panel.modified-label")), c);
            c.gridx++;
            add(mconARadioButton, c);
            c.gridx++;
            add(mconAUserValueField, c);
            c.gridx++;
            add(mconBRadioButton, c);
            c.gridx++;
            add(mconBUserValueField, c);
            c.gridx++;
            add(mconCRadioButton, c);
            c.gridx++;
            add(mconCUserValueField, c);

            // Selecting A at start means setUserValue has a target from the first click.
            mconARadioButton.setSelected(true);
        }

        /**
         * Writes the clicked time only into the field whose radio is selected; with none selected
         * the value is dropped.
         */
        public void setUserValue(double value) {
            if (mconARadioButton.isSelected())
                mconAUserValueField.setValue(value);
            else
                if (mconBRadioButton.isSelected())
                    mconBUserValueField.setValue(value);
                else
                    if (mconCRadioButton.isSelected())
                        mconCUserValueField.setValue(value);
        }

        /**
         * Sets both the stored and the editable field for each phase, so the two rows match until
         * the user clicks or edits.
         */
        public void setValues(double a, double b, double c) {
            mconAField.setValue(a);
            mconAUserValueField.setValue(a);
            mconBField.setValue(b);
            mconBUserValueField.setValue(b);
            mconCField.setValue(c);
            mconCUserValueField.setValue(c);

        }
    }

}
