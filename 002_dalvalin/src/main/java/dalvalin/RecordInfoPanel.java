/*
 * Shows one record's analysis results in a read-only Swing panel: a tabbed pane with one results
 * sub-panel per phase (L1, L2, L3) sits above a four-column grid of labelled timing, clamp, test,
 * type, tag, identification and comment fields. The constructor creates every component with
 * texts, icons and fonts from the context's resource reader, then calls buildUI to place them.
 * update(Record) copies a record into the fields, borders and tab states, and falls back to
 * clear() when the record is null. setSelectedView switches the visible phase tab. The inner
 * PhaseResultsPanel reads the outer context, so it can only be built once context is set.
 */
package dalvalin;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import dalvalin.common.Context;
import dalvalin.common.ResourceReader;
import dalvalin.common.utils.SwingUtils;
import dalvalin.profile.bean.AnalysisResults;
import dalvalin.profile.bean.Device;
import dalvalin.profile.bean.Phase;
import dalvalin.profile.bean.PhaseResults;
import dalvalin.profile.bean.Record;
import dalvalin.replaypro.swing.text.AnalysisClampTextField;
import dalvalin.replaypro.swing.text.AnalysisCurrentField;
import dalvalin.replaypro.swing.text.AnalysisTestTextfield;
import dalvalin.replaypro.swing.text.AnalysisTextField;
import dalvalin.replaypro.swing.text.AnalysisTimeTextField;
import dalvalin.replaypro.swing.text.AnalysisTimestampValueField;
import dalvalin.replaypro.swing.text.AnalysisTypeTextField;
import dalvalin.replaypro.swing.text.AnalysisVoltageField;
import dalvalin.replaypro.swing.text.BoolTagCheckBox;

import net.java.plaf.windows.xp.XPTabbedPaneUI;

/**
 * Components are final fields created once; update and clear only change their contents and never
 * replace the components themselves.
 */
public class RecordInfoPanel extends JPanel {

    /** phase results panels container */
    protected final JTabbedPane phaseResultsTabbedPane;
    /**
     * Phase sub-panels in tab order: L1 at index 0, L2 at 1, L3 at 2. The setEnabledAt calls, the
     * selection in update and setSelectedView all rely on this order.
     */
    protected final PhaseResultsPanel L1PhaseResultsPnl;
    protected final PhaseResultsPanel L2PhaseResultsPnl;
    protected final PhaseResultsPanel L3PhaseResultsPnl;

    /**
     * Record-level timing fields. In update, the A, B and C main-contact fields take their
     * modified flag from the L1, L2 and L3 phase results respectively.
     */
    protected final AnalysisTimeTextField mconAField;
    protected final AnalysisTimeTextField mconBField;
    protected final AnalysisTimeTextField mconCField;
    protected final AnalysisTimeTextField spreadField;
    protected final AnalysisTimeTextField relayField;
    protected final AnalysisClampTextField clampField;
    protected final AnalysisTestTextfield testField;
    protected final AnalysisTypeTextField typeField;
    protected final AnalysisTimestampValueField dateField;
    protected final AnalysisTextField brkrIdField;
    protected final AnalysisTextField circuitIdField;
    protected final AnalysisTextField substationField;
    protected final AnalysisTextField brkrTypeField;
    /**
     * Tag checkboxes only display the record's tag flags; the constructor disables them so the
     * user cannot toggle them.
     */
    protected final JCheckBox tag1Checkbox;
    protected final JCheckBox tag2Checkbox;
    protected final JCheckBox tag3Checkbox;
    protected final JCheckBox tag4Checkbox;
    protected final JLabel mconALbl;
    protected final JLabel mconBLbl;
    protected final JLabel mconCLbl;
    protected final JLabel clampLbl;
    protected final JLabel testLbl;
    protected final JLabel typeLbl;
    protected final JLabel dateLbl;
    protected final JLabel brkrIdLbl;
    protected final JLabel brkrTypeLbl;
    protected final JLabel circuitLbl;
    protected final JLabel substationLbl;
    protected final JLabel tag1Lbl;
    protected final JLabel tag2Lbl;
    protected final JLabel tag3Lbl;
    protected final JLabel tag4Lbl;
    protected final JLabel spreadLbl;
    protected final JLabel relayLbl;
    /**
     * Shows the record comment flattened onto one line of text, as done in update.
     */
    protected final JTextArea commentArea;
    protected final JLabel commentLbl;
    /**
     * Supplies the resource reader for every label, title, icon and font; the inner phase panels
     * read it from the enclosing instance as well.
     */
    protected final Context context;

    public RecordInfoPanel(Context ctx) {
        // initialize new objects with default values for display
        this.context = ctx;
        ResourceReader res = ctx.getResReader();
        // context must already be assigned at this point, because each PhaseResultsPanel
        // constructor reads context.getResReader() from the enclosing instance; building these
        // panels before that assignment would throw a NullPointerException.
        this.L1PhaseResultsPnl = new PhaseResultsPanel();
        this.L2PhaseResultsPnl = new PhaseResultsPanel();
        this.L3PhaseResultsPnl = new PhaseResultsPanel();
        this.phaseResultsTabbedPane = new JTabbedPane(JTabbedPane.TOP);
        phaseResultsTabbedPane.setBorder(null);
        // Set xp tab layout
        phaseResultsTabbedPane.setUI(new XPTabbedPaneUI());
        // Tabs are added in L1, L2, L3 order so that a tab's index equals its phase position,
        // which setSelectedView takes from Phase.ordinal().
        phaseResultsTabbedPane.addTab(res.getString("analysisResults.phaseTab.title-L1"), res
                .getIcon("analysisResults.phaseTab.icon-L1"), L1PhaseResultsPnl);
        phaseResultsTabbedPane.addTab(res.getString("analysisResults.phaseTab.title-L2"), res
                .getIcon("analysisResults.phaseTab.icon-L2"), L2PhaseResultsPnl);
        phaseResultsTabbedPane.addTab(res.getString("analysisResults.phaseTab.title-L3"), res
                .getIcon("analysisResults.phaseTab.icon-L3"), L3PhaseResultsPnl);
        phaseResultsTabbedPane.setFont(new Font("SansSerif", Font.BOLD, 12));
        // Only the L1 tab starts enabled; update later enables each tab according to whether that
        // phase has results.
        phaseResultsTabbedPane.setEnabledAt(1, false);
        phaseResultsTabbedPane.setEnabledAt(2, false);
        this.mconAField = new AnalysisTimeTextField();
        this.mconBField = new AnalysisTimeTextField();
        this.mconCField = new AnalysisTimeTextField();
        this.spreadField = new AnalysisTimeTextField();
        this.relayField = new AnalysisTimeTextField();
        this.clampField = new AnalysisClampTextField(ctx.getResReader());
        this.testField = new AnalysisTestTextfield(ctx.getResReader());
        this.typeField = new AnalysisTypeTextField(ctx.getResReader());
        this.dateField = new AnalysisTimestampValueField();
        this.brkrIdField = new AnalysisTextField();
        this.circuitIdField = new AnalysisTextField();
        this.brkrTypeField = new AnalysisTextField();
        this.substationField = new AnalysisTextField();
        this.mconALbl = new JLabel(res.getString("generic.analysis.mcona"));
        this.mconBLbl = new JLabel(res.getString("generic.analysis.mconb"));
        this.mconCLbl = new JLabel(res.getString("generic.analysis.mconc"));
        this.clampLbl = new JLabel(res.getString("generic.analysis.clamp"));
        this.testLbl = new JLabel(res.getString("generic.analysis.test"));
        this.typeLbl = new JLabel(res.getString("generic.analysis.type"));
        this.dateLbl = new JLabel(res.getString("generic.analysis.date"));
        this.brkrIdLbl = new JLabel(res.getString("generic.analysis.brkrid"));
        this.brkrTypeLbl = new JLabel(res.getString("generic.analysis.brkrtype"));
        this.circuitLbl = new JLabel(res.getString("generic.analysis.circuit"));
        this.substationLbl = new JLabel(res.getString("generic.analysis.substation"));
        this.tag1Lbl = new JLabel(res.getString("generic.analysis.tag1"));
        this.tag2Lbl = new JLabel(res.getString("generic.analysis.tag2"));
        this.tag3Lbl = new JLabel(res.getString("generic.analysis.tag3"));
        this.tag4Lbl = new JLabel(res.getString("generic.analysis.tag4"));
        // build tags boolean checkboxes
        this.tag1Checkbox = new BoolTagCheckBox();
        this.tag1Checkbox.setEnabled(false);
        this.tag2Checkbox = new BoolTagCheckBox();
        this.tag2Checkbox.setEnabled(false);
        this.tag3Checkbox = new BoolTagCheckBox();
        this.tag3Checkbox.setEnabled(false);
        this.tag4Checkbox = new BoolTagCheckBox();
        this.tag4Checkbox.setEnabled(false);
        this.spreadLbl = new JLabel(res.getString("generic.analysis.spread"));
        this.relayLbl = new JLabel(res.getString("generic.analysis.relay"));
        // comments
        this.commentLbl = new JLabel(res.getString("generic.analysis.comment"));
        // Created with 3 rows and 15 columns, but setRows(2) below lowers the preferred height to
        // two rows.
        this.commentArea = new JTextArea(3, 15);
        commentArea.setFont(context.getResReader().getFont("generic.comment-area.font"));
        commentArea.setForeground(SwingUtils.DALVALIN_DARK_BLUE);
        commentArea.setBackground(new Color(255, 255, 255));
        commentArea.setOpaque(false);
        // Not focusable, so keyboard focus skips the area; with line wrap on, long comments break
        // at the area's width instead of running on in one line.
        commentArea.setFocusable(false);
        commentArea.setRows(2);
        commentArea.setLineWrap(true);
        commentArea.setBorder(BorderFactory.createTitledBorder(context.getResReader().getString(
                "generic.comment-area.border")));
        // Layout runs last, once every component field above is non-null, since buildUI adds them
        // all.
        buildUI(ctx);
    }

    /**
     * Places components on a GridBagLayout with four columns, reusing one constraints object c
     * whose gridx and gridy act as a cursor: each row starts at gridx 0 and advances gridy, and
     * any setting not reset carries over to later add calls.
     */
    protected void buildUI(Context ctx) {
        GridBagLayout layout = new GridBagLayout();
        this.setLayout(layout);
        GridBagConstraints c = new GridBagConstraints();
        // Equal weights and horizontal fill make every cell share extra width and stretch its
        // component across it.
        c.weightx = 1;
        c.weighty = 1;
        c.insets = new Insets(2, 2, 2, 2);
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Width of the grid: label, field, label, field. Full-width rows use gridwidth = columns
        // (4); single-field rows use one label cell plus columns - 1 = 3 field cells.
        final int columns = 4;
        c.gridwidth = columns;
        // phase tabs header
        this.add(phaseResultsTabbedPane, c);
        // Back to one cell per component for the paired rows that follow.
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy++;
        // main contacts, clamp, test, type, spread and relay
        this.add(mconALbl, c);
        c.gridx++;
        this.add(mconAField, c);
        c.gridx++;
        this.add(clampLbl, c);
        c.gridx++;
        this.add(clampField, c);
        c.gridx = 0;
        c.gridy++;
        this.add(mconBLbl, c);
        c.gridx++;
        this.add(mconBField, c);
        c.gridx++;
        this.add(testLbl, c);
        c.gridx++;
        this.add(testField, c);
        c.gridx = 0;
        c.gridy++;
        this.add(mconCLbl, c);
        c.gridx++;
        this.add(mconCField, c);
        c.gridx++;
        this.add(typeLbl, c);
        c.gridx++;
        this.add(typeField, c);
        c.gridx = 0;
        c.gridy++;
        this.add(spreadLbl, c);
        c.gridx++;
        this.add(spreadField, c);
        c.gridx++;
        this.add(relayLbl, c);
        c.gridx++;
        this.add(relayField, c);

        // boolean tags
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = columns;
        // weightx is raised to 2 here and never lowered, so every row added after this one, down
        // to the comment area, is also added with weight 2.
        c.weightx=2;
        // One row of eight equal cells holds the four label and checkbox pairs side by side.
        JPanel tags = new JPanel(new GridLayout(1, 8));
        tags.add(tag1Lbl);
        tags.add(tag1Checkbox);
        tags.add(tag2Lbl);
        tags.add(tag2Checkbox);
        tags.add(tag3Lbl);
        tags.add(tag3Checkbox);
        tags.add(tag4Lbl);
        tags.add(tag4Checkbox);
        this.add(tags, c);
        c.gridx = 0;
        c.gridy++;
        // The date, breaker, breaker type, circuit and substation rows each use one label cell and
        // a field spanning the other three, so gridwidth is switched between 1 and 3 on every row.
        c.gridwidth = 1;
        this.add(dateLbl, c);
        c.gridx++;
        c.gridwidth = columns -1;
        this.add(dateField, c);
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        this.add(brkrIdLbl, c);
        c.gridx++;
        c.gridwidth = columns -1;
        this.add(brkrIdField, c);
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        this.add(brkrTypeLbl, c);
        c.gridx++;
        c.gridwidth = columns -1;
        this.add(brkrTypeField, c);
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        this.add(circuitLbl, c);
        c.gridx++;
        c.gridwidth = columns -1;
        this.add(circuitIdField, c);
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        this.add(substationLbl, c);
        c.gridx++;
        c.gridwidth = columns -1;
        this.add(substationField, c);
        // comment box
        c.gridx = 0;
        c.gridy++;
        // The comment area spans the whole width, like the tab pane at the top.
        c.gridwidth = columns;
        this.add(commentArea, c);
        // Placeholder title of a single space until update sets a border titled with the record
        // number and device serial.
        this.setBorder(BorderFactory.createTitledBorder(" "));
    }

    /**
     * Update panel with given record.
     * 
     * @param record the Record, which could be NULL
     */
    public void update(Record record) {
        // A null record resets the fields through clear() and returns before anything reads the
        // record.
        if (record == null) {
            clear();
            return;
        }
        // A record with no main device shows an empty device in the title.
        this.setBorder(BorderFactory.createTitledBorder(context
                .getResReader()
                .getString("record_info_panel.title_format",
                        new Object[] { record.getRecordNumber(),
                                record.getDevice() == null ? "" : record.getDevice().getSerial() })));

        // Each phase panel's border shows its device's product code and serial; when the record
        // has no device for that phase, setBorder is skipped and the panel keeps the border it
        // already had.
        if (record.getDevice() != null) {
            Device device = record.getDevice();
            String titleStr = context
                    .getResReader()
                    .getString("recordInfoPanel.phasePanel.borderTitle",
                            new Object[] { device.getProduct().getCode(), device.getSerial() });
            L1PhaseResultsPnl.setBorder(BorderFactory.createTitledBorder(titleStr));
        }

        if (record.getDeviceL2() != null) {
            Device device = record.getDeviceL2();
            String titleStr = context
                    .getResReader()
                    .getString("recordInfoPanel.phasePanel.borderTitle",
                            new Object[] { device.getProduct().getCode(), device.getSerial() });
            L2PhaseResultsPnl.setBorder(BorderFactory.createTitledBorder(titleStr));
        }

        if (record.getDeviceL3() != null) {
            Device device = record.getDeviceL3();
            String titleStr = context
                    .getResReader()
                    .getString("recordInfoPanel.phasePanel.borderTitle",
                            new Object[] { device.getProduct().getCode(), device.getSerial() });
            L3PhaseResultsPnl.setBorder(BorderFactory.createTitledBorder(titleStr));
        }
        // From here on the analysis results and all three phase results are dereferenced without
        // null checks, so a non-null record must carry them.
        AnalysisResults analysis = record.getAnalysisResults();
        L1PhaseResultsPnl.setResults(analysis.getL1Results());
        L2PhaseResultsPnl.setResults(analysis.getL2Results());
        L3PhaseResultsPnl.setResults(analysis.getL3Results());
        // A tab is enabled only when its phase has results; for example, a record with L1 results
        // only leaves tabs 1 and 2 disabled.
        phaseResultsTabbedPane.setEnabledAt(0, analysis.getL1Results().hasValue());
        phaseResultsTabbedPane.setEnabledAt(1, analysis.getL2Results().hasValue());
        phaseResultsTabbedPane.setEnabledAt(2, analysis.getL3Results().hasValue());
        // Selection returns to the L1 tab on every update, whether or not that tab was just
        // enabled.
        phaseResultsTabbedPane.setSelectedIndex(0);
        mconAField.setValue(analysis.getMainConA());
        mconBField.setValue(analysis.getMainConB());
        mconCField.setValue(analysis.getMainConC());
        spreadField.setValue(record.getAnalysisResults().getSpread());
        relayField.setValue(analysis.getRelay());
        clampField.setValue(record.getCurrentProbe());
        // Each coded field's tooltip repeats its value's toString(); getValue() is dereferenced
        // directly, so setValue must leave a non-null value.
        clampField.setToolTipText(clampField.getValue().toString());
        testField.setValue(record.getOperation());
        testField.setToolTipText(testField.getValue().toString());
        typeField.setValue(record.getEventType());
        typeField.setToolTipText(typeField.getValue().toString());
        dateField.setValue(record.getTimestamp());
        brkrIdField.setValue(record.getBreaker());
        brkrTypeField.setValue(record.getType());
        circuitIdField.setValue(record.getCircuit());
        substationField.setValue(record.getSubstation());
        tag1Checkbox.setSelected(record.isTag1Enabled());
        tag2Checkbox.setSelected(record.isTag2Enabled());
        tag3Checkbox.setSelected(record.isTag3Enabled());
        tag4Checkbox.setSelected(record.isTag4Enabled());
        // A null comment becomes the empty string so the length check below cannot fail.
        String comment = (record.getComment() == null) ? "" : record.getComment();
        // Every carriage return and line feed is replaced by a space, one for one: "a", CR, LF,
        // "b" becomes "a", two spaces, "b".
        commentArea.setText((comment.length() > 0)
                ? comment.replaceAll("[\\n\\r]", " ") : "");
        commentArea.setCaretPosition(0);
        String modifiedTooltipText = context.getResReader().getString("generic.analysis.modifiedField");
        // Main contacts A, B and C take their modified state from the L1, L2 and L3 results, and
        // each call is given the shared modified-field tooltip text from the resources.
        SwingUtils.configureModifiedAnalysisField(mconAField, analysis.getL1Results()
                .isMConModified(), modifiedTooltipText);
        SwingUtils.configureModifiedAnalysisField(mconBField, analysis.getL2Results()
                .isMConModified(), modifiedTooltipText);
        SwingUtils.configureModifiedAnalysisField(mconCField, analysis.getL3Results()
                .isMConModified(), modifiedTooltipText);
    }

    /**
     * Shows the tab at the phase's ordinal, so the Phase constants must be ordered like the tabs
     * (L1, L2, L3); null falls back to the L1 tab. An ordinal of 3 or more would make
     * setSelectedIndex throw IndexOutOfBoundsException.
     */
    public void setSelectedView(Phase phase) {
        if (phase == null) {
            phaseResultsTabbedPane.setSelectedIndex(0);
        } else {
            phaseResultsTabbedPane.setSelectedIndex(phase.ordinal());
        }
    }

    /**
     * Reset all data to default values.
     */
    private void clear() {
        // Tab enabled states, tab selection and borders are not touched here, so they keep
        // whatever the last shown record set.
        L1PhaseResultsPnl.clear();
        L2PhaseResultsPnl.clear();
        L3PhaseResultsPnl.clear();
        // -1 is the value written to every timing field when there is no record, as
        // PhaseResultsPanel.clear does for its timing and current fields.
        mconAField.setValue(-1);
        mconBField.setValue(-1);
        mconCField.setValue(-1);
        spreadField.setValue(-1);
        relayField.setValue(-1);
        // The clamp, test, type and date fields are emptied through setText, while the
        // identification fields below are reset through setValue("").
        clampField.setText("");
        clampField.setToolTipText("");
        testField.setText("");
        testField.setToolTipText("");
        typeField.setText("");
        typeField.setToolTipText(typeField.getValue().toString());
        dateField.setText("");
        brkrIdField.setValue("");
        brkrTypeField.setValue("");
        circuitIdField.setValue("");
        substationField.setValue("");
        tag1Checkbox.setSelected(false);
        tag2Checkbox.setSelected(false);
        tag3Checkbox.setSelected(false);
        tag4Checkbox.setSelected(false);
        commentArea.setText("");
    }

    /**
     * Non-static inner class so it can read the enclosing panel's context for its labels; one
     * instance sits in each phase tab.
     */
    private class PhaseResultsPanel extends JPanel {

        /**
         * Fields are built at declaration, so they exist before the constructor lays them out.
         */
        protected final AnalysisTimeTextField ltchField = new AnalysisTimeTextField();
        protected final AnalysisTimeTextField bffrField = new AnalysisTimeTextField();
        protected final AnalysisTimeTextField aconField = new AnalysisTimeTextField();
        protected final AnalysisTimeTextField endField = new AnalysisTimeTextField();
        protected final AnalysisCurrentField ipkField = new AnalysisCurrentField();
        protected final AnalysisCurrentField ipltField = new AnalysisCurrentField();
        protected final AnalysisVoltageField vIniField = new AnalysisVoltageField();
        protected final AnalysisVoltageField vMinField = new AnalysisVoltageField();

        protected final JLabel ltchLbl;
        protected final JLabel bffrLbl;
        protected final JLabel aconLbl;
        protected final JLabel endLbl;
        protected final JLabel ipkLbl;
        protected final JLabel ipltLbl;
        protected final JLabel vIniLbl;
        protected final JLabel vMinLbl;

        /**
         * Builds the labels from the outer context's resource reader, then places them with the
         * same constraint-cursor pattern as buildUI: gridx steps across a row, then resets to 0
         * while gridy advances, giving four rows of two label and field pairs.
         */
        PhaseResultsPanel() {
            ResourceReader res = context.getResReader();
            ltchLbl = new JLabel(res.getString("generic.analysis.latch"));
            bffrLbl = new JLabel(res.getString("generic.analysis.bffr"));
            aconLbl = new JLabel(res.getString("generic.analysis.acon"));
            endLbl = new JLabel(res.getString("generic.analysis.end"));
            ipkLbl = new JLabel(res.getString("generic.analysis.ipk"));
            ipltLbl = new JLabel(res.getString("generic.analysis.iplt"));
            vIniLbl = new JLabel(res.getString("generic.analysis.vini"));
            vMinLbl = new JLabel(res.getString("generic.analysis.vmin"));
            GridBagLayout layout = new GridBagLayout();
            this.setLayout(layout);
            GridBagConstraints c = new GridBagConstraints();
            c.weightx = 1;
            c.weighty = 1;
            c.insets = new Insets(2, 2, 2, 2);
            c.gridx = 0;
            c.gridy = 0;
            c.anchor = GridBagConstraints.WEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            // timings on the left, currents and voltages on the right
            this.add(ltchLbl, c);
            c.gridx++;
            this.add(ltchField, c);
            c.gridx++;
            this.add(ipkLbl, c);
            c.gridx++;
            this.add(ipkField, c);
            c.gridx = 0;
            c.gridy++;
            this.add(bffrLbl, c);
            c.gridx++;
            this.add(bffrField, c);
            c.gridx++;
            this.add(ipltLbl, c);
            c.gridx++;
            this.add(ipltField, c);
            c.gridx = 0;
            c.gridy++;
            this.add(aconLbl, c);
            c.gridx++;
            this.add(aconField, c);
            c.gridx++;
            this.add(vIniLbl, c);
            c.gridx++;
            this.add(vIniField, c);
            c.gridx = 0;
            c.gridy++;
            this.add(endLbl, c);
            c.gridx++;
            this.add(endField, c);
            c.gridx++;
            this.add(vMinLbl, c);
            c.gridx++;
            this.add(vMinField, c);
        }

        /**
         * Copies one phase's results into its eight fields; results must not be null. Only the
         * four timing fields get modified markers, through the two-argument form that takes no
         * tooltip text.
         */
        public void setResults(PhaseResults results) {
            ltchField.setValue(results.getLatch());
            bffrField.setValue(results.getBuffer());
            aconField.setValue(results.getAcon());
            endField.setValue(results.getEnd());
            ipkField.setValue(results.getIpk());
            ipltField.setValue(results.getIplt());
            vIniField.setValue(results.getvIni());
            vMinField.setValue(results.getvMin());
            SwingUtils.configureModifiedAnalysisField(ltchField, results.isLatchModified());
            SwingUtils.configureModifiedAnalysisField(bffrField, results.isBufferTimeModified());
            SwingUtils.configureModifiedAnalysisField(aconField, results.isAConModified());
            SwingUtils.configureModifiedAnalysisField(endField, results.isEndTimeModified());
        }

        /**
         * Timing and current fields are reset with -1 and voltage fields with 0.0; modified
         * markers set by setResults are left as they were.
         */
        public void clear() {
            ltchField.setValue(-1);
            bffrField.setValue(-1);
            aconField.setValue(-1);
            endField.setValue(-1);
            ipkField.setValue(-1);
            ipltField.setValue(-1);
            vIniField.setValue(0.0);
            vMinField.setValue(0.0);
        }

    }
}
