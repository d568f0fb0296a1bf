/*
 * Panel made transparent in every constructor, so whatever lies behind it shows through its
 * unpainted areas.
 */
package dalvalin.swing;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public class ClearPanel extends JPanel
{
    public ClearPanel() {
        super();
        setOpaque(false);
    }

    public ClearPanel(LayoutManager layout) {
        super(layout);
        setOpaque(false);
    }

    public ClearPanel(boolean isDoubleBuffered) {
        super(isDoubleBuffered);
        setOpaque(false);
    }
}
