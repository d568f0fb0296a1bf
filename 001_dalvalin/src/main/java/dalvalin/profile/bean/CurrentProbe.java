package dalvalin.profile.bean;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import dalvalin.common.ResourceReader;

/**
 * The current probe (clamp) a record was taken with. The database stores the ordinal, so new
 * constants go at the end. The code is the CGun value of record files and the probe bits (0 and
 * 1) of the header's third flag byte; an unknown code maps to UNKNOWN.
 */
public enum CurrentProbe {

	/**
	 * Codes must fit the two probe bits; a code above 3 would be cut by the mask in flags3 and
	 * CurrentProbeForFlags3.
	 */
	UNKNOWN(0x00),
	PR200_200A(0x01),
	PR200_20A(0x02);

	/**
	 * Bits 0 and 1 of the third flag byte.
	 */
	private static final int FLAGS3_PROBE_MASK = 0x03;

	private int code;

	CurrentProbe(int code) {

		this.code = code;
	}

	public int getCode() {

		return code;
	}

	/**
	 * The third flag byte with this probe's bits set, the inverse of CurrentProbeForFlags3.
	 */
	public int flags3() {

		// UNKNOWN gives 0, which CurrentProbeForFlags3 reads back as UNKNOWN.
		return code & FLAGS3_PROBE_MASK;
	}

	public static CurrentProbe ProbeForCode(int code) {

		for (CurrentProbe probe : values()) {
			if (probe.code == code) {
				return probe;
			}
		}
		// A code without a constant, for example 3, gives UNKNOWN rather than null.
		return UNKNOWN;
	}

	/**
	 * Only bits 0 and 1 select the probe; for example 0b00000010 gives PR200_20A.
	 */
	public static CurrentProbe CurrentProbeForFlags3(int flags3) {

		// Bits 2 to 7 are ignored, so 0b00000110 also gives PR200_20A.
		return ProbeForCode(flags3 & FLAGS3_PROBE_MASK);
	}

	/**
	 * The resource key is "Probe." followed by the constant name, for example Probe.PR200_20A.
	 */
	public String toI18NString(ResourceReader reader) {

		return reader.getString("Probe." + name());
	}

	/**
	 * The list must hold only non-null CurrentProbe items.
	 */
	public static ListCellRenderer CreateCellRenderer(final ResourceReader resource) {

		return new DefaultListCellRenderer() {

			@Override
			public Component getListCellRendererComponent(@SuppressWarnings("rawtypes") JList list, Object value,
					int index, boolean isSelected, boolean cellHasFocus) {

				JLabel listCellRendererComponent = (JLabel) super.getListCellRendererComponent(list, value, index,
						isSelected, cellHasFocus);

				listCellRendererComponent.setText(((CurrentProbe) value).toI18NString(resource));
				return listCellRendererComponent;
			}
		};
	}
}
