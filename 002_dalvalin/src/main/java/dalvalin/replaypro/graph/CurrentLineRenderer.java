/*
 * Renderer for current curves whose base stroke is a solid line three units wide.
 */
package dalvalin.replaypro.graph;

import java.awt.BasicStroke;
import java.awt.Stroke;

public class CurrentLineRenderer extends ProfileRenderer {

	private static final Stroke STROKE = new BasicStroke(3f);
	
	public CurrentLineRenderer() {
		super(true, false);
		setBaseStroke(STROKE, false);
	}
	
}
