package dalvalin.replaypro.swing.text;

import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.SwingConstants;

import dalvalin.common.Constants;

public class AnalysisCurrentField extends AnalysisTextField
{
	public AnalysisCurrentField()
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
			// A negative value is shown as "n/a", so parsing it back yields -1 to keep the round
			// trip consistent; that -1 is an Integer, not a Double.
			if ("n/a".equals(text))
				return -1;
			String[] values = text.split(" ");
			// Only the first space-separated token is parsed, so a trailing unit such as " A" is
			// dropped; e.g. "12.5 A" gives 12.5. Text that is no number is a parse error.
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
			if (value instanceof Double)
			{
				double val = (Double) value;
				// Any negative Double means "no reading" here, matching the -1 returned by
				// stringToValue.
				if (val < 0)
					return "n/a";
				return Constants.CURRENT_DECIMAL_FORMAT.format(value);
			}
			else
			{
				return "n/a";
			}
		}
	}
}
