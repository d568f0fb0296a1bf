/*
 * Current axis with a label read from resources, standard tick units and an auto range never
 * narrower than 0.8.
 */
package dalvalin.replaypro.graph;

import dalvalin.common.ResourceReader;

public class CurrentAxis extends ProfileAxis {

	public CurrentAxis(final ResourceReader resReader) {
		super(resReader, resReader.getString("graph.current-axis.label"));
		this.setStandardTickUnits(createStandardTickUnits());
		this.setAutoRangeMinimumSize(0.8);
	}
	
}
