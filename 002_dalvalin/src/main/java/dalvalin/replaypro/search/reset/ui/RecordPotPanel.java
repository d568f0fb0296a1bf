/*
 * Shows a pot of records as a sortable table, with a column of action buttons and a right-click
 * menu built from the same actions. Records added through addRecords pass through a list that
 * drops duplicates and then a sorted list. The table model, the header sort chooser and the
 * storage step all read that sorted list, so table rows follow its order. Every add or remove
 * writes the current record ids to profile preferences, and every list change refreshes the border
 * title with the record count. Table selection changes are posted on the context's event bus as
 * RecordSelectedEvent.
 */
package dalvalin.replaypro.search.reset.ui;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.UniqueList;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;
import ca.odell.glazedlists.swing.TableComparatorChooser;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import dalvalin.common.Context;
import dalvalin.common.DateRenderer;
import dalvalin.profile.ProfilePreferences;
import dalvalin.profile.bean.Device;
import dalvalin.profile.bean.Record;
import dalvalin.profile.bean.TestOperation;
import dalvalin.profile.bean.swing.DeviceRenderer;
import dalvalin.profile.bean.swing.RecordNumberRenderer;
import dalvalin.profile.bean.swing.RecordTableFormat;
import dalvalin.profile.bean.swing.RecordTableModel;
import dalvalin.swing.LeftAllignedButton;

public class RecordPotPanel extends JPanel {
    
    private final Context context;
    /**
     * One comparator serves two jobs: the UniqueList uses it to detect duplicates, and the
     * SortedList uses it as the starting sort order.
     */
    private final Comparator<Record> RecordComparator = Record.TimestampComparator();
    
    /**
     * The UniqueList keeps one element for each group that compares equal under the timestamp
     * comparator, so two records with identical timestamps are held once. The SortedList on top is
     * the list that the table, the sort chooser and storePotRecordsList read. The capacity of 100
     * is only an initial size.
     */
    private final SortedList<Record> potRecordsList = new SortedList<Record>(new UniqueList<Record>(new BasicEventList<Record>(100), RecordComparator), RecordComparator);
    
    private final JTable jTableWithRecords = new JTable();
    /**
     * The same Action objects back both the buttons and the popup entries, so enabling or
     * disabling an action changes both.
     */
    private final Action[] actions;
    
    public RecordPotPanel(Context ctx, Action[] actions){
        this.context = ctx;
        this.actions = actions;
        
        jTableWithRecords.setShowGrid(true);
        jTableWithRecords.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        
        // The array length decides how many headings are read, from record.table.column.0 through
        // record.table.column.7.
        String[] columns = new String[8];
        
        for(int i = 0; i < columns.length; i++){
            columns[i] = ctx.getResReader().getString("record.table.column." + i);
        }
        
        jTableWithRecords.setModel(new RecordTableModel(potRecordsList, new RecordTableFormat(columns)));
        
        // Renderers are picked by the class of each column's values.
        jTableWithRecords.setDefaultRenderer(Date.class, new DateRenderer());
        jTableWithRecords.setDefaultRenderer(TestOperation.class, TestOperation.CreateTableCellRenderer(ctx.getResReader()));
        jTableWithRecords.setDefaultRenderer(Device.class, new DeviceRenderer());
        jTableWithRecords.setDefaultRenderer(Integer.class, new RecordNumberRenderer());
        
        jTableWithRecords.addMouseListener(potTableMouseListener);
                
        jTableWithRecords.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent e) {
                // The row index is used directly against the model because sorting happens inside
                // potRecordsList and not in a JTable row sorter, so view rows and model rows are
                // the same. A cleared selection gives -1, which posts a null record.
                int selectedRowIndex = jTableWithRecords.getSelectedRow();
                
                //Invalid selection index
                if(selectedRowIndex < 0 || selectedRowIndex >= potRecordsList.size()){
                    context.getEventBus().post(new RecordSelectedEvent(null));
                    
                //valid selection index
                }else{
                    RecordTableModel model = (RecordTableModel) jTableWithRecords.getModel();
                    Record record = model.getElementAt(selectedRowIndex);
                    context.getEventBus().post(new RecordSelectedEvent(record));
                }                
            }
        });
        
        // Keeps the border count current for every list change, whether it comes from addRecords,
        // from removeRecords or from a re-sort.
        potRecordsList.addListEventListener(new ListEventListener<Record>(){
            public void listChanged(ListEvent<Record> event) {
                updateBorderText();
            }            
        });
        
        //TODO implement multiple column sorting
        TableComparatorChooser.install(jTableWithRecords, potRecordsList, TableComparatorChooser.SINGLE_COLUMN);
        
        JScrollPane scroller = new JScrollPane(jTableWithRecords);

        scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        
        setLayout(new BorderLayout());
        add(scroller, BorderLayout.CENTER);
        // These struts give the panel a footprint of roughly 640 pixels wide and 400 high beside
        // the scroller.
        add(Box.createHorizontalStrut(640), BorderLayout.SOUTH);
        add(Box.createVerticalStrut(400), BorderLayout.WEST);
        
        JPanel actionPanel = new JPanel(new GridBagLayout());
        
        GridBagConstraints c = new GridBagConstraints();
        
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        
        c.weightx = 1.0;
        c.weighty = 1.0; 
        c.insets = new Insets(3, 0, 3, 0);
        
        // Buttons stack one per row in a single column. After the next-to-last button, a glue row
        // with weight 2.0 is inserted, which pushes the last button to the bottom. With three
        // actions the rows are button, button, glue, button; with one action no glue is added.
        int count = 0;
        for(Action action: actions){            
            JButton btn = new LeftAllignedButton(action);     
            
            actionPanel.add(btn, c);
            c.gridy++;
            count++;      
            
            if(count == actions.length - 1){
                c.weighty = 2.0;
                actionPanel.add(Box.createVerticalGlue(), c);
                c.gridy++;
                c.weighty = 1.0;
            }
        }

        add(actionPanel, BorderLayout.EAST);
        
        // Sets the first title, with a count of 0, because no list event has fired yet.
        updateBorderText();
    }
    
    /**
     * Returns the contents of this panel. 
     * Returns either the contents of the selection or complete the list of values.
     * Returns an empty list if the selection is empty. 
     * @param selected - true if to return the selection.
     * @return list with records. Empty list if there is no selection
     */
    public List<Record> getValues(boolean selected){
        
        // Selected row indices map straight onto potRecordsList because the table has no row
        // sorter. A non-empty result is a new ArrayList in row order, while an empty result comes
        // from Collections.emptyList.
        List<Record> results = Collections.emptyList();
        
        if(selected){
            int[] selectedIdx = jTableWithRecords.getSelectedRows();
            
            if(jTableWithRecords.getSelectedRows().length == 0){
                return Collections.emptyList();
            }else{
                results = new ArrayList<Record>(selectedIdx.length);
                RecordTableModel model = (RecordTableModel) jTableWithRecords.getModel();
                
                for(int idx: selectedIdx){
                    results.add(model.getElementAt(idx));
                }                
            }
            
        }else{
            results = new ArrayList<Record>(potRecordsList.size());
            results.addAll(potRecordsList);
        }
        
        return results;
    }
    
    /**
     * Adds all Records to the pot. Checks if a Record is not already added to the pot, if so it will skip that record
     * @param records - Records to add to the pot
     */
    public void addRecords(List<Record> records){
        // Records whose timestamp matches one already in the pot are dropped by the UniqueList.
        // The whole pot is then written to preferences again.
        potRecordsList.addAll(records);
        storePotRecordsList();
    }
    
    /**
     * Removes either the selected Records or the complete list, it may be possible that removing all results will remove records that were not visible
     * @param selected - true to remove only the selected Records, false to remove all
     */
    public void removeRecords(boolean selected){
        if(selected){
            List<Record> selection = getValues(selected); //This list is a separate list from datasource!
            potRecordsList.removeAll(selection);
        }else{
            // Clearing fires a list event as well, so the border count drops to 0.
            potRecordsList.clear();
        }
        
        storePotRecordsList();
    }
    
    private void updateBorderText(){
        // The title resource takes the record count as a format argument.
        setBorder(BorderFactory.createTitledBorder(context.getResReader().getString("search.pot.border.title", potRecordsList.size())));
    }
    
    /**
     * Store current potpanel list into preference, only needs to be done in case new elements are added or removed
     */
    private void storePotRecordsList(){
        // Ids are stored in the current display order, which follows whichever column the user
        // last sorted by.
        List<Long> ids = new ArrayList<Long>(potRecordsList.size());
        
        for(Record r: potRecordsList){
            ids.add(r.getId());
        }
        
        ProfilePreferences.storePotRecordIds(ids);
    }
    
    /**
     * isPopupTrigger is checked on both press and release because platforms differ on which of
     * these events triggers the popup. The menu is rebuilt from the actions each time it opens.
     */
    private final MouseListener potTableMouseListener = new MouseAdapter(){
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
            popup.show(jTableWithRecords, mev.getX(), mev.getY());
        }
    };
}
