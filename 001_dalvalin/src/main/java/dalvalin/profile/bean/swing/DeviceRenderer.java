package dalvalin.profile.bean.swing;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import dalvalin.profile.bean.Device;

/**
 * Device Cell renderer.
 * Displays the serial number and product of the device given as the cell value
 */
public class DeviceRenderer extends DefaultTableCellRenderer {

    public DeviceRenderer() {
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        JLabel cell = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        Device device = (Device) value;
        // The cast assumes every value in this column is a Device; a null or other type throws
        // here. Serials are zero-padded to four digits, so 7 shows as "0007".
        cell.setText(String.format("%04d", device.getSerial()) + " " + device.getProduct());
        return cell;
    }

}
