/*
 * Base for compact analysis fields: every constructor runs configure, which ties focus to
 * editability, fixes the size and shrinks the font, so subclasses mostly add a formatter and
 * alignment.
 */
package dalvalin.replaypro.swing.text;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JFormattedTextField;
import javax.swing.SwingConstants;

public class AnalysisTextField extends JFormattedTextField
{
	private static final Dimension preferredDimension = new Dimension(65, 15);

	public AnalysisTextField()
	{
		configure(false);
	}

	public AnalysisTextField(boolean editable)
	{
		configure(editable);
	}

	public AnalysisTextField(AbstractFormatter formatter, boolean editable)
	{
		super(formatter);
		configure(editable);
	}

	public AnalysisTextField(AbstractFormatter formatter)
	{
		super(formatter);
		configure(false);
	}

	private void configure(boolean editableState)
	{
		setEditable(editableState);
		setFocusable(editableState);//not focusable when editable is false.

		// Size comes from the overridable getPreferredDimension, which runs during construction,
		// before any subclass fields are set.
		setPreferredSize(getPreferredDimension());
		setMinimumSize(getPreferredDimension());
		Font font = getFont();
		setFont(font.deriveFont(11f));
		setHorizontalAlignment(SwingConstants.CENTER);

	}

	protected Dimension getPreferredDimension()
	{
		return preferredDimension;
	}
}
