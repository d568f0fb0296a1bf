/*
 * Builds a titled panel where the user picks which records a handset action applies to (all, not
 * in database, or selected) and whether to add them to a list. It also holds buttons for the
 * amend, read and delete actions, which are taken from the handset application's action map. The
 * choice lives in two fields. One shared listener updates them from the radio buttons and the
 * check box, and callers read them back through the getters. With a Preferences constructor, both
 * fields are restored before the components are built, so the initial selection reflects the saved
 * session. saveSession writes them back under keys prefixed with the class.
 */
package dalvalin.replaypro.handset;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import dalvalin.ApplicationManager;
import dalvalin.common.utils.SwingUtils;
import dalvalin.replaypro.SessionState;
import dalvalin.swing.LeftAllignedButton;

import org.jdesktop.application.Application;
import org.jdesktop.application.ApplicationContext;
import org.jdesktop.application.Resource;
import org.jdesktop.application.ResourceMap;

class RecordActionsPanel extends JPanel implements SessionState {

    /**
     * Defaults to ALL when nothing is restored.
     */
    private RecordDownloadOption selectionOption = RecordDownloadOption.ALL;
    private boolean addInlist; // add records to a list

    @Resource(key = "borderText")
    private String borderText;

    /**
     * restoreSession must run before init, because init reads selectionOption and addInlist to set
     * the initial radio button and check box state.
     */
    public RecordActionsPanel(Preferences prefs) {
        restoreSession(prefs);
        init();
    }

    public RecordActionsPanel() {
        init();
    }

    private void init() {
        ResourceMap resource = Application.getInstance(HandsetApplication.class).getContext().
                getResourceMap(RecordActionsPanel.class);
        // Fills borderText from the resource key borderText; this has to happen before setBorder
        // reads it.
        resource.injectFields(this);

        setBorder(SwingUtils.createTitledBorder(borderText));

        JRadioButton notInDbRecordsRadioBtn = new JRadioButton();
        // Each button's name is used twice: injectComponent looks up its resources by this name,
        // and ActionComponentListener tells the buttons apart by comparing against the same
        // strings, so renaming one means changing both.
        notInDbRecordsRadioBtn.setName("notInDbRecordsRadioBtn");
        resource.injectComponent(notInDbRecordsRadioBtn);

        JRadioButton selectedRecordsRadioBtn = new JRadioButton();
        selectedRecordsRadioBtn.setName("selectedRecordsRadioBtn");
        resource.injectComponent(selectedRecordsRadioBtn);

        JRadioButton allRecordsRadioBtn = new JRadioButton();
        allRecordsRadioBtn.setName("allRecordsRadioBtn");
        resource.injectComponent(allRecordsRadioBtn);

        Insets zeroInsets = new Insets(0, 0, 0, 0);
        allRecordsRadioBtn.setMargin(zeroInsets);
        notInDbRecordsRadioBtn.setMargin(zeroInsets);
        selectedRecordsRadioBtn.setMargin(zeroInsets);

        ActionListener listener = new ActionComponentListener();

        allRecordsRadioBtn.addActionListener(listener);
        notInDbRecordsRadioBtn.addActionListener(listener);
        selectedRecordsRadioBtn.addActionListener(listener);

        // The default label falls through to ALL, so any option not listed selects the all-records
        // button.
        switch (selectionOption) {
        case SELECTED:
            selectedRecordsRadioBtn.setSelected(true);
            break;
        case NOT_IN_DATABASE:
            notInDbRecordsRadioBtn.setSelected(true);
            break;
        default:
        case ALL:
            allRecordsRadioBtn.setSelected(true);
            break;
        }

        // The group makes the three buttons mutually exclusive, so only one option can be selected
        // at a time.
        ButtonGroup downloadButtonGroup = new ButtonGroup();
        downloadButtonGroup.add(notInDbRecordsRadioBtn);
        downloadButtonGroup.add(selectedRecordsRadioBtn);
        downloadButtonGroup.add(allRecordsRadioBtn);

        JButton amendRecordsBox = new LeftAllignedButton(getActionByName(Actions.AMEND_RECORD_ACTION));
        JCheckBox addToRecordListBox = new JCheckBox();
        addToRecordListBox.setSelected(addInlist);
        addToRecordListBox.addActionListener(listener);
        addToRecordListBox.setName("addToRecordListBox");
        resource.injectComponent(addToRecordListBox);

        JButton downloadButton = new LeftAllignedButton();
        JButton deleteButton = new LeftAllignedButton();
        downloadButton.setAction(getActionByName(Actions.READ_RECORD_DATA_ACTION));
        deleteButton.setAction(getActionByName(Actions.DELETE_RECORD_DATA_ACTION));

        JPanel radioPanel = new JPanel(new GridBagLayout());

        // One constraints object is reused for all three sub-panels; gridx and gridy are reset for
        // each, and the 3-pixel vertical insets set for the check panel also carry over to the
        // button panel.
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 1.0;
        radioPanel.add(allRecordsRadioBtn, c);
        c.gridy++;
        radioPanel.add(notInDbRecordsRadioBtn, c);
        c.gridy++;
        radioPanel.add(selectedRecordsRadioBtn, c);

        JPanel checkPanel = new JPanel(new GridBagLayout());
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(3, 0, 3, 0);
        checkPanel.add(amendRecordsBox, c);
        c.gridy++;
        checkPanel.add(addToRecordListBox, c);

        JPanel buttonPanel = new JPanel(new GridBagLayout());
        c.gridy = 0;
        c.gridx = 0;
        buttonPanel.add(downloadButton, c);
        c.gridy++;
        buttonPanel.add(deleteButton, c);

        // The three columns sit left to right with no gaps other than the 15-pixel struts.
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        int space = 15;
        add(radioPanel);
        add(Box.createHorizontalStrut(space));
        add(checkPanel);
        add(Box.createHorizontalStrut(space));
        add(buttonPanel);
    }

    private Action getActionByName(String actionName) {
        // The handset's own instance: the framework's one instance is the last program started.
        ApplicationContext ctx = ApplicationManager.getInstance(HandsetApplication.class).getContext();
        return ctx.getActionMap().get(actionName);
    }

    private class ActionComponentListener implements ActionListener {

        /**
         * Choosing not-in-database disables the shared delete action; choosing all or selected
         * enables it again. Sources or names not matched here leave the state unchanged.
         */
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() instanceof JRadioButton) {
                JRadioButton btn = (JRadioButton) e.getSource();
                String name = btn.getName();
                if ("allRecordsRadioBtn".equals(name)) {
                    selectionOption = RecordDownloadOption.ALL;
                    getActionByName(Actions.DELETE_RECORD_DATA_ACTION).setEnabled(true);
                } else if ("notInDbRecordsRadioBtn".equals(name)) {
                    selectionOption = RecordDownloadOption.NOT_IN_DATABASE;
                    if (btn.isSelected()) {
                        getActionByName(Actions.DELETE_RECORD_DATA_ACTION).setEnabled(false);
                    }
                } else if ("selectedRecordsRadioBtn".equals(name)) {
                    selectionOption = RecordDownloadOption.SELECTED;
                    getActionByName(Actions.DELETE_RECORD_DATA_ACTION).setEnabled(true);
                }
            } else if (e.getSource() instanceof JCheckBox) {
                JCheckBox checkbox = (JCheckBox) e.getSource();
                if ("addToRecordListBox".equals(checkbox.getName())) {
                    addInlist = checkbox.isSelected();
                }
            }
        }
    }

    public RecordDownloadOption getSelectionOption() {
        return selectionOption;
    }

    public boolean isAddRecordsToList() {
        return addInlist;
    }

    private void restoreSession(Preferences storage) {
        // Keys are built from Class.toString, e.g. "class
        // dalvalin.replaypro.handset.RecordActionsPanel.addtolist"; the current field values serve
        // as defaults when nothing is stored.
        addInlist = storage.getBoolean(getClass() + ".addtolist", addInlist);
        // The option is stored as its ordinal (ALL 0, SELECTED 1, NOT_IN_DATABASE 2), so
        // reordering the enum constants changes what saved values mean.
        selectionOption = RecordDownloadOption.values()[storage.getInt(getClass() + ".selectionoption",
                selectionOption.ordinal())];
    }

    /**
     * Writes the same two keys that restoreSession reads.
     */
    public void saveSession(Preferences storage) {
        storage.putBoolean(getClass() + ".addtolist", addInlist);
        storage.putInt(getClass() + ".selectionoption", selectionOption.ordinal());
    }
}
