/*
 * Field showing an EventType, localized when its own ResourceReader is set, else by constant name;
 * the parent is built with a null reader, so the inherited TestOperation overload shows names.
 */
package dalvalin.replaypro.swing.text;

import javax.swing.SwingConstants;

import dalvalin.common.ResourceReader;
import dalvalin.profile.bean.EventType;

public class AnalysisTypeTextField extends AnalysisTestTextfield
{
	private final ResourceReader resReader;

	public AnalysisTypeTextField()
	{
		this(null);
	}

	public AnalysisTypeTextField(ResourceReader resReader_)
	{
		resReader = resReader_;
		//AnalysisTextField style defaults
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	public void setValue(EventType event)
	{
		if (resReader != null)
			setValue(event.toI18NString(resReader));
		else
			setValue(event.name());
	}
}
