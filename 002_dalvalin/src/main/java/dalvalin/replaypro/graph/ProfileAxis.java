/*
 * Number axis shared by the profile plots: integer tick units, auto-range on, no tick marks and a
 * label font from the graph.axis.font resource; the one-argument constructor gives an empty label.
 */
package dalvalin.replaypro.graph;

import dalvalin.common.ResourceReader;

import org.jfree.chart.axis.NumberAxis;

public class ProfileAxis extends NumberAxis {

    public ProfileAxis(ResourceReader resReader) {
        this(resReader, "");
    }

    public ProfileAxis(ResourceReader resReader, String label) {
        super(label);
        setLabelFont(resReader.getFont("graph.axis.font"));
        setStandardTickUnits(createIntegerTickUnits());
        setAutoRange(true);
        setTickMarksVisible(false);
        setLowerMargin(0d);
        // Auto-range adds no space below the data and 30% of the data range above it.
        setUpperMargin(0.3d);
    }

}
