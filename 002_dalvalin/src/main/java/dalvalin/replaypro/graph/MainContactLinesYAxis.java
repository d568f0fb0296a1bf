/*
 * Range axis for the main contact plot, fixed to 0 to 200 both as its range, with auto-range off
 * and no change event, and as its auto-range default, with tick labels hidden.
 */
package dalvalin.replaypro.graph;

import dalvalin.common.ResourceReader;

import org.jfree.data.Range;

public class MainContactLinesYAxis extends ProfileAxis {

    private static final Range DEFAULT_RANGE = new Range(0, 200);

    public MainContactLinesYAxis(ResourceReader resReader) {
        super(resReader, resReader.getString("graph.mcon-axis.label"));
        setRange(DEFAULT_RANGE, true, false);
        setDefaultAutoRange(DEFAULT_RANGE);
        setTickLabelsVisible(false);
    }

}
