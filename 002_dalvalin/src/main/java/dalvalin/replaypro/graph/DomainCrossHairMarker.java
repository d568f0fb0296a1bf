/*
 * Black value marker with its label anchored at the top right; advance moves it forwards or
 * backwards by a fixed 0.1 in axis units.
 */
package dalvalin.replaypro.graph;

import java.awt.Color;

import org.jfree.chart.plot.ValueMarker;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.TextAnchor;

public abstract class DomainCrossHairMarker extends ValueMarker {

	protected static final double ADVANCE_STEP = 0.1;

	protected DomainCrossHairMarker(double value) {
		super(value);
		setPaint(Color.BLACK);
		setLabelAnchor(RectangleAnchor.TOP_RIGHT);
		setLabelTextAnchor(TextAnchor.TOP_LEFT);
	}
	
	public void advance(boolean advance) {
		double value = getValue();
		if (advance) {
			value = value + ADVANCE_STEP;
		} else {
			value = value - ADVANCE_STEP;
		}
		// In JFreeChart, setValue notifies the marker's listeners, so the chart redraws at the new
		// position.
		setValue(value);
	}

}
