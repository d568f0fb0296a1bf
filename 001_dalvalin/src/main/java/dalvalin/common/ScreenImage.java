package dalvalin.common;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * Images of Swing components, also of components that were never shown.
 */
public final class ScreenImage {

  private ScreenImage() {
  }

  /**
   * Lays the component out at its preferred size and paints it into an image; a component that
   * is not opaque is painted over its background colour.
   */
  public static BufferedImage createImage(final JComponent component) {
    final Dimension size = component.getPreferredSize();
    // A component that was never shown has size zero, so it gets its preferred size before it is
    // painted.
    component.setSize(size);
    layoutComponent(component);

    // BufferedImage rejects a width or height of zero, so an empty component gives a 1x1 image.
    final BufferedImage image = new BufferedImage(Math.max(size.width, 1), Math.max(size.height, 1),
        BufferedImage.TYPE_INT_RGB);
    final Graphics2D g = image.createGraphics();
    g.setColor(component.getBackground());
    g.fillRect(0, 0, image.getWidth(), image.getHeight());
    component.printAll(g);
    g.dispose();
    return image;
  }

  private static void layoutComponent(final Component component) {
    // The hierarchy is walked under the tree lock so it cannot change during layout.
    synchronized (component.getTreeLock()) {
      // The parent lays out first, so its children have their sizes before their own layout.
      component.doLayout();
      if (component instanceof Container) {
        for (Component child : ((Container) component).getComponents()) {
          layoutComponent(child);
        }
      }
    }
  }
}
