package dalvalin.replaypro.graph;

import dalvalin.common.ResourceReader;

/**
 * Axis labelled from the time-axis resource string, leaving ten percent upper margin.
 */
public class TimeAxis extends ProfileAxis {

    public TimeAxis(ResourceReader resReader) {
        super(resReader, resReader.getString("graph.time-axis.label"));
        setUpperMargin(0.1);
    }

}
