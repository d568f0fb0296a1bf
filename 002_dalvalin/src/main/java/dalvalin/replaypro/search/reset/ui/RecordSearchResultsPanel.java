/*
 * Lists search result records in a JList, ordered by Record's natural ordering, with a toolbar and
 * a right-click menu built from the same actions. setResults replaces the contents. getRecords
 * copies out either the selection or every record. Each selection change posts a
 * RecordSelectedEvent on the context's event bus, with null when no valid row is selected. A
 * nested renderer shows each record as its number, device serial and timestamp.
 */
package dalvalin.replaypro.search.reset.ui;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.swing.DefaultEventListModel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import dalvalin.common.Context;
import dalvalin.profile.bean.Record;

/**
 * Returns either one selection of Records or all Records within this panel
 *
 */
public class RecordSearchResultsPanel extends JPanel {
    
    private final Context context;
    /**
     * A SortedList made without a comparator sorts by Comparable, so the order passed to
     * setResults is not kept.
     */
    private final SortedList<Record> listWithRecords = new SortedList<Record>(new BasicEventList<Record>(50));
    /**
     * The JList reads straight from the sorted list, so its indices match positions in
     * listWithRecords.
     */
    private final JList jList4Records = new JList(new DefaultEventListModel<Record>(listWithRecords));
    private final Action[] actions;
    
    public RecordSearchResultsPanel(Context context, Action[] actions){
        this.context = context;
        this.actions = actions;
        
        setBorder(BorderFactory.createTitledBorder(context.getResReader().getString("search.results.title")));
        jList4Records.setCellRenderer(new Renderer());        
        
        jList4Records.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent event) {
                int selectionIdx = jList4Records.getSelectedIndex();
                                
                Record record = null;
                
                // An out-of-range index, such as the -1 of a cleared selection, gives a null
                // record. It is still posted so that listeners can clear what they show.
                if(selectionIdx >= 0 && selectionIdx < listWithRecords.size()){
                    record = (Record) jList4Records.getSelectedValue();
                }else{
                    record = null;
                }
                
                RecordSearchResultsPanel.this.context.getEventBus().post(new RecordSelectedEvent(record));
            }          
        });
        
        jList4Records.addMouseListener(listMouseListener);
        
        JScrollPane scroller = new JScrollPane(jList4Records);
        scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
            
        c.gridx = 0; c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 100.0;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.BOTH;
        
        add(scroller, c);
                
        final JToolBar actionBar = new JToolBar(JToolBar.HORIZONTAL);
        actionBar.setFloatable(false);
        
        // The glue placed before the actions pushes the buttons to the right end of the bar.
        actionBar.add(Box.createHorizontalGlue());
        for(Action action: actions){
            actionBar.add(action);            
        }
        
        c.gridy++;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Row weights of 100 against 1 give nearly all extra height to the list.
        c.weighty = 1.0;
        add(actionBar, c);
    }
    
    /**
     * Returns a list of records. Either the selected results or complete list
     * @param selected - should return only selected results, false returns entire list
     * @return list with records. Empty list if there is no selection
     */
    public List<Record> getRecords(boolean selected){
        // Selected indices come back in ascending order, so selected records keep list order.
        // Every path returns this new ArrayList, empty when nothing is selected.
        final List<Record> results = new ArrayList<Record>(listWithRecords.size());
        int[] selectionIdx = null;
        
        if(selected){
            selectionIdx = jList4Records.getSelectedIndices();
            
            if(selectionIdx.length == 0){
                return results;
            }
            
            for(int i = 0; i < selectionIdx.length; i++){
                results.add((Record) jList4Records.getModel().getElementAt(selectionIdx[i]));
            }
            
        }else{
            results.addAll(listWithRecords);
        }
        
        return results;
    }
    
    public void setResults(List<Record> records){
        // Clearing first makes this a replacement, not a merge, and the sorted list reorders the
        // incoming records.
        listWithRecords.clear();
        listWithRecords.addAll(records);
    }
    
    /**
     * Checks both press and release because platforms differ on which event is the popup trigger.
     * The menu is rebuilt from the actions each time.
     */
    private final MouseListener listMouseListener = new MouseAdapter(){
        @Override
        public void mousePressed(MouseEvent e) {
            if(e.isPopupTrigger()){
                showPopup(e);
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()){
                showPopup(e);
            }            
        }
        
        private void showPopup(MouseEvent mev){
            JPopupMenu popup = new JPopupMenu();
            for(Action action: actions){
                popup.add(action);
            }
            popup.show(jList4Records, mev.getX(), mev.getY());
        }
    };
    
    private static class Renderer extends DefaultListCellRenderer{
        /**
         * The formatter is shared across the class, but this is safe here because list rendering
         * runs only on the event dispatch thread.
         */
        private static final DateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
        
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // Starting from the default renderer keeps selection colours and the focus border.
            // Only the text of Record values is replaced, and any other value keeps its default
            // text.
            final JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            
            if(value instanceof Record){
                Record r = (Record) value;
                StringBuilder text = new StringBuilder(30);
                text.append("Nr.");
                // The record number is padded to four digits: 42 becomes Nr.0042, while 12345
                // stays Nr.12345.
                text.append(String.format("%04d", r.getRecordNumber()));
                text.append(" ");
                text.append(r.getDevice().getFormattedSerial());
                text.append(" ");
                // The month abbreviation follows the default locale, because the formatter is
                // built without one.
                text.append(df.format(r.getTimestamp()));
                
                label.setText(text.toString());
            }            
            return label;
        }
    }
}
