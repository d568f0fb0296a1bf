/*
 * JLabel whose every constructor applies right horizontal alignment, whether the label starts
 * empty, with text or with an icon.
 */
package dalvalin.replaypro.swing;

import javax.swing.Icon;
import javax.swing.JLabel;

public class RightAlignedLabel extends JLabel {

    public RightAlignedLabel() {
        configure();
    }

    public RightAlignedLabel(String text) {
        super(text);
        configure();
    }

    public RightAlignedLabel(Icon image) {
        super(image);
        configure();
    }

    private void configure() {
        setHorizontalAlignment(RIGHT);
    }
}
