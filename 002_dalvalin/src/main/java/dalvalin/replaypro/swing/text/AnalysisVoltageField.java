package dalvalin.replaypro.swing.text;

import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.SwingConstants;

import dalvalin.common.Constants;

public class AnalysisVoltageField extends AnalysisTextField
{
	public AnalysisVoltageField()
	{
		super(new Formatter());

		//AnalysisTextField style defaults
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	private static class Formatter extends JFormattedTextField.AbstractFormatter
	{

		@Override
		public Object stringToValue(String text) throws ParseException
		{
			text = text.trim();
			String[] values = text.split(" ");
			// No "n/a" handling: every value is treated as a number, and a trailing unit after a
			// space is ignored; text that is no number is a parse error, so the field reverts.
			try
			{
				return Double.parseDouble(values[0]);
			}
			catch (NumberFormatException e)
			{
				throw new ParseException(text, 0);
			}
		}

		@Override
		public String valueToString(Object value) throws ParseException
		{
			if (value == null)
				return "";
			return Constants.VOLTAGE_DECIMAL_FORMAT.format(value);
		}
	}
}
