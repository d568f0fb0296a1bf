/*
 * Renderer for voltage series with a fixed two-unit-wide solid base stroke.
 */
package dalvalin.replaypro.graph;

import java.awt.BasicStroke;
import java.awt.Stroke;

public class VoltageLineRenderer extends ProfileRenderer {
    
	private static final Stroke STROKE = new BasicStroke(2.f);
	
	public VoltageLineRenderer() {
		super(true, false);
		this.setBaseStroke(STROKE);
	}

}
