/*
 * Read-only, unfocusable field that shows a TestOperation as text: its localized string when a
 * ResourceReader was passed in, otherwise its constant name; the no-argument constructor passes
 * null.
 */
package dalvalin.replaypro.swing.text;

import javax.swing.SwingConstants;

import dalvalin.common.ResourceReader;
import dalvalin.profile.bean.TestOperation;

public class AnalysisTestTextfield extends AnalysisTextField
{
	private final ResourceReader resource;

	public AnalysisTestTextfield(ResourceReader res)
	{
		resource = res;
		//AnalysisTextField style defaults
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	public AnalysisTestTextfield()
	{
		this(null);
	}

	public void setValue(TestOperation test)
	{
		if (resource != null)
			setValue(test.toI18NString(resource));
		else
			setValue(test.name());
	}
}
