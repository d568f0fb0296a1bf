/*
 * Builds an XY plot whose range axis, fixed to 0 to 200 by MainContactLinesYAxis, is split into
 * three equal horizontal bands, one per main contact. Each band is drawn as a translucent light
 * grey interval marker with a bold label at its right edge. The band bounds are computed once in
 * the constructor and returned by getBandRanges; items are drawn by a MainContactTimeRenderer at
 * renderer index 0.
 */
package dalvalin.replaypro.graph;

import java.awt.Color;
import java.awt.Font;

import dalvalin.common.ResourceReader;
import dalvalin.common.utils.ApplicationFont;

import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.Range;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.TextAnchor;

public class MainContactLinesPlot extends XYPlot {

    private static final double SPACE = 0.05;

    /**
     * Filled in reverse order, so index 0 holds the top band (first contact) and index 2 the
     * bottom band (third contact).
     */
    private Range[] bandRanges = new Range[3];

    public MainContactLinesPlot(ResourceReader resReader) {
        super();

        IntervalMarker mconCInterval, mconBInterval, mconAInterval;

        setRangeAxis(new MainContactLinesYAxis(resReader));
        setRangeGridlinesVisible(false);
        // The false argument sets the renderer without firing a plot change event.
        setRenderer(0, new MainContactTimeRenderer(), false);

        Range range = getRangeAxis().getRange();
        double length = range.getLength();
        double space = SPACE * length;
        // Four gaps surround three bands. With the 0 to 200 range: length 200, space 10, width
        // (200 - 40) / 3 = 53.33, giving the third band 10 to 63.33, the second 73.33 to 126.67
        // and the first 136.67 to 190.
        double width = (length - (4 * space)) / 3;
        double start = range.getLowerBound() + space;
        double end = start + width;
        bandRanges[2] = new Range(start, end);
        mconCInterval = new MainContactIntervalMarker(start, end);
        mconCInterval
                .setLabel(resReader.getString("graph.maincontact-third"));
        start = end + space;
        end = start + width;
        bandRanges[1] = new Range(start, end);
        mconBInterval = new MainContactIntervalMarker(start, end);
        mconBInterval
                .setLabel(resReader.getString("graph.maincontact-second"));
        start = end + space;
        end = start + width;
        bandRanges[0] = new Range(start, end);
        mconAInterval = new MainContactIntervalMarker(start, end);
        mconAInterval
                .setLabel(resReader.getString("graph.maincontact-first"));

        addRangeMarker(mconCInterval);
        addRangeMarker(mconBInterval);
        addRangeMarker(mconAInterval);
    }

    /**
     * Returns the internal array itself, so a caller's change to an element is seen by every other
     * caller.
     */
    public Range[] getBandRanges() {
        return bandRanges;
    }

    private static class MainContactIntervalMarker extends IntervalMarker {

        private static Font FONT;

        static {
            FONT = ApplicationFont.SansSerif_BOLD_9;
        }

        private MainContactIntervalMarker(double start, double end) {
            super(start, end);
            // An alpha of 0.2 keeps the grey bands faint behind the plotted items.
            setAlpha(0.2f);
            setPaint(Color.LIGHT_GRAY);
            setLabelPaint(Color.BLACK);
            setLabelAnchor(RectangleAnchor.RIGHT);
            setLabelTextAnchor(TextAnchor.BASELINE_RIGHT);
            setLabelFont(FONT);
        }

    }

}
