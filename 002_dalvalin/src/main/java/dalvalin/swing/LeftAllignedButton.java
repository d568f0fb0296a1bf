/*
 * Button that mirrors each JButton constructor shown and then places its icon and text at the left
 * edge instead of centring them.
 */
package dalvalin.swing;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

public class LeftAllignedButton extends JButton
{
    public LeftAllignedButton() {
        super();
        // Applied after the superclass constructor, so it replaces the centred default.
        setHorizontalAlignment(SwingConstants.LEFT);
    }

    public LeftAllignedButton(Action a) {
        super(a);
        setHorizontalAlignment(SwingConstants.LEFT);
    }

    public LeftAllignedButton(Icon icon) {
        super(icon);
        setHorizontalAlignment(SwingConstants.LEFT);
    }

    public LeftAllignedButton(String text, Icon icon) {
        super(text, icon);
        setHorizontalAlignment(SwingConstants.LEFT);
    }

    public LeftAllignedButton(String text) {
        super(text);
        setHorizontalAlignment(SwingConstants.LEFT);
    }
}
