/*
 * Field that shows a Date through Constants.FULL_DATETIME_FORMAT and parses typed text with the
 * same format; null shows as empty and other values via toString.
 */
package dalvalin.replaypro.swing.text;

import java.awt.Dimension;
import java.text.ParseException;
import java.util.Date;

import javax.swing.JFormattedTextField;
import javax.swing.SwingConstants;

import dalvalin.common.Constants;

public class AnalysisTimestampValueField extends AnalysisTextField
{
	private static final Dimension preferredDimension = new Dimension(65, 18);

	public AnalysisTimestampValueField()
	{
		super(new Formatter());

		//AnalysisTextField style defaults
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	/**
	 * Being static, this does not override getPreferredDimension, so the field itself keeps the
	 * base 65x15 size; this 65x18 value only serves callers that ask for it.
	 */
	public static Dimension getPreferreddimension()
	{
		return preferredDimension;
	}

	private static class Formatter extends JFormattedTextField.AbstractFormatter
	{
		@Override
		public Object stringToValue(String text) throws ParseException
		{
			return Constants.FULL_DATETIME_FORMAT.parse(text);
		}

		@Override
		public String valueToString(Object value) throws ParseException
		{
			if (value == null)
				return "";
			if (value instanceof Date)
			{
				return Constants.FULL_DATETIME_FORMAT.format(value);
			}
			else
			{
				return value.toString();
			}
		}
	}
}
