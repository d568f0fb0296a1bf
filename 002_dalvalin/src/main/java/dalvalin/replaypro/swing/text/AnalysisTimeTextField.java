/*
 * Time field whose Formatter turns text into a Double and back, showing values below a threshold
 * as "n.a."; the threshold defaults to 0 and editing defaults to off.
 */
package dalvalin.replaypro.swing.text;

import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.SwingConstants;

import dalvalin.common.Constants;

public class AnalysisTimeTextField extends AnalysisTextField
{
	public AnalysisTimeTextField()
	{
		this(false, 0);
	}

	public AnalysisTimeTextField(double NA_threshold)
	{
		this(false, NA_threshold);
	}

	public AnalysisTimeTextField(boolean editable)
	{
		this(editable, 0);

	}

	public AnalysisTimeTextField(boolean editable, double NA_threshold)
	{
		super(new Formatter(NA_threshold), editable);
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	public Double getDoubleValue()
	{
		return (Double) getValue();
	}

	private static class Formatter extends JFormattedTextField.AbstractFormatter
	{

		private double NAthreshold;

		public Formatter(double NAthreshold_)
		{
			NAthreshold = NAthreshold_;
		}

		@Override
		public Object stringToValue(String text) throws ParseException
		{
			text = text.trim();
			if ("n.a.".equals(text))
				return -1.0d;
			String[] values = text.split(" ");
			try
			{
				return Double.parseDouble(values[0]);
			}
			catch (NumberFormatException e)
			{
				// Unreadable text becomes 0.0 instead of a parse error, so the edit is accepted;
				// empty text ends here too, since "".split gives one empty token.
				return 0.0d;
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
				// With threshold 0, the -1.0 from "n.a." prints back as "n.a."; with threshold -5
				// it would print as a number.
				if (val < NAthreshold)
					return "n.a.";
				return Constants.MS_DECIMAL_FORMAT.format(value);
			}
			else
			{
				return value.toString();
			}
		}
	}
}
