package dalvalin.replaypro.swing;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.event.PlotChangeEvent;
import org.jfree.chart.event.PlotChangeListener;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.Range;

/**
 * Scroll bar that pans the domain (time) axis of a chart's XY plot. Its whole length stands for
 * the range of the data (joined with the visible range when that reaches beyond the data), its
 * thumb for the visible range. It follows zooming and data reloads through the plot's change
 * events (axis changes reach the plot too) and moves the axis when the user drags it.
 */
public class ChartScrollBar extends JScrollBar implements AdjustmentListener, PlotChangeListener {

    /**
     * Scroll bar units that the whole range is divided into.
     */
    private static final int STEPS = 10000;

    private final XYPlot plot;

    /**
     * Range the bar stood for at its last update from the chart; dragging pans within it.
     */
    private Range whole;

    /**
     * Set while the bar itself changes the axis or its own model, so neither side reacts to the
     * change the other just made.
     */
    private boolean updating = false;

    public ChartScrollBar(int orientation, JFreeChart chart) {
        super(orientation);
        plot = chart.getXYPlot();
        plot.addChangeListener(this);
        addAdjustmentListener(this);
        // This sets the thumb at once, before any plot change arrives.
        updateFromAxis();
    }

    /**
     * Range the whole bar stands for: the data range joined with the visible range, or null when
     * there is neither.
     */
    private Range getWholeRange() {
        ValueAxis axis = plot.getDomainAxis();
        // Range.combine returns the other range when one is null, and null when both are.
        return Range.combine(plot.getDataRange(axis), axis.getRange());
    }

    private void updateFromAxis() {
        whole = getWholeRange();
        // setValues fires adjustment events; the flag keeps them from moving the axis.
        updating = true;
        try {
            // A zero-length range would divide by zero below.
            if (whole == null || whole.getLength() <= 0) {
                // Nothing to pan: the thumb fills the bar.
                setValues(0, STEPS, 0, STEPS);
                return;
            }
            Range visible = plot.getDomainAxis().getRange();
            // Example: whole 0 to 100 and visible 20 to 30 give extent 1000 and value 2000.
            int extent = (int) Math.round(visible.getLength() / whole.getLength() * STEPS);
            int value = (int) Math.round((visible.getLowerBound() - whole.getLowerBound()) / whole.getLength() * STEPS);
            // The extent is at least 1 so a thumb always shows. The value is capped at STEPS -
            // extent so the thumb stays inside the bar.
            extent = Math.max(1, Math.min(STEPS, extent));
            value = Math.max(0, Math.min(STEPS - extent, value));
            setValues(value, extent, 0, STEPS);
            // An arrow click moves a tenth of the thumb, and a page click moves a whole thumb.
            setUnitIncrement(Math.max(1, extent / 10));
            setBlockIncrement(extent);
        } finally {
            updating = false;
        }
    }

    @Override
    public void plotChanged(PlotChangeEvent event) {
        if (!updating) {
            updateFromAxis();
        }
    }

    /**
     * Moves the visible range, keeping its length, so that its start matches the thumb.
     */
    @Override
    public void adjustmentValueChanged(AdjustmentEvent e) {
        if (updating) {
            return;
        }
        // Dragging pans within the range from the last update, not a newly computed one.
        if (whole == null || whole.getLength() <= 0) {
            return;
        }
        ValueAxis axis = plot.getDomainAxis();
        double length = axis.getRange().getLength();
        double lower = whole.getLowerBound() + (double) getValue() / STEPS * whole.getLength();
        // setRange fires a plot change, which must not reset the bar in the middle of a drag.
        updating = true;
        try {
            axis.setRange(lower, lower + length);
        } finally {
            updating = false;
        }
    }
}
