/*
 * Collects the record search constraints in seven tabs: four string list panels for breaker ID,
 * breaker type, circuit and substation, plus a device list, a time panel and a tag panel. Callers
 * fill the lists through the set methods, apply every tab to one Hibernate Criteria, reset all
 * tabs, or ask which list tab and value are selected. Each list panel posts a
 * ConstraintsUpdatedEvent on the context's event bus when its selection changes. This panel is
 * registered on the same bus and rebuilds a one-line summary of all tabs in the text area below
 * the tabs, beside a vertical toolbar of the given actions.
 */
package dalvalin.replaypro.search.reset.ui;

import com.google.common.eventbus.Subscribe;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;

import dalvalin.common.Context;
import dalvalin.profile.bean.Device;
import dalvalin.profile.bean.RecordProperty;

import net.java.plaf.windows.xp.XPTabbedPaneUI;

import org.hibernate.Criteria;

/**
 * Provides a tabbed pane representation for input of search constraints.
 */
public class RecordConstraintsPanel extends JPanel {
    private final Context context;
    private final ListConstraintPanel<String> breakerIDPanel;
    private final ListConstraintPanel<String> breakerTypePanel;
    private final ListConstraintPanel<String> circuitIDPanel;
    private final ListConstraintPanel<String> substationPanel;
    private final ListConstraintPanel<Device> devicePanel;
    private final TimeConstraintsPanel timePanel;
    private final TagConstraintPanel tagPanel;
    private JTextArea verboseConstraintArea;
    private final Action[] popupActions;
    private final JTabbedPane tabs = new JTabbedPane();


    public RecordConstraintsPanel(Context context, Action[] actions, Action[] popupActions) {
        this.context = context;
        // Must be assigned before the inner panel classes below are constructed, because their
        // constructors read popupActions from this instance.
        this.popupActions = popupActions;
        breakerIDPanel = new BreakerIDConstraintPanel(context);
        breakerTypePanel = new BreakerTypeConstraintPanel(context);
        substationPanel = new SubstationConstraintPanel(context);
        circuitIDPanel = new CircuitIDConstraintPanel(context);
        devicePanel = new DeviceConstraintPanel(context);
        timePanel = new TimeConstraintsPanel(context);
        tagPanel = new TagConstraintPanel(context);

        tabs.setUI(new XPTabbedPaneUI());
        tabs.addTab(context.getResReader().getString("search.constraints.breaker-id.tab-title"), breakerIDPanel);
        tabs.addTab(context.getResReader().getString("search.constraints.breaker-type.tab-title"), breakerTypePanel);
        tabs.addTab(context.getResReader().getString("search.constraints.circuit.tab-title"), circuitIDPanel);
        tabs.addTab(context.getResReader().getString("search.constraints.substation.tab-title"), substationPanel);
        tabs.addTab(context.getResReader().getString("search.constraints.device.tab-title"), devicePanel);
        tabs.addTab(context.getResReader().getString("search.constraints.time.tab-title"), timePanel);
        tabs.addTab(context.getResReader().getString("search.constraints.tags.tab-title"), tagPanel);

        // Three rows by twelve columns, wrapping at word boundaries, transparent and not
        // focusable, so the summary shows like a label.
        verboseConstraintArea = new JTextArea(3, 12);
        verboseConstraintArea.setWrapStyleWord(true);
        verboseConstraintArea.setLineWrap(true);
        verboseConstraintArea.setOpaque(false);
        verboseConstraintArea.setFocusable(false);
        verboseConstraintArea.setBorder(null);
        verboseConstraintArea.setFont(context.getResReader().getFont("search.constraints.verbosity-font"));

        JScrollPane scroller = new JScrollPane(verboseConstraintArea);
        scroller.setBorder(null);
        scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        this.setLayout(new BorderLayout());
        add(tabs, BorderLayout.CENTER);
        JPanel bottomPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The summary cell spans two rows and has weight 120 against the toolbar's 1, so nearly
        // all extra width goes to the text. Because c is reused, weighty 2 also holds for the
        // toolbar cell.
        c.weightx = 120;
        c.weighty = 2;
        c.gridheight = 2;
        bottomPanel.add(scroller, c);
        c.gridx++;
        c.gridheight = 1;
        c.weightx = 1;
        JToolBar toolbar = new JToolBar();
        toolbar.setOrientation(JToolBar.VERTICAL);
        toolbar.setFloatable(false);
        for (Action action : actions) {
            toolbar.add(action);
        }
        bottomPanel.add(toolbar, c);

        add(bottomPanel, BorderLayout.SOUTH);
        // Registered last, after every field is set, so doOnConstraintUpdate can receive the
        // events posted by the list panels' selection listeners.
        context.getEventBus().register(this);
    }

    /**
     * Returns the property only for the four string list tabs; the device, time and tag tabs give
     * null.
     */
    public RecordProperty getSelectedEditableProperty() {
        Component selected = tabs.getSelectedComponent();
        if (selected instanceof BreakerIDConstraintPanel)
            return RecordProperty.BREAKER_ID;
        if (selected instanceof BreakerTypeConstraintPanel)
            return RecordProperty.BREAKER_TYPE;
        if (selected instanceof CircuitIDConstraintPanel)
            return RecordProperty.CIRCUIT_ID;
        if (selected instanceof SubstationConstraintPanel)
            return RecordProperty.SUBSTATION;
        return null;
    }

    /**
     * Picks the list panel of the selected tab and returns its first selected value in list order,
     * leaving out the All line. Returns null when only All or nothing is selected, or when the
     * selected tab is not one of the four string lists.
     */
    public String getSelectedValue(RecordProperty property) {
        Component selected = tabs.getSelectedComponent();
        List<String> values = Collections.emptyList();
        if (selected instanceof BreakerIDConstraintPanel)
            values = breakerIDPanel.getSelectedValues();
        else if (selected instanceof BreakerTypeConstraintPanel)
            values = breakerTypePanel.getSelectedValues();
        else if (selected instanceof CircuitIDConstraintPanel)
            values = circuitIDPanel.getSelectedValues();
        else if (selected instanceof SubstationConstraintPanel)
            values = substationPanel.getSelectedValues();
        if (values.size() > 0)
            return values.get(0);
        return null;
    }

    /**
     * Every tab adds its restrictions to the same Criteria, where Hibernate combines them with
     * AND. A list tab with only All selected adds nothing, so it does not narrow the search.
     */
    public void applyConstraints(Criteria c) {
        breakerIDPanel.applyConstraints(c);
        breakerTypePanel.applyConstraints(c);
        circuitIDPanel.applyConstraints(c);
        substationPanel.applyConstraints(c);
        devicePanel.applyConstraints(c);
        timePanel.applyConstraints(c);
        tagPanel.applyConstraints(c);
    }

    /**
     * Each list tab goes back to its All line (row 0), which applyConstraints and
     * constraint2String treat as no constraint.
     */
    public void reset() {
        breakerIDPanel.reset();
        breakerTypePanel.reset();
        circuitIDPanel.reset();
        substationPanel.reset();
        devicePanel.reset();
        timePanel.reset();
        tagPanel.reset();
        verboseConstraintArea.setText("");
    }

    @Subscribe
    public void doOnConstraintUpdate(ConstraintsUpdatedEvent ev) {
        String breaker = breakerIDPanel.constraint2String();
        String type = breakerTypePanel.constraint2String();
        String circuit = circuitIDPanel.constraint2String();
        String substation = substationPanel.constraint2String();
        String device = devicePanel.constraint2String();
        String time = timePanel.constraint2String();
        String tags = tagPanel.constraint2String();
        StringBuilder result = new StringBuilder(256);
        result.append(context.getResReader().getString("search.constraints.breaker-id.tab-title"));
        result.append(": ");
        result.append(breaker);
        result.append("; ");
        result.append(context.getResReader().getString("search.constraints.breaker-type.tab-title"));
        result.append(": ");
        result.append(type);
        result.append("; ");
        result.append(context.getResReader().getString("search.constraints.circuit.tab-title"));
        result.append(": ");
        result.append(circuit);
        result.append("; ");
        result.append(context.getResReader().getString("search.constraints.substation.tab-title"));
        result.append(": ");
        result.append(substation);
        result.append("; ");
        result.append(context.getResReader().getString("search.constraints.device.tab-title"));
        result.append(": ");
        result.append(device);
        result.append("; ");
        result.append(context.getResReader().getString("search.constraints.time.tab-title"));
        result.append(":");
        result.append(time);
        result.append("; ");
        result.append(context.getResReader().getString("search.constraints.tags.tab-title"));
        result.append(":");
        result.append(tags);
        result.append("; ");

        // Replaces the previous summary as a whole.
        verboseConstraintArea.setText(result.toString());
    }

    /**
     * Each setter refills one list panel. setValues suppresses update events while it clears the
     * old value rows' selection and reloads the sorted list, keeping the All line's selection.
     */
    public void setBreakerIdConstraints(List<String> allValues) {
        breakerIDPanel.setValues(allValues);
    }

    public void setBreakerTypeConstraints(List<String> allValues) {
        breakerTypePanel.setValues(allValues);
    }

    public void setDeviceConstraints(List<Device> allValues) {
        devicePanel.setValues(allValues);
    }

    public void setSubstationConstraints(List<String> allValues) {
        substationPanel.setValues(allValues);
    }

    public void setCircuitConstraints(List<String> allValues) {
        circuitIDPanel.setValues(allValues);
    }


    /**
     * Passes null actions, so right-clicking a device row selects it but shows no popup menu.
     */
    private class DeviceConstraintPanel extends ListConstraintPanel<Device> {
        private DeviceConstraintPanel(Context context) {
            super(context, RecordProperty.DEVICE, null);
        }
    }

    private class CircuitIDConstraintPanel extends ListConstraintPanel<String> {
        private CircuitIDConstraintPanel(Context context) {
            super(context, RecordProperty.CIRCUIT_ID, popupActions);
        }
    }


    private class SubstationConstraintPanel extends ListConstraintPanel<String> {
        private SubstationConstraintPanel(Context context) {
            super(context, RecordProperty.SUBSTATION, popupActions);
        }
    }

    private class BreakerTypeConstraintPanel extends ListConstraintPanel<String> {
        private BreakerTypeConstraintPanel(Context context) {
            super(context, RecordProperty.BREAKER_TYPE, popupActions);
        }
    }

    /**
     * The four string list panels are separate subclasses so that the instanceof checks in
     * getSelectedEditableProperty and getSelectedValue can tell the selected tab apart.
     */
    private class BreakerIDConstraintPanel extends ListConstraintPanel<String> {
        private BreakerIDConstraintPanel(Context context) {
            super(context, RecordProperty.BREAKER_ID, popupActions);
        }
    }
}
