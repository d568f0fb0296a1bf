/*
 * Makes a combined domain plot behave as one plot toward callers that set crosshairs, markers or
 * background on it. Setters loop over every subplot and pass the same arguments on, so one Marker
 * instance ends up registered with each subplot. Crosshair reads and range zooms go to the first
 * subplot only, which assumes at least one subplot has been added; otherwise get(0) throws. The
 * overridden methods do not call super, so the combined plot's own marker, crosshair and
 * background state stays unchanged.
 */
package dalvalin.replaypro.graph;

import java.awt.Paint;
import java.awt.geom.Point2D;
import java.util.List;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.ui.Layer;

/**
 * Combined domain plot that forwards crosshair, marker, range zoom and
 * background settings to its subplots.
 */
public class SubplotForwarderCombinedDomainXYPlot extends CombinedDomainXYPlot {

    @Override
    public void add(XYPlot subplot, int weight) {
        super.add(subplot, weight);
    }

    @Override
    public void add(XYPlot subplot) {
        super.add(subplot);
    }

    public SubplotForwarderCombinedDomainXYPlot() {}

    public SubplotForwarderCombinedDomainXYPlot(ValueAxis domainAxis) {
        super(domainAxis);
    }

    @Override
    public double getDomainCrosshairValue() {
        // The value is read from the first subplot, which matches the others as long as crosshairs
        // are only set through this class.
        return ((XYPlot) getSubplots().get(0)).getDomainCrosshairValue();
    }

    /**
     * Range zoom affects only the first subplot's range axis; the other subplots keep their
     * ranges.
     */
    @Override
    public void zoomRangeAxes(double factor, PlotRenderingInfo state, Point2D source, boolean useAnchor) {
        ((XYPlot) getSubplots().get(0)).zoomRangeAxes(factor, state, source, useAnchor);
    }

    @Override
    public void zoomRangeAxes(double lowerPercent, double upperPercent, PlotRenderingInfo state, Point2D source) {
        ((XYPlot) getSubplots().get(0)).zoomRangeAxes(lowerPercent, upperPercent, state, source);
    }

    @Override
    public void setDomainCrosshairLockedOnData(boolean flag) {
        // With no subplots this and the other forwarding setters do nothing.
        List<XYPlot> subPlots = getSubplots();
        for (XYPlot plot : subPlots) {
            plot.setDomainCrosshairLockedOnData(flag);
        }
    }

    @Override
    public void addDomainMarker(Marker marker) {
        List<XYPlot> subPlots = getSubplots();
        for (XYPlot plot : subPlots) {
            plot.addDomainMarker(marker);
        }
    }

    @Override
    public void addDomainMarker(Marker marker, Layer layer) {
        List<XYPlot> subPlots = getSubplots();
        for (XYPlot plot : subPlots) {
            plot.addDomainMarker(marker, layer);
        }
    }

    @Override
    public boolean removeDomainMarker(Marker marker, Layer layer) {
        List<XYPlot> subPlots = getSubplots();
        for (XYPlot plot : subPlots) {
            plot.removeDomainMarker(marker, layer);
        }
        return false;
    }

    @Override
    public void clearDomainMarkers() {
        List<XYPlot> subPlots = getSubplots();
        for (XYPlot plot : subPlots) {
            plot.clearDomainMarkers();
        }
    }

    @Override
    public void setDomainCrosshairValue(double value) {
        List<XYPlot> subPlots = getSubplots();
        for (XYPlot plot : subPlots) {
            plot.setDomainCrosshairValue(value);
        }
    }

    @Override
    public void setDomainCrosshairValue(double value, boolean notify) {
        List<XYPlot> subPlots = getSubplots();
        for (XYPlot plot : subPlots) {
            plot.setDomainCrosshairValue(value, notify);
        }
    }

    @Override
    public void setDomainCrosshairVisible(boolean flag) {
        List<XYPlot> subPlots = getSubplots();
        for (XYPlot plot : subPlots) {
            plot.setDomainCrosshairVisible(flag);
        }
    }

    @Override
    public void setBackgroundPaint(Paint paint) {
        List<XYPlot> subPlots = getSubplots();
        for (XYPlot plot : subPlots) {
            plot.setBackgroundPaint(paint);
        }
    }

}
