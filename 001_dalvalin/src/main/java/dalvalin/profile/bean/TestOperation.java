/*
 * Lists the test operations; each has a short label, an upper-case name and a numeric code, and
 * static methods map codes and a compact digit form back to constants. Any value OperationForCode
 * or OperationForDigit does not know falls back to UNKNOWN, and for every constant getDigit gives
 * the digit that OperationForDigit turns back into it. Two factory methods build Swing list and
 * table renderers that show each value through a ResourceReader lookup keyed by the constant name.
 */
package dalvalin.profile.bean;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import dalvalin.common.ResourceReader;

public enum TestOperation {

	UNKNOWN("?", "UNKOWN", 0x00),
	TRIP_FREE_OPERATION("Tf", "TRIP FREE", 0x01),
	CLOSE_OPERATION("C", "CLOSE", 0x10),
	TRIP_OPERATION("T", "TRIP", 0x11),
	RELAY("R", "RELAY", 0xAA);

	private String text;
	/**
	 * Returned by getName. It differs from Enum.name(): for TRIP_OPERATION this holds "TRIP".
	 */
	private String name;
	private int code;

	TestOperation(String text, String name, int code) {

		this.text = text;
		this.code = code;
		this.name = name;
	}

	public String getShortName() {

		return text;
	}

	public String getName() {

		return name;
	}

	public int getCode() {

		return code;
	}

	/**
	 * Maps code 0x01 to 1, 0x10 to 2 and 0x11 to 3; RELAY keeps 0xAA and UNKNOWN's 0x00 becomes 0.
	 */
	public int getDigit() {

		switch (this.code) {
			case 0x01:
				return 1;
			case 0x10:
				return 2;
			case 0x11:
				return 3;
			case 0xAA:
				return 0xAA;
			default:
				return 0;
		}
	}

	public static TestOperation OperationForCode(int code) {

		switch (code) {
			case 0x01:
				return TRIP_FREE_OPERATION;
			case 0x10:
				return CLOSE_OPERATION;
			case 0x11:
				return TRIP_OPERATION;
			case 0xAA:
				return RELAY;
			default:
				return UNKNOWN;
		}
	}

	public static TestOperation OperationForDigit(int digit) {

		switch (digit) {
			case 1:
				return TRIP_FREE_OPERATION;
			case 2:
				return CLOSE_OPERATION;
			case 3:
				return TRIP_OPERATION;
			case 0xAA:
				return RELAY;
			default:
				return UNKNOWN;
		}
	}

	/**
	 * Uses Enum.name(), not the name field, so the key is, for example,
	 * generic.operation.TRIP_OPERATION.
	 */
	public String toI18NString(ResourceReader reader) {

		return reader.getString("generic.operation." + name());
	}

	/**
	 * The default renderer sets colours and borders first, and then only the text is replaced.
	 * Each value must be a non-null TestOperation, or the cast or the call throws.
	 */
	public static ListCellRenderer CreateCellRenderer(final ResourceReader resource) {

		return new DefaultListCellRenderer() {

			@Override
			public Component getListCellRendererComponent(@SuppressWarnings("rawtypes") JList list, Object value,
					int index, boolean isSelected, boolean cellHasFocus) {

				JLabel listCellRendererComponent = (JLabel) super.getListCellRendererComponent(list, value, index,
						isSelected, cellHasFocus);

				listCellRendererComponent.setText(((TestOperation) value).toI18NString(resource));
				return listCellRendererComponent;
			}
		};
	}

	/**
	 * Replaces the text of table cells the same way, and every cell value must likewise be a
	 * non-null TestOperation.
	 */
	@SuppressWarnings("serial")
	public static TableCellRenderer CreateTableCellRenderer(final ResourceReader resReader) {

		return new DefaultTableCellRenderer() {

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {

				JLabel tableCellRendererComponent = (JLabel) super.getTableCellRendererComponent(table, value,
						isSelected, hasFocus, row, column);
				tableCellRendererComponent.setText(((TestOperation) value).toI18NString(resReader));
				return tableCellRendererComponent;
			}

		};
	}

}
