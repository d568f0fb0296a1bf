/*
 * Dashed domain crosshair marker whose label shows its own labelValue, separate from its plotted
 * position. setValue, setLabelValue and advance each rebuild the label text, and advance also
 * shifts labelValue by ADVANCE_STEP in the same direction as the position.
 */
package dalvalin.replaypro.graph;

import java.awt.BasicStroke;
import java.awt.Stroke;

import dalvalin.common.Constants;

public class SecondaryCrosshairMarker extends DomainCrossHairMarker {

    // 2 pixels on, 2 off
    private static final Stroke SECOND_MARKER_STROKE = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10f, new float[] { 2f }, 0);

    /**
     * Shown in the label, formatted with Constants.MS_DECIMAL_FORMAT; set only through
     * setLabelValue or advance.
     */
    private double labelValue;

    public SecondaryCrosshairMarker(double value) {
        super(value);
        setStroke(SECOND_MARKER_STROKE);

    }

    @Override
    public void setValue(double value) {
        super.setValue(value);
        updateLabel();
    }

    public void setLabelValue(double lValue) {
        this.labelValue = lValue;
        updateLabel();
    }

    public double getLabelValue() {
        return labelValue;
    }

    @Override
    public void advance(boolean advance) {
        super.advance(advance);
        if (advance)
            labelValue += ADVANCE_STEP;
        else
            labelValue -= ADVANCE_STEP;
        updateLabel();
    }

    private void updateLabel() {
        setLabel(Constants.MS_DECIMAL_FORMAT.format(labelValue) + "  "); // trailing spaces pad the label's right edge
    }

}
