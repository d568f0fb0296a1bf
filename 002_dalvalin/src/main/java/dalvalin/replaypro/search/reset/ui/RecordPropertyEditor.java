/*
 * Lets the user rename one stored value of a record property. show builds the dialog and starts
 * the init action before making the dialog visible. init loads every current value from the home
 * database and fills a sorted list that can be searched from a text field. Picking a list entry
 * makes it the value to rename. The save action rejects an empty name or one that another entity
 * of that property already has, otherwise it renames the old value to the new one, then re-enables
 * the controls and runs init again. value2Edit is the state shared by the list listener, init and
 * save.
 */
package dalvalin.replaypro.search.reset.ui;

import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.swing.DefaultEventListModel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import dalvalin.common.Context;
import dalvalin.common.RTask;
import dalvalin.common.utils.SwingUtils;
import dalvalin.profile.bean.RecordProperty;
import dalvalin.profile.db.DatabaseAction;
import dalvalin.profile.db.DatabaseGateway;
import dalvalin.profile.db.dao.BreakerDAO;
import dalvalin.profile.db.dao.BreakerTypeDAO;
import dalvalin.profile.db.dao.CircuitIdDAO;
import dalvalin.profile.db.dao.SubstationDAO;
import dalvalin.profile.exception.DatabaseException;
import dalvalin.replaypro.swing.LimitedInputTextField;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.jdesktop.application.Action;
import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;
import org.jdesktop.swingx.autocomplete.ObjectToStringConverter;

/**
 * Shows the user a dialog with a list of the existing values of a record property. 
 * The user can select a value, enter a new one and save it to the database.
 * The dialog is modal; the list is loaded in the background and reloaded after each save.
 */
public class RecordPropertyEditor {
    private static final Logger logger = Logger.getLogger(RecordPropertyEditor.class);
    
    private static final String ACTION_INIT = "search.diag.edit-property.init";
    private static final String ACTION_SAVE = "search.diag.edit-property.save";
    
    private final Context context;
    private final RecordProperty property;
    /**
     * The stored value that save renames. A list selection changes it, and a successful save sets
     * it to the new name.
     */
    private String value2Edit;
    /**
     * Wired to the list by AutoCompleteDecorator in show.
     */
    private final JTextField uiListSearcherField = new LimitedInputTextField(30);
    private final JTextField currentValueInputField = new JTextField(20);
    private final JList uiList = new JList();
    /**
     * Shows the save hint, the progress message, success or an error, switching between dark blue
     * and the warning colour.
     */
    private JLabel feedbackMessage = new JLabel();
        
    public RecordPropertyEditor(Context context, RecordProperty property, String currentValue){
        this.context = context;
        this.property = property;
        this.value2Edit = currentValue;
                
        uiList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        feedbackMessage.setFocusable(false);
    }
    
    /**
     * Shows a dialog where the user can edit the value of the property.
     * This method will block until the dialog is closed.
     */
    public void show(){
        JPanel content =  new JPanel(new GridBagLayout());
        
        // Typing in the search field selects a matching list entry, compared by toString. That
        // selection fires the list listener below, so the input field follows.
        AutoCompleteDecorator.decorate(uiList, uiListSearcherField, ObjectToStringConverter.DEFAULT_IMPLEMENTATION);
        
        JScrollPane scroller = new JScrollPane(uiList);
        scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        
        GridBagConstraints c = new GridBagConstraints();              

        //Auto complete field
        c.gridx = 0;
        // The grid has two columns. Row 0 holds the search field and the name/input box, row 1
        // holds the list and the save box, and row 2 holds a strut that spans both columns.
        c.gridy = 0;
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 1.0;
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        content.add(SwingUtils.wrapComponentInPanelWithShadowBorder(context.getResReader().getString("search.diag.edit-property.search-field.title"), uiListSearcherField), c);
                
        //Selector boxes
        c.gridx++;        
        
        JPanel inputPanel = new JPanel();
        inputPanel.setBorder(BorderFactory.createTitledBorder(""));
        
        JLabel nameLbl = new JLabel(property.toI18NString(context.getResReader()));
        inputPanel.add(nameLbl);
        inputPanel.add(currentValueInputField);        
        
        content.add(inputPanel, c);
        
        c.gridy++;
        c.gridx = 0;
        c.weighty = 100.0;        
        
        scroller.setBorder(BorderFactory.createTitledBorder(context.getResReader().getString("search.diag.edit-property.search-list.title")));
        content.add(scroller, c);
        
        c.gridx++;
        
        JPanel saveBox = new JPanel();
        saveBox.setLayout(new GridBagLayout());
        saveBox.setBorder(BorderFactory.createTitledBorder(""));                
        
        JButton saveBtn = new JButton(getActionMap().get(ACTION_SAVE));
        feedbackMessage.setText(context.getResReader().getString("search.diag.edit-property.save-text"));        
        
        GridBagConstraints c2 = new GridBagConstraints();
        c2.anchor = GridBagConstraints.CENTER;
        c2.gridx = 0;
        c2.gridy = 0;
        c2.insets = new Insets(10, 0, 10, 0);
        c2.fill = GridBagConstraints.NONE;
        
        saveBox.add(saveBtn, c2);
        c2.gridy++;
        c2.fill = GridBagConstraints.HORIZONTAL;
        
        saveBox.add(feedbackMessage, c2);
        
        // GridBagLayout uses the largest weight in a row, so row 1 ends up with 1000 against 1.0
        // for rows 0 and 2 and takes nearly all extra height.
        c.weighty = 1000.0;
        content.add(saveBox, c);
        
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weighty = 1.0;
        // Keeps the dialog at least 480 pixels wide.
        content.add(Box.createHorizontalStrut(480), c);
                
        uiList.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
            @SuppressWarnings("unchecked")
            public void valueChanged(ListSelectionEvent event) {
                ListSelectionModel lsm = (ListSelectionModel) event.getSource();
                // Skips drag-in-progress events and empty selections, so clearing the selection
                // leaves value2Edit and the input field unchanged.
                if(lsm.getValueIsAdjusting() || lsm.isSelectionEmpty()){
                    return;
                }else{                
                    DefaultEventListModel<String> model = (DefaultEventListModel<String>) uiList.getModel();
                    // Selecting an entry changes which stored value save will rename, and copies
                    // it into the input field for editing.
                    value2Edit = model.getElementAt(lsm.getMinSelectionIndex()).toString();   
                    currentValueInputField.setText(value2Edit);
                }
            }            
        });
        
        currentValueInputField.setText(value2Edit);
        
        JDialog dialog = new JDialog(context.getMainFrame());
        dialog.setTitle(context.getResReader().getString("search.diag.edit-property.title", property.toI18NString(context.getResReader())));
        dialog.setContentPane(content);
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        // The dialog is modal, so the setVisible call below does not return until the dialog is
        // closed.
        dialog.setModal(true);
        
        //trigger action as this initializes the list
        getActionMap().get(ACTION_INIT).actionPerformed(new ActionEvent(this, 0, null));
        
        // This comes after init is started because, on a modal dialog, the call blocks show until
        // the dialog closes.
        dialog.setVisible(true);
    }
    
    
    /**
     * This method initializes the list with all the currently available values.
     */
    @Action(name = ACTION_INIT)
    public RTask<List<String>, Void> init(){
        logger.debug("init " + property.name());    
        // The inputs and the save action stay disabled until the values arrive or the load fails.
        setEnabled(false);
        
        return new RTask<List<String>, Void>(context){
            @Override
            protected List<String> doInBackground() throws Exception {
                return DatabaseGateway.GetHomeDatabase().getAllEntities(property);
            }

            @Override
            protected void succeeded(List<String> result) {
                //TODO find a way to improve the finding of the matches.
                uiList.setModel(new DefaultEventListModel<String>(new SortedList<String>(GlazedLists.eventList(result))));
                // Selects value2Edit and scrolls to it. After a save, value2Edit is already the
                // new name, so the renamed entry is the one highlighted.
                uiList.setSelectedValue(value2Edit, true);
                setEnabled(true);
            }

            @Override
            protected void failed(Throwable cause) {
                // Controls are re-enabled even when loading fails, so the dialog is not left
                // locked.
                setEnabled(true);
                super.failed(cause);
            }
        };
    }
    
    
    @Action(name = ACTION_SAVE)
    public RTask<Void, Void> save(){
        logger.debug("save");
        // Controls and the save action stay disabled while the update runs, so the value cannot be
        // edited or saved a second time meanwhile.
        setEnabled(false);
        feedbackMessage.setForeground(SwingUtils.DALVALIN_DARK_BLUE);
        feedbackMessage.setText(context.getResReader().getString("search.diag.edit-property.progress.message"));
        
        return new RTask<Void, Void>(context){
            @Override
            protected Void doInBackground() throws Exception {
                DatabaseGateway.GetHomeDatabase().performAction(new DatabaseAction<Object>(){
                    public Object run(Session session) { 
                        // The text is trimmed, so "  x " saves as "x" and a field holding only
                        // spaces counts as empty.
                        String newValue = currentValueInputField.getText().trim();
                        logger.debug(value2Edit + " " + newValue);
                        // A value is never renamed to nothing
                        if(newValue.length() == 0){
                            throw new DatabaseException(context.getResReader().getString("search.diag.edit-property.save-text"));
                        }
                        // Each of the four handled properties follows the same rule. If
                        // countByName finds any entity already named newValue, a DatabaseException
                        // with a localized message stops the save; otherwise update renames
                        // value2Edit to newValue in this session. For any other property nothing
                        // is written and the save reports success.
                        int i = 0;
                        
                        if(property == RecordProperty.SUBSTATION){
                            i = SubstationDAO.countByName(newValue, session);
                            if(i > 0){
                                throw new DatabaseException(context.getResReader().getString("search.diag.edit-property.similar-exists"));
                            }else{
                                SubstationDAO.update(value2Edit, newValue, session);
                            }   
                        }else if(property == RecordProperty.BREAKER_ID){
                            i = BreakerDAO.countByName(newValue, session);
                            if(i > 0){
                                throw new DatabaseException(context.getResReader().getString("search.diag.edit-property.similar-exists"));
                            }else{
                                BreakerDAO.update(value2Edit, newValue, session);
                            } 
                        }else if(property == RecordProperty.BREAKER_TYPE){
                            i = BreakerTypeDAO.countByName(newValue, session);
                            if(i > 0){
                                throw new DatabaseException(context.getResReader().getString("search.diag.edit-property.similar-exists"));
                            }else{
                                BreakerTypeDAO.update(value2Edit, newValue, session);
                            } 
                        }else if(property == RecordProperty.CIRCUIT_ID){
                            i = CircuitIdDAO.countByName(newValue, session);
                            if(i > 0){
                                throw new DatabaseException(context.getResReader().getString("search.diag.edit-property.similar-exists"));
                            }else{
                                CircuitIdDAO.update(value2Edit, newValue, session);
                            }
                        }
                        return null;
                    }           
                });               
                return null;        
            }

            // This runs whether the save worked or not, after succeeded or failed, and the list is
            // reloaded.
            protected void finished() {
                // Re-enabling happens before init, and init disables the controls again until the
                // reload finishes.
                setEnabled(true);
                
                //Trigger all event when the save has been performed to update the list to ensure we have the most actual data
                getActionMap().get(ACTION_INIT).actionPerformed(new ActionEvent(context.getMainFrame(), 0, null));
            }
            
            @Override
            protected void succeeded(Void result) {
                //We need to update the value that we are about to edit otherwise the list will not be sync with the database
                value2Edit = currentValueInputField.getText().trim();
                feedbackMessage.setForeground(SwingUtils.DALVALIN_DARK_BLUE);
                feedbackMessage.setText(context.getResReader().getString("search.diag.edit-property.success"));
            }

            protected void failed(Throwable cause) {
                feedbackMessage.setForeground(SwingUtils.DALVALIN_WARNING_COLOR);
                
                // A DatabaseException thrown in run already carries a localized resource string,
                // so its message is shown as it is. Any other cause gets the generic message.
                if(cause instanceof DatabaseException){
                    DatabaseException e = (DatabaseException) cause;
                    feedbackMessage.setText(e.getMessage());
                }else{                    
                    feedbackMessage.setText(context.getResReader().getString("search.diag.edit-property.unknown-reason"));
                }            
            }            
        };        
    }
        
    /**
     * Toggling the save action also toggles the button built from it in show.
     */
    private void setEnabled(boolean enabled){
        uiList.setEnabled(enabled);
        uiListSearcherField.setEnabled(enabled);
        currentValueInputField.setEnabled(enabled);
        getActionMap().get(ACTION_SAVE).setEnabled(enabled);
    }
    
    private ActionMap getActionMap(){
        // The Swing Application Framework builds this map from this object's @Action methods.
        return context.getSAFContext().getActionMap(this);
    }
}
