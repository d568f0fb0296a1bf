/*
 * Shows a modal dialog with one row per record: a colour swatch from the context and a checkbox
 * describing the record. When the user presses Done, show() returns the ticked records in list
 * order; any other way of closing the dialog returns an empty list. This object listens to every
 * checkbox and unticks any box that would take the selection past MaxSelection.
 */
package dalvalin.replaypro.graph;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import dalvalin.profile.bean.Record;

public class RecordPicker implements ActionListener {

    private static final int MaxSelection = 3;

    private final Context context;
    private final List<Record> records;
    /**
     * Filled by show() in the same order as records, so index i of one matches index i of the
     * other in getSelectedRecords.
     */
    private final List<JCheckBox> checkBoxes;

    public RecordPicker(Context context, List<Record> records) {
        this.context = context;
        this.records = records;
        this.checkBoxes = new ArrayList<JCheckBox>(records.size());
    }

    public List<Record> show() {

        JPanel contents = new JPanel(new BorderLayout());

        Box layout = Box.createVerticalBox();

        for (Record record : records) {
            Box row = Box.createHorizontalBox();
            
            // The button only displays the record's colour from the context, as a swatch next to
            // its checkbox.
            JButton button = new ColoredButton();
            button.setBackground(context.getColorFor(record));
            
            JCheckBox checkBox = new JCheckBox();
            checkBox.setSelected(false);
            checkBox.addActionListener(this);
            checkBoxes.add(checkBox);
            
            String text = context.getResReader().getString("graph.diag.record-picker.record-details-format", record.getRecordNumber(), record.getDevice().getSerial(), record.getTimestamp());
            checkBox.setText(text);
            
            row.add(button);
            row.add(checkBox);
            
            layout.add(row);
        }
        
        contents.add(layout, BorderLayout.CENTER);
        
        int result = JOptionPane.showOptionDialog(context.getMainFrame(), contents, context.getResReader().getString("graph.diag.record-picker.title"), JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null, new String[] {context.getResReader().getString("generic.done"), context.getResReader().getString("generic.cancel") }, "default");
        
        // Done is the first option, so pressing it returns YES_OPTION; Cancel or closing the
        // window returns another code and yields the empty list.
        if (result == JOptionPane.YES_OPTION)
            return getSelectedRecords();
        
        return Collections.emptyList();

    }
    
    private List<Record> getSelectedRecords() {
        
        List<Record> selected = new ArrayList<Record>();
        
        for (int i = 0; i < checkBoxes.size(); i++)
            if (checkBoxes.get(i).isSelected())
                selected.add(records.get(i));
        
        return selected;
    }
    
    /**
     * Counts ticked boxes after the click has taken effect: ticking a fourth gives 4 > 3 and
     * unticks the box just clicked, while unticking never exceeds the limit.
     */
    @Override
    public void actionPerformed(ActionEvent ev) {
        
        Object source = ev.getSource();
        
        int count = 0;
        
        for (JCheckBox cb : this.checkBoxes) {
            if (cb.isSelected())
                count++;
        }
        
        if (count > MaxSelection)
            if (source instanceof JCheckBox) {
                JCheckBox cb = (JCheckBox)source;
                cb.setSelected(false);
            }
        
    }
}
