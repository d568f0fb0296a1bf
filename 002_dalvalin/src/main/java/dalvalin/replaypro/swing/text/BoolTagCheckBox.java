/*
 * Checkbox that paints as enabled or disabled according to clickable, captured once at
 * construction, while its real enabled state still decides whether it takes input.
 */
package dalvalin.replaypro.swing.text;

import java.awt.Graphics;

import javax.swing.JCheckBox;
import javax.swing.JToggleButton;

public class BoolTagCheckBox extends JCheckBox
{

	private boolean clickable;

	public BoolTagCheckBox()
	{
		this("");
	}

	public BoolTagCheckBox(String text)
	{
		super(text);
		setModel(new MyButtonModel());
		clickable = isEnabled();
	}

	@Override
	public void paint(Graphics g)
	{
		boolean b = getModel().isEnabled();
		((MyButtonModel) getModel()).setEnabledNoFire(clickable);
		super.paint(g);
		((MyButtonModel) getModel()).setEnabledNoFire(b);
	}

	private class MyButtonModel extends JToggleButton.ToggleButtonModel
	{

		/**
		 * Flips the ENABLED bit directly rather than calling setEnabled, so the swap inside paint
		 * fires no change event and no further repaint.
		 */
		public void setEnabledNoFire(boolean b)
		{
			if (b)
			{
				stateMask |= ENABLED;
			}
			else
			{
				stateMask &= ~ENABLED;
			}
		}
	}
}
