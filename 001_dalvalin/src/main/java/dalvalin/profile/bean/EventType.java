package dalvalin.profile.bean;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import dalvalin.common.ResourceReader;

/**
 * The kind of event a record was taken in. The database stores the ordinal, so new constants go
 * at the end. The code is the byte of record headers and record files (Edat/Event); an unknown
 * code maps to NONE.
 */
public enum EventType {

	/**
	 * -1 is the byte 0xFF; typeForCode falls back to it for any code it does not know.
	 */
	NONE((byte) -1),
	ONLINE_1PHASE_TEST((byte) 0x00),
	ONLINE_3PHASE_TEST((byte) 0x01),
	OFFLINE_1PHASE_TEST((byte) 0x02),
	OFFLINE_3PHASE_TEST((byte) 0x03);

	/**
	 * A byte, so typeForCode compares on 8 bits only.
	 */
	private byte code;

	EventType(byte code) {

		this.code = code;
	}

	public byte getCode() {

		return code;
	}

	/**
	 * Only the low 8 bits of the code count, so 255 (NONE written as an unsigned byte) and -1 both
	 * give NONE. Any unlisted code gives NONE.
	 */
	public static EventType typeForCode(int code) {

		for (EventType type : values()) {
			// The cast drops the higher bits, so 0x101 also matches ONLINE_3PHASE_TEST.
			if (type.code == (byte) code) {
				return type;
			}
		}
		return NONE;
	}

	/**
	 * The resource key is "EventType." followed by the constant name, for example
	 * EventType.ONLINE_1PHASE_TEST.
	 */
	public String toI18NString(ResourceReader reader) {

		return reader.getString("EventType." + name());
	}

	/**
	 * The list must hold only non-null EventType items.
	 */
	public static ListCellRenderer CreateCellRenderer(final ResourceReader resource) {

		return new DefaultListCellRenderer() {

			@Override
			public Component getListCellRendererComponent(@SuppressWarnings("rawtypes") JList list, Object value,
					int index, boolean isSelected, boolean cellHasFocus) {

				JLabel listCellRendererComponent = (JLabel) super.getListCellRendererComponent(list, value, index,
						isSelected, cellHasFocus);

				listCellRendererComponent.setText(((EventType) value).toI18NString(resource));
				return listCellRendererComponent;
			}
		};
	}
}
