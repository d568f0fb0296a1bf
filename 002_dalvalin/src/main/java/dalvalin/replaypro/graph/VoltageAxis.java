package dalvalin.replaypro.graph;

import dalvalin.common.ResourceReader;

@SuppressWarnings("serial")
public class VoltageAxis extends ProfileAxis {

	/**
	 * Creates the voltage axis with its localized label and a 10% upper margin.
	 */
	public VoltageAxis(ResourceReader resReader) {
		super(resReader, resReader.getString("graph.voltage-axis.label"));
		setUpperMargin(0.10);
	}

}
