/*
 * Builds the control strip for one plotted series: a visibility checkbox, a button coloured with
 * the series paint, current and voltage read-outs, optional L1/L2/L3 radio buttons and a small
 * summary line. Every user action is forwarded to a caller-supplied Swing Action as a new
 * ActionEvent whose source is the SeriesKey and whose id carries the chosen state. The read-outs
 * are driven from outside through setCurrentValue and setVoltageValue, which either show an
 * absolute value or a delta against the last primary value.
 */
package dalvalin.replaypro.graph;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import dalvalin.common.Constants;
import dalvalin.common.ResourceReader;
import dalvalin.common.utils.ApplicationFont;
import dalvalin.profile.bean.Phase;
import dalvalin.profile.bean.Record;

public class SeriesControls extends JPanel {

    /**
     * The current read-out uses the bold pair and the voltage read-out the plain pair; the italic
     * variant of each is used when a delta is shown.
     */
    protected static final Font DEFAULT_BOLD_FONT = ApplicationFont.SansSerif_BOLD_11;

    protected static final Font DEFAULT_PLAIN_FONT = ApplicationFont.SansSerif_PLAIN_11;

    protected static final Font ITALIC_BOLD_FONT = ApplicationFont.SansSerif_BOLDITALIC_11;

    protected static final Font ITALIC_PLAIN_FONT = ApplicationFont.SansSerif_PLAINITALIC_11;

    private final SeriesKey seriesKey;

    private JCheckBox checkbox;

    private DualDeltaValueTextField currentValueTxt;

    private DualDeltaValueTextField voltageValueTxt;

    private JRadioButton l1Selector, l2Selector, l3Selector;

    private JButton button;

    /**
     * True only when a phase-select action was passed; this decides both that the button shows no
     * phase number and that the phase radio buttons may be laid out.
     */
    private boolean createPhaseSelector;

    private JLabel summaryLbl;

    /**
     * Any of the three actions may be null, which leaves that control without a listener or
     * tooltip; a non-null action must carry a SHORT_DESCRIPTION, because toString is called on it.
     */
    public SeriesControls(ResourceReader resources, SeriesKey key, Action toggleActn, final Action selectActn, final Action phaseSlctActn) {
        this.seriesKey = key;
        this.createPhaseSelector = phaseSlctActn != null;
        this.checkbox = new JCheckBox();
        checkbox.setSelected(true);
        checkbox.setOpaque(false);
        checkbox.setMargin(Constants.ZERO_INSETS);
        if (toggleActn != null) {
            checkbox.setToolTipText(toggleActn.getValue(Action.SHORT_DESCRIPTION).toString());
            checkbox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The id encodes the new checkbox state (1 checked, 0 unchecked) so the action
                    // can tell showing from hiding without reading the checkbox.
                    ActionEvent event = new ActionEvent(seriesKey, checkbox.isSelected() ? 1 : 0, null);
                    toggleActn.actionPerformed(event);
                }
            });
        }

        this.button = new ColoredButton();
        button.setBackground(key.getPaint());
        // Without a phase selector the button shows the one-based phase number instead, e.g. a
        // phase with ordinal 1 shows "2".
        if (phaseSlctActn == null) {
            button.setText(Integer.toString(key.getPhase().ordinal() + 1));
        }

        if (selectActn != null) {
            button.setToolTipText(selectActn.getValue(Action.SHORT_DESCRIPTION).toString());
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Selection carries no state, so the id is always 0 and only the source key
                    // matters.
                    ActionEvent event = new ActionEvent(seriesKey, 0, null);
                    selectActn.actionPerformed(event);
                }
            });
        }

        // The character is appended to every formatted value, giving read-outs like "1.25A".
        this.currentValueTxt = new DualDeltaValueTextField('A');

        this.currentValueTxt.setDefaultFont(DEFAULT_BOLD_FONT);
        this.currentValueTxt.setDeltaFont(ITALIC_BOLD_FONT);
        this.currentValueTxt.setDefaultTooltip(resources.getString(
            "graph.record_controls.current_default_tooltip"));
        this.currentValueTxt.setDeltaTooltip(resources.getString(
            "graph.record_controls.current_delta_tooltip"));

        this.voltageValueTxt = new DualDeltaValueTextField('V');

        this.voltageValueTxt.setDefaultFont(DEFAULT_PLAIN_FONT);
        this.voltageValueTxt.setDeltaFont(ITALIC_PLAIN_FONT);

        this.voltageValueTxt.setDefaultTooltip(resources.getString(
            "graph.record_controls.voltage_default_tooltip"));
        this.voltageValueTxt.setDeltaTooltip(resources.getString(
            "graph.record_controls.voltage_delta_tooltip"));

        this.l1Selector = new JRadioButton();
        l1Selector.setForeground(resources.getColor("phase_color.L1"));
        l1Selector.setOpaque(true);
        l1Selector.setText("L1");
        if (phaseSlctActn != null) {
            l1Selector.setToolTipText(phaseSlctActn.getValue(Action.SHORT_DESCRIPTION).toString());
            l1Selector.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The id is the phase ordinal, so the receiving action can look the phase up
                    // by position.
                    ActionEvent event = new ActionEvent(seriesKey, Phase.L1.ordinal(), null);
                    phaseSlctActn.actionPerformed(event);
                }
            });
        }
        l2Selector = new JRadioButton();
        l2Selector.setOpaque(true);
        l2Selector.setText("L2");
        l2Selector.setForeground(resources.getColor("phase_color.L2"));
        if (phaseSlctActn != null) {
            l2Selector.setToolTipText(phaseSlctActn.getValue(Action.SHORT_DESCRIPTION).toString());
            l2Selector.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    ActionEvent event = new ActionEvent(seriesKey, Phase.L2.ordinal(), null);
                    phaseSlctActn.actionPerformed(event);
                }
            });
        }
        l3Selector = new JRadioButton();
        l3Selector.setOpaque(true);
        l3Selector.setText("L3");
        l3Selector.setForeground(resources.getColor("phase_color.L3"));
        if (phaseSlctActn != null) {
            l3Selector.setToolTipText(phaseSlctActn.getValue(Action.SHORT_DESCRIPTION).toString());
            l3Selector.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    ActionEvent event = new ActionEvent(seriesKey, Phase.L3.ordinal(), null);
                    phaseSlctActn.actionPerformed(event);
                }
            });
        }
        // L1 starts selected whether or not the record has L1 recordings.
        l1Selector.setSelected(true);

        // The format string receives record number, breaker and timestamp in that order.
        summaryLbl = new JLabel(resources.getString("graph.record_controls.info_format",
            key.getRecord().getRecordNumber(),
            key.getRecord().getBreaker(),
            key.getRecord().getTimestamp()));
        summaryLbl.setFont(new Font("default", Font.PLAIN, 9));
        initLayout();
    }

    /**
     * Row 1 holds checkbox, button, both read-outs and any radio buttons left to right; row 2
     * holds only the summary label across the full width.
     */
    private void initLayout() {
        setBorder(BorderFactory.createTitledBorder(""));
        setOpaque(false);
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 1;
        c.gridx = 0;

        c.insets = Constants.ZERO_INSETS;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0d;
        add(checkbox, c);
        c.gridx++;
        add(button, c);

        c.gridx++;
        // A weight of 100 against 1 for the other cells makes the two read-outs take nearly all
        // extra horizontal space.
        c.weightx = 100.0d;
        c.insets = new Insets(0, 4, 0, 2);
        add(currentValueTxt, c);
        c.gridx++;
        add(voltageValueTxt, c);
        c.weightx = 1.0d;
        Record record = seriesKey.getRecord();
        // Radio buttons appear only when the record has more than one phase recorded and a
        // phase-select action exists; otherwise the constructed selectors are never added.
        if (record.hasMultiPhaseRecordings() && createPhaseSelector) {
            c.insets = Constants.ZERO_INSETS;
            c.gridy = 1;
            JPanel selectorPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
            selectorPanel.setBorder(null);
            // Only the buttons actually added join the group, so mutual exclusion covers just the
            // phases the record has.
            ButtonGroup group = new ButtonGroup();
            if (record.getRecordings().hasL1Recordings()) {
                c.gridx++;
                add(l1Selector, c);
                group.add(l1Selector);
            }
            if (record.getRecordings().hasL2Recordings()) {
                c.gridx++;
                add(l2Selector, c);
                group.add(l2Selector);
            }
            if (record.getRecordings().hasL3Recordings()) {
                c.gridx++;
                group.add(l3Selector);
                add(l3Selector, c);
            }
        }
        // Resetting gridx and using REMAINDER makes the summary span every column created above,
        // however many radio buttons were added.
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        add(summaryLbl, c);
    }

    public SeriesKey getSeriesKey() {
        return this.seriesKey;
    }

    /**
     * A primary value replaces the shown value and clears any delta; a non-primary value shows the
     * difference from the last primary value.
     */
    public void setVoltageValue(Double value, boolean isPrimary) {
        if (isPrimary) {
            this.voltageValueTxt.setFirstValue(value);
        }
        else {
            this.voltageValueTxt.setSecondValue(value);
        }
    }

    public void setCurrentValue(Double value, boolean isPrimary) {
        if (isPrimary) {
            this.currentValueTxt.setFirstValue(value);
        }
        else {
            this.currentValueTxt.setSecondValue(value);
        }
    }

    /**
     * Read-only, unfocusable field that shows either an absolute value or the difference of two
     * values, switching font and tooltip to mark which one is shown.
     */
    static class DualDeltaValueTextField extends JTextField {

        private Double firstValue, secondValue;

        private char unit;

        private Font defaultFont = DEFAULT_PLAIN_FONT;

        private Font deltaFont = DEFAULT_BOLD_FONT;

        private String defaultTooltip = "";

        private String deltaTooltip = "";

        DualDeltaValueTextField(char unit) {
            this.unit = unit;
            setEditable(false);
            setFocusable(false);
            setHorizontalAlignment(SwingConstants.CENTER);
        }

        public void setDefaultFont(Font font) {
            this.defaultFont = font;
        }

        public void setDeltaFont(Font font) {
            this.deltaFont = font;
        }

        public void setDefaultTooltip(String defaultTooltip) {
            this.defaultTooltip = defaultTooltip;
        }

        public void setDeltaTooltip(String deltaTooltip) {
            this.deltaTooltip = deltaTooltip;
        }

        /**
         * Resets the second value, so a delta set earlier is dropped; setSecondValue has to follow
         * this call to show a delta again.
         */
        public void setFirstValue(Double value) {
            this.firstValue = value;
            this.secondValue = null;
            if (firstValue == null || firstValue.isNaN()) {
                setText(Constants.EMPTY_FIELD_STRING);
                setFont(defaultFont);
            }
            else {
                setText(Constants.TWO_DIGIT_DECIMAL_FORMAT.format(value) + unit);
                setFont(defaultFont);
                setToolTipText(getText() + " " + defaultTooltip);
            }
        }

        /**
         * A null or NaN on either side shows the empty placeholder, so calling this before any
         * first value has been set always clears the field.
         */
        public void setSecondValue(Double value) {
            this.secondValue = value;
            if (secondValue == null || secondValue.isNaN() || firstValue == null || firstValue.isNaN()) {
                setText(Constants.EMPTY_FIELD_STRING);
                setFont(defaultFont);
            }
            else {
                // The delta is second minus first, e.g. first 2.5 and second 3.75 give 1.25 with
                // the unit appended.
                Double delta = secondValue - firstValue;
                setText(Constants.TWO_DIGIT_DECIMAL_FORMAT.format(delta) + unit);
                setToolTipText(getText() + " " + deltaTooltip);
                setFont(deltaFont);
            }
        }

    }

}
