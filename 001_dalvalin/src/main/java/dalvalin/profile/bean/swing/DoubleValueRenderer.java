/*
 * Formats a number in a table cell with a fixed count of decimal places. The pattern is built once
 * in the constructor and applied to each cell on top of the default label rendering.
 */
package dalvalin.profile.bean.swing;

import java.awt.Component;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Specifies the format pattern for double,float values
 */
public class DoubleValueRenderer extends DefaultTableCellRenderer {
    private final String mFormat;

    public DoubleValueRenderer(int decimalPlaces) {
        // For 2 the pattern is "%.2f", so 3.14159 shows as 3.14.
        mFormat = "%." + decimalPlaces + "f";
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        JLabel cell = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Locale.UK gives a dot as the decimal separator. A value that is not floating point, such
        // as an Integer, makes String.format throw.
        cell.setText(String.format(Locale.UK, mFormat, value));
        return cell;
    }


}
