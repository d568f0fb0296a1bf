/*
 * Read-only, unfocusable field (through the inherited no-argument setup) that shows a CurrentProbe
 * as text: localized through the ResourceReader when one is given, otherwise its constant name.
 */
package dalvalin.replaypro.swing.text;

import javax.swing.SwingConstants;

import dalvalin.common.ResourceReader;
import dalvalin.profile.bean.CurrentProbe;

public class AnalysisClampTextField extends AnalysisTextField
{
	private final ResourceReader resReader;

	public AnalysisClampTextField()
	{
		this(null);
	}

	public AnalysisClampTextField(ResourceReader resReader_)
	{
		resReader = resReader_;
		//AnalysisTextField style defaults
		setHorizontalAlignment(SwingConstants.CENTER);
	}
	public void setValue(CurrentProbe probe)
	{
		if (resReader != null)
			setValue(probe.toI18NString(resReader));
		else
			setValue(probe.name());
	}
}
