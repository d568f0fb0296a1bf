package dalvalin.common;

import java.awt.Component;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Date cell renderer.
 *
 */
public class DateRenderer extends DefaultTableCellRenderer {

  /**
   * The field is named like the DateFormat type and shadows it inside this class; the instance is
   * shared across all renderers.
   */
  private static final DateFormat DateFormat = new SimpleDateFormat("dd-MMM-yyy HH:mm");

  /**
   * Get date renderer component.
   * 
   * @param table a table
   * @param value value as Date object
   * @param isSelected is selected option
   * @param hasFocus has focus
   * @param row row
   * @param column column
   * @return table cell renderer component
   */
  @Override
  public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
      final boolean hasFocus, final int row, final int column) {
    JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    // value must be a Date or Number; null or another type makes format throw
    // IllegalArgumentException.
    label.setText(DateFormat.format(value));
    return label;
  }

}
