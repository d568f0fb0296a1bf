package dalvalin.replaypro;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;

import dalvalin.swing.ClearPanel;
import dalvalin.swing.LeftAllignedButton;

/**
 * Vertical column of action buttons, with the quit button held at the bottom.
 */
class ButtonActionsPanel extends ClearPanel {
	/**
	 * Creates a new instance.
	 * 
	 * @param actions The array of action objects for which buttons will be
	 *                created. The order in which the actions are provided will
	 *                control the order of the buttons.
	 */
	public ButtonActionsPanel(Action[] actions) {
		/* instantiate the buttons for each of the actions */
		JButton add = new LeftAllignedButton(actions[0]);
		// The array needs at least five entries: add, edit, remove, home, quit. Fewer throws
		// ArrayIndexOutOfBoundsException.
		JButton edit = new LeftAllignedButton(actions[1]);
		JButton remove = new LeftAllignedButton(actions[2]);
		JButton home = new LeftAllignedButton(actions[3]);
		// A plain JButton, so its left alignment is set by hand.
		JButton quit = new JButton(actions[4]);
		quit.setHorizontalAlignment(JButton.LEFT);

		/* layout the components in a grid */
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		// Every button stretches to the column width, so all share one width.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weighty = 0.0f;
		c.insets = new Insets(5, 5, 5, 5);

		add(add, c);
		c.gridy++;
		add(edit, c);
		c.gridy++;
		add(remove, c);
		c.gridy++;
		add(home, c);

		/*
		 * Here, the glue is given all the extra vertical space so that the
		 * quit button is pushed to the bottom.
		 */
		c.gridy++;
		c.weighty = 1.0f;
		add(Box.createVerticalGlue(), c);

		c.gridy++;
		// Reset so the quit button takes no extra height and stays its natural size.
		c.weighty = 0.0f;
		add(quit, c);
	}
}
