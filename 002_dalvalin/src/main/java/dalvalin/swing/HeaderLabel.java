/*
 * Opaque label with white text that paints a vertical gradient behind its text. setBackground only
 * stores the top colour and repaints. paintComponent fills the gradient from that colour down to a
 * darker shade of the default label colour, then lets JLabel draw the text over it.
 */
package dalvalin.swing;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.UIManager;

public class HeaderLabel extends JLabel {

  private static final Color DEFAULT_LABEL_BACKGROUND = UIManager.getColor("Label.disabledForeground");
  private static final Color TEXT_COLOR = Color.WHITE;
  
  private Color background = DEFAULT_LABEL_BACKGROUND;

  public HeaderLabel() {
    super();
    setOpaque(true);
    setForeground(TEXT_COLOR);
    setBorder(BorderFactory.createEmptyBorder(6, 10, 6, 10));
  }

  @Override
  protected void paintComponent(Graphics g) {
    if (isOpaque()) {
      Graphics2D g2d = (Graphics2D) g;

      Color bottomColor = DEFAULT_LABEL_BACKGROUND.darker();

      GradientPaint gradient = new GradientPaint(0f, 0f, background, 0f, getHeight(), bottomColor);
      g2d.setPaint(gradient);

      g.fillRect(0, 0, getWidth(), getHeight());

      // let the label paint its text over the gradient without filling the background again
      setOpaque(false);
      super.paintComponent(g);
      // Opacity is restored so the next paint still takes the gradient branch, which depends on
      // isOpaque.
      setOpaque(true);
    } else {
      super.paintComponent(g);
    }
  }
  
  @Override
  public void setBackground(Color color) {
    this.background = color;
    repaint();
  }
}
