/*
 * Shows an integer cell value zero-padded to at least four digits, replacing the text the default
 * label renderer set.
 */
package dalvalin.profile.bean.swing;

import java.awt.Component;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Formats the input value to 4 Chars long Integer values
 * Ie: 1 -> 0001, 45 -> 0045;
 */
public class RecordNumberRenderer extends DefaultTableCellRenderer {

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        JLabel cell = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Larger values print in full, so 12345 stays 12345. A negative value such as -5 gives
        // -005, because the sign counts toward the width.
        cell.setText(String.format(Locale.UK, "%04d", value));
        return cell;
    }

}
