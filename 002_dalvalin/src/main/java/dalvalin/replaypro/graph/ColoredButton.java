package dalvalin.replaypro.graph;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JButton;

import dalvalin.common.Constants;

/**
 * A fixed-size button that paints its own 12x12 coloured square with white text over the normal
 * look.
 */
public class ColoredButton extends JButton {

	private Color background;
	private Font textFont = new Font("default", Font.BOLD, 12);
	
	public ColoredButton() {
		super();
		setMargin(Constants.ZERO_INSETS);
		setPreferredSize(Constants.GRAPH_BUTTON_SIZE);
		setMinimumSize(Constants.GRAPH_BUTTON_SIZE);
		setMaximumSize(Constants.GRAPH_BUTTON_SIZE);
		setFocusPainted(false);
		// Keeps the look-and-feel background as the initial square colour, since setBackground is
		// overridden below.
		background = getBackground();
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		// draw background
		g.setColor(background);
		// Drawn after super.paintComponent so the square and label sit on top of the standard
		// button painting.
		g.fillRect(4, 4, 12, 12);
		// draw label
		g.setColor(Color.WHITE);
		g.setFont(textFont);
		g.drawString(this.getText(), 7, 15);
	}

	/**
	 * Sets the font to use for the text of this button
	 */
	public void setTextFont(Font font) {
		textFont = font;
	}

	/**
	 * Sets the background color of this button
	 * 
	 * @param background
	 *            the color
	 */
	@Override
	public void setBackground(Color background) {
		// Only stores the colour for the square; the component's own background is never changed.
		this.background = background;
	}
}
