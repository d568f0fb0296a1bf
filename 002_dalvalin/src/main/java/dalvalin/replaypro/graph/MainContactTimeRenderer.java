package dalvalin.replaypro.graph;

import java.awt.BasicStroke;
import java.awt.Stroke;

public class MainContactTimeRenderer extends ProfileRenderer {

	/**
	 * A 4-pixel stroke with square ends, so each contact time shows as a bar inside its band.
	 */
	private static final Stroke STROKE = new BasicStroke(4f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);

	public MainContactTimeRenderer() {
		super(true, false);
		// false sends no change event; the renderer is on no plot yet.
		setBaseStroke(STROKE, false);
	}

}
