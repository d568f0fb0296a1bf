/*
 * Domain marker for the first cursor, drawn with a stroke of width 1, whose label is reset on each
 * setValue to the value formatted by MS_DECIMAL_FORMAT followed by two spaces.
 */
package dalvalin.replaypro.graph;

import java.awt.BasicStroke;
import java.awt.Stroke;

import dalvalin.common.Constants;

public class PrimaryCrosshairMarker extends DomainCrossHairMarker {

    private static final Stroke FIRST_MARKER_STROKE = new BasicStroke(1f);

    protected PrimaryCrosshairMarker(double value) {
        super(value);
        setStroke(FIRST_MARKER_STROKE);
    }

    @Override
    public void setValue(double value) {
        super.setValue(value);
        setLabel(Constants.MS_DECIMAL_FORMAT.format(value) + "  ");
    }

}
