/*
 * Shows records in a sortable table. The incoming event list passes through a UniqueList, whose
 * comparator decides which records count as duplicates, and is then sorted by record number by
 * default; clicking headers lets the user sort by one or more columns. Column values come from the
 * supplied table format, and custom renderers format dates, devices, test operations and integers.
 */
package dalvalin.replaypro.swing;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.UniqueList;
import ca.odell.glazedlists.gui.AbstractTableComparatorChooser;
import ca.odell.glazedlists.swing.TableComparatorChooser;

import java.awt.Component;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import dalvalin.profile.bean.Device;
import dalvalin.profile.bean.Record;
import dalvalin.profile.bean.TestOperation;

public class RecordTable extends JTable {

    private static final DateFormat df = new SimpleDateFormat("dd-MMM-yyy HH:mm");

    public RecordTable(EventList<Record> records, RecordTableFormat tableFormat) {
        // A null list is rejected here with a message, before any list view is built.
        if (records == null) {
            throw new NullPointerException("Records event list is null");
        }
        // Records this comparator calls equal are collapsed into one row. Two records that both
        // have ids are compared by id alone; otherwise device, then record number, then timestamp
        // decide, so two records without ids, both with device D, record 5 and the same timestamp,
        // show once.
        UniqueList<Record> uniqueRecords = new UniqueList<>(records, new Comparator<Record>() {
            @Override
            public int compare(Record o1, Record o2) {
                // If id values exist, use that.
                if (o1.getId() != null && o2.getId() != null) {
                    return o1.getId().compareTo(o2.getId());
                }
                // At least one does not have an existing id.
                // Next compare devices
                int profile = o1.getDevice().compareTo(o2.getDevice());
                if (profile != 0) {
                    return profile;
                }
                // Finaly use the record and then timestamp
                if (o1.getRecordNumber() - o2.getRecordNumber() != 0) {
                    return o1.getRecordNumber() - o2.getRecordNumber();
                }
                return o1.getTimestamp().compareTo(o2.getTimestamp());
            }
        });
        // The default order is ascending record number.
        SortedList<Record> sortedRecords = new SortedList<>(uniqueRecords, new RecordNumberComparator());
        setModel(new RecordTableModel(sortedRecords, tableFormat));
        // Header clicks change the sorted list's comparator; MULTIPLE_COLUMN_MOUSE lets further
        // clicks add secondary sort columns.
        TableComparatorChooser.install(this, sortedRecords, AbstractTableComparatorChooser.MULTIPLE_COLUMN_MOUSE);

        // A transparent table without grid lines; when a column is resized, the columns after it
        // absorb the change.
        setOpaque(false);
        setShowHorizontalLines(false);
        setShowVerticalLines(false);
        setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        // Dates show as day, short month name, year and 24-hour time, using the shared static
        // formatter.
        setDefaultRenderer(Date.class, new DefaultTableCellRenderer() {

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                Date d = (Date) value;
                label.setText(df.format(d));
                return label;
            }
        });
        // Device cells show the device's toString text.
        setDefaultRenderer(Device.class, new DefaultTableCellRenderer() {

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                Device d = (Device) value;
                label.setText(d.toString());
                return label;
            }
        });
        // Test operations are centred and shown by their short name.
        setDefaultRenderer(TestOperation.class, new DefaultTableCellRenderer() {
            {
                setHorizontalAlignment(CENTER);
            }

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                TestOperation type = (TestOperation) value;
                label.setText(type.getShortName());
                return label;
            }
        });

        setDefaultRenderer(Integer.class, new DefaultTableCellRenderer() {
            {
                setHorizontalAlignment(CENTER);
            }

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                // Integers, such as record numbers, are centred and zero-padded to four digits: 7
                // becomes 0007, while 12345 stays 12345.
                label.setText(String.format(Locale.UK, "%04d", value));
                return label;
            }
        });
    }

    /**
     * Orders records by ascending record number using subtraction: records 3 and 8 give -5, so
     * record 3 comes first.
     */
    private static class RecordNumberComparator implements Comparator<Record> {

        @Override
        public int compare(Record o1, Record o2) {
            return o1.getRecordNumber() - o2.getRecordNumber();
        }
    }
}
