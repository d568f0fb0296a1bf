/*
 * Shows one Record from a Glazed Lists EventList as a grid of formatted fields, with a horizontal
 * scroll bar whose value is the record's index in that list. The constructor injects resource
 * strings, registers a list listener, builds the layout with initLayout, then attaches the scroll
 * bar listener. Inserts and deletes in the list jump the panel to the last record or clear it when
 * the list empties. Moving the scroll bar, calling displayRecord or calling reloadRecordData all
 * go through displayRecordDetails, which fills every field and sets the counter text and scroll
 * bar position.
 */
package dalvalin.replaypro.handset;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.text.MessageFormat;

import javax.swing.Box;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.SwingConstants;

import dalvalin.Messages;
import dalvalin.WApplication;
import dalvalin.common.utils.SwingUtils;
import dalvalin.profile.bean.AnalysisResults;
import dalvalin.profile.bean.PhaseResults;
import dalvalin.profile.bean.Record;
import dalvalin.replaypro.ReplayProApplication;
import dalvalin.replaypro.swing.text.AnalysisClampTextField;
import dalvalin.replaypro.swing.text.AnalysisCurrentField;
import dalvalin.replaypro.swing.text.AnalysisTestTextfield;
import dalvalin.replaypro.swing.text.AnalysisTextField;
import dalvalin.replaypro.swing.text.AnalysisTimeTextField;
import dalvalin.replaypro.swing.text.AnalysisTimestampValueField;
import dalvalin.replaypro.swing.text.AnalysisTypeTextField;
import dalvalin.replaypro.swing.text.AnalysisVoltageField;

import org.jdesktop.application.Application;
import org.jdesktop.application.Resource;
import org.jdesktop.application.ResourceMap;

public class AnalysisDetailsPanel extends JPanel {
	private JFormattedTextField latchValueField;
	private JFormattedTextField ipkValueField;
	private JFormattedTextField bffrValueField;
	private JFormattedTextField ipltValueField;
	private JFormattedTextField aConValueField;
	private JFormattedTextField vIniValueField;
	private JFormattedTextField endValueField;
	private JFormattedTextField vMinValueField;
	private JFormattedTextField mConValueField;
	private JFormattedTextField clampValueField;
	private JFormattedTextField mCon2ValueField;
	private JFormattedTextField testValueField;
	private JFormattedTextField mCon3ValueField;
	private JFormattedTextField typeValueField;
	private JFormattedTextField timestampValueTextField;
	private JFormattedTextField substationValueTextField;
	private JFormattedTextField breakerIdValueTextField;
	private JFormattedTextField breakerTypeValueTextField;
	/**
	 * The list being browsed: the caller's list, or a new empty one when the constructor gets
	 * null; indexes into it drive the counter and the scroll bar.
	 */
	private EventList<Record> dataList;
	private JFormattedTextField currentSelectionField;
	/**
	 * Its value is the zero-based index of the shown record; maximum equals the list size and the
	 * visible amount is 1 once a record is shown.
	 */
	private JScrollBar recordScroller;
	private ResourceMap resource = Application.getInstance().getContext().getResourceMap(AnalysisDetailsPanel.class);

	/**
	 * Filled by resource.injectFields in the constructor, which must run before initLayout reads
	 * it for the titled border.
	 */
	@Resource(key = "borderText")
	private String borderText;

	/**
	 * MessageFormat pattern taking the one-based position as argument 0 and the list size as
	 * argument 1.
	 */
	@Resource(key = "recordCountText")
	private String recordCountText;
	/**
	 * Record last passed to displayRecordDetails; null until the first one is shown.
	 */
	private Record record;

	public AnalysisDetailsPanel(EventList<Record> records) {
		// Runs first so borderText and recordCountText hold their values before initLayout and
		// displayRecordDetails use them.
		resource.injectFields(this);
		this.dataList = (records == null ? new BasicEventList<Record>(10)
				: records);
		// The listener uses recordScroller, which initLayout creates further down, so it depends
		// on no list event arriving before the constructor finishes.
		this.dataList.addListEventListener(new ListEventListener<Record>() {
			@Override
			public void listChanged(ListEvent<Record> lev) {
				// Moves to the first change block only, so its type decides the action; an event
				// whose first block is an UPDATE changes nothing here.
				lev.next();
				if (lev.getType() == ListEvent.INSERT
						|| lev.getType() == ListEvent.DELETE) {
					// With a visible amount of 1, a maximum of size lets the value run from 0 to
					// size minus 1; for 3 records that is 0, 1 or 2.
					recordScroller.setMaximum(dataList.size());
					if (dataList.size() == 0) {
						clearFields();
					} else {
						// Show the last record in the list
						displayRecordDetails(
								dataList.get(dataList.size() - 1));
					}
				}
			}
		});
		initLayout();
		prepareListeners();
	}

	/**
	 * Must run after initLayout, because recordScroller does not exist before it.
	 */
	private void prepareListeners() {
		recordScroller.addAdjustmentListener(new AdjustmentListener() {
			@Override
			public void adjustmentValueChanged(AdjustmentEvent e) {
				final int index = e.getValue();
				// An empty list has nothing to show, so the event is ignored rather than indexing
				// into it.
				if (index < 0 || dataList.size() == 0) {
					return;
				}
				// The index is clamped to the last element; a value of 5 on a 3-record list shows
				// element 2.
				Record record = dataList
						.get(Math.min(index, dataList.size() - 1));
				displayRecordDetails(record);
			}
		});
	}

	/**
	 * Numeric fields go back to 0.0, text fields to empty, and the seven fields that
	 * displayRecordDetails can mark as modified lose that marking and get an empty tooltip.
	 */
	public void clearFields() {
		latchValueField.setValue(0.0);
		bffrValueField.setValue(0.0);
		ipkValueField.setValue(0.0);
		aConValueField.setValue(0.0);
		vIniValueField.setValue(0.0);
		endValueField.setValue(0.0);
		vMinValueField.setValue(0.0);
		mConValueField.setValue(0.0);
		clampValueField.setText("");
		ipltValueField.setValue(0.0);
		mCon2ValueField.setValue(0.0);
		testValueField.setText("");
		mCon3ValueField.setValue(0.0);
		typeValueField.setText("");
		timestampValueTextField.setText("");
		breakerIdValueTextField.setText("");
		breakerTypeValueTextField.setText("");
		substationValueTextField.setText("");
		SwingUtils.configureModifiedAnalysisField(latchValueField, false,
				"");
		SwingUtils.configureModifiedAnalysisField(bffrValueField, false, "");
		SwingUtils.configureModifiedAnalysisField(endValueField, false, "");
		SwingUtils.configureModifiedAnalysisField(aConValueField, false, "");
		SwingUtils.configureModifiedAnalysisField(mConValueField, false, "");
		SwingUtils.configureModifiedAnalysisField(mCon2ValueField, false,
				"");
		SwingUtils.configureModifiedAnalysisField(mCon3ValueField, false,
				"");
	}

	/**
	 * Records are located with indexOf, which compares with equals; a record not found in the list
	 * clears the fields instead of being shown.
	 */
	public void displayRecord(Record selectedRecord) {
		int index = dataList.indexOf(selectedRecord);
		if (index == -1) {
			clearFields();
			return;
		}
		
		displayRecordDetails(selectedRecord);
	}

	/**
	 * Expects a non-null record whose analysis results and all three phase results are non-null,
	 * since each is dereferenced without a check.
	 */
	private void displayRecordDetails(Record record) {
		this.record = record;
		// Probe, trip type and event type labels come from the application-wide resource map, with
		// keys built as a prefix constant followed by the record's value.
		ResourceMap rootResources = ReplayProApplication.getInstance()
				.getContext().getResourceMap(WApplication.class);
		AnalysisResults analysis = record.getAnalysisResults();
		PhaseResults l1Results = analysis.getL1Results();
		PhaseResults l2Results = analysis.getL2Results();
		PhaseResults l3Results = analysis.getL3Results();

		// LATCH
		latchValueField.setValue(l1Results.getLatch());
		bffrValueField.setValue(l1Results.getBuffer());
		aConValueField.setValue(l1Results.getAcon());
		endValueField.setValue(l1Results.getEnd());
		mConValueField.setValue(analysis.getMainConA());

		mCon2ValueField.setValue(analysis.getMainConB());
		mCon3ValueField.setValue(analysis.getMainConC());

		ipkValueField.setValue(l1Results.getIpk());
		ipltValueField.setValue(l1Results.getIplt());
		vMinValueField.setValue(l1Results.getvMin());
		vIniValueField.setValue(l1Results.getvIni());

		clampValueField.setValue(rootResources.getString(
				Messages.Probe_Key + record.getCurrentProbe()));
		testValueField.setValue(rootResources
				.getString(Messages.TripType_Key + record.getOperation()));
		typeValueField.setValue(rootResources.getString(
				Messages.TypeOfEvent_Key + record.getEventType()));

		timestampValueTextField.setValue(record.getTimestamp());

		breakerIdValueTextField.setValue(record.getBreaker());
		breakerTypeValueTextField.setValue(record.getType());
		substationValueTextField.setValue(record.getSubstation());
		// The counter is one-based: index 2 in a list of 5 formats as position 3 of 5; a record
		// missing from the list gives index -1 and shows position 0.
		int index = dataList.indexOf(record);
		currentSelectionField.setText(
				MessageFormat.format(recordCountText, (index + 1), dataList.size()));
		// When the value changes, the scroll bar listener fires and shows the same record again;
		// that second call sets an unchanged value, so no further event follows.
		recordScroller.setValue(index);
		recordScroller.setVisibleAmount(1);
		// The tooltip comes from this panel's own resource map, not from the application-wide one
		// used for the labels above.
		String tooltip = resource.getString("analysis.modified.tooltip");
		// Main contact flags are taken per phase: mCon from L1, mCon2 from L2 and mCon3 from L3.
		SwingUtils.configureModifiedAnalysisField(latchValueField,
				l1Results.isLatchModified(), tooltip);
		SwingUtils.configureModifiedAnalysisField(bffrValueField,
				l1Results.isBufferTimeModified(), tooltip);
		SwingUtils.configureModifiedAnalysisField(endValueField,
				l1Results.isEndTimeModified(), tooltip);
		SwingUtils.configureModifiedAnalysisField(aConValueField,
				l1Results.isAConModified(), tooltip);
		SwingUtils.configureModifiedAnalysisField(mConValueField,
				l1Results.isMConModified(), tooltip);
		SwingUtils.configureModifiedAnalysisField(mCon2ValueField,
				l2Results.isMConModified(), tooltip);
		SwingUtils.configureModifiedAnalysisField(mCon3ValueField,
				l3Results.isMConModified(), tooltip);
	}

	/**
	 * Re-reads the current Record object so edits to its data show up; it must only be called
	 * after a record has been shown, because record is null until then.
	 */
	public void reloadRecordData() {
		displayRecordDetails(record);
	}

	/**
	 * Lays out four columns (label, value, label, value) for seven rows, then label rows whose
	 * value spans three columns, the counter, the scroll bar and a vertical glue.
	 */
	private void initLayout() {
		setBorder(SwingUtils.createTitledBorder(borderText));
		setLayout(new GridBagLayout());
		// One constraints object is reused for every component, so fill, anchor, insets and
		// gridwidth carry over until they are changed.
		GridBagConstraints c = new GridBagConstraints();
		// First Row
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(3, 1, 3, 1);
		c.gridy = 0;
		c.gridx = 0;
		JLabel latchLabel = new JLabel();
		latchLabel.setName("latchLabel");
		// The label's name is the key injectComponent uses to look up its text and other
		// properties in the resource map.
		resource.injectComponent(latchLabel);
		add(latchLabel, c);
		c.gridx++;
		latchValueField = new AnalysisTimeTextField();
		add(latchValueField, c);
		c.gridx++;
		JLabel ipkLabel = new JLabel();
		ipkLabel.setName("ipkLabel");
		resource.injectComponent(ipkLabel);
		add(ipkLabel, c);
		c.gridx++;
		ipkValueField = new AnalysisCurrentField();
		add(ipkValueField, c);

		// Second Row
		c.gridy++;
		c.gridx = 0;
		JLabel bffrLabel = new JLabel();
		bffrLabel.setName("bffrLabel");
		resource.injectComponent(bffrLabel);
		add(bffrLabel, c);
		c.gridx++;
		bffrValueField = new AnalysisTimeTextField();
		add(bffrValueField, c);
		c.gridx++;
		JLabel ipltLabel = new JLabel();
		ipltLabel.setName("ipltLabel");
		resource.injectComponent(ipltLabel);
		add(ipltLabel, c);
		c.gridx++;
		ipltValueField = new AnalysisCurrentField();
		add(ipltValueField, c);

		// Third Row
		c.gridy++;
		c.gridx = 0;
		JLabel aConLabel = new JLabel();
		aConLabel.setName("aConLabel");
		resource.injectComponent(aConLabel);
		add(aConLabel, c);
		c.gridx++;
		aConValueField = new AnalysisTimeTextField();
		add(aConValueField, c);
		c.gridx++;
		JLabel vIniLabel = new JLabel();
		vIniLabel.setName("vIniLabel");
		resource.injectComponent(vIniLabel);
		add(vIniLabel, c);
		c.gridx++;
		vIniValueField = new AnalysisVoltageField();
		add(vIniValueField, c);
		// Fourth Row
		c.gridy++;
		c.gridx = 0;
		JLabel endLabel = new JLabel();
		endLabel.setName("endLabel");
		resource.injectComponent(endLabel);
		add(endLabel, c);
		c.gridx++;
		endValueField = new AnalysisTimeTextField();
		add(endValueField, c);
		c.gridx++;
		JLabel vminLabel = new JLabel();
		vminLabel.setName("vminLabel");
		resource.injectComponent(vminLabel);
		add(vminLabel, c);
		c.gridx++;
		vMinValueField = new AnalysisVoltageField();
		add(vMinValueField, c);

		// Fifth Row
		c.gridy++;
		c.gridx = 0;
		JLabel mConLabel = new JLabel();
		mConLabel.setName("mConLabel");
		resource.injectComponent(mConLabel);
		add(mConLabel, c);
		c.gridx++;
		mConValueField = new AnalysisTimeTextField();
		add(mConValueField, c);
		c.gridx++;
		JLabel clampLabel = new JLabel();
		clampLabel.setName("clampLabel");
		resource.injectComponent(clampLabel);
		add(clampLabel, c);
		c.gridx++;
		clampValueField = new AnalysisClampTextField();
		add(clampValueField, c);

		// Sixth Row
		c.gridy++;
		c.gridx = 0;
		JLabel mCon2Label = new JLabel();
		mCon2Label.setName("mCon2Label");
		resource.injectComponent(mCon2Label);
		add(mCon2Label, c);
		c.gridx++;
		mCon2ValueField = new AnalysisTimeTextField();
		add(mCon2ValueField, c);
		c.gridx++;
		JLabel testLabel = new JLabel();
		testLabel.setName("testLabel");
		resource.injectComponent(testLabel);
		add(testLabel, c);
		c.gridx++;
		testValueField = new AnalysisTestTextfield();
		add(testValueField, c);

		// Seventh Row
		c.gridy++;
		c.gridx = 0;
		JLabel mCon3Label = new JLabel();
		mCon3Label.setName("mCon3Label");
		resource.injectComponent(mCon3Label);
		add(mCon3Label, c);
		c.gridx++;
		mCon3ValueField = new AnalysisTimeTextField();
		add(mCon3ValueField, c);
		c.gridx++;
		JLabel typeLabel = new JLabel();
		typeLabel.setName("typeLabel");
		resource.injectComponent(typeLabel);
		add(typeLabel, c);
		c.gridx++;
		typeValueField = new AnalysisTypeTextField();
		add(typeValueField, c);
		// Empty spacer row
		c.gridy++;
		c.gridx = 0;
		// The spacer spans all four columns; gridwidth goes back to 1 so the next label takes a
		// single cell.
		c.gridwidth = 4;
		add(Box.createVerticalStrut(10), c);
		c.gridwidth = 1;

		// Time Stamp Row
		c.gridy++;
		c.gridx = 0;
		JLabel timeLabel = new JLabel();
		timeLabel.setName("timeLabel");
		resource.injectComponent(timeLabel);
		add(timeLabel, c);
		c.gridx++;
		// The value spans columns 1 to 3, filling the width of both value columns and the
		// right-hand label column.
		c.gridwidth = 3;
		timestampValueTextField = new AnalysisTimestampValueField();
		add(timestampValueTextField, c);
		c.gridy++;
		c.gridx = 0;

		// Breaker id Row
		c.gridwidth = 1;
		JLabel breakerIdLabel = new JLabel();
		breakerIdLabel.setName("breakerIdLabel");
		resource.injectComponent(breakerIdLabel);
		add(breakerIdLabel, c);
		c.gridx++;
		c.gridwidth = 3;
		breakerIdValueTextField = new AnalysisTextField();
		add(breakerIdValueTextField, c);
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;

		// Breaker type Row
		JLabel breakerTypeLabel = new JLabel();
		breakerTypeLabel.setName("breakerTypeLabel");
		resource.injectComponent(breakerTypeLabel);
		add(breakerTypeLabel, c);
		c.gridx++;
		c.gridwidth = 3;
		breakerTypeValueTextField = new AnalysisTextField();
		add(breakerTypeValueTextField, c);
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;

		// Substation Row
		JLabel substationLabel = new JLabel();
		substationLabel.setName("substationLabel");
		resource.injectComponent(substationLabel);
		add(substationLabel, c);
		c.gridx++;
		c.gridwidth = 3;
		substationValueTextField = new AnalysisTextField();
		add(substationValueTextField, c);
		c.gridy++;
		c.gridx = 0;

		// Empty spacer row
		c.gridwidth = 4;
		add(Box.createVerticalStrut(10), c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 4;
		currentSelectionField = new AnalysisTextField();
		currentSelectionField.setName("currentSelectionField");
		currentSelectionField.setHorizontalAlignment(JFormattedTextField.CENTER);
		// Injection by name can set the counter's initial properties from the resource map before
		// any record is shown.
		resource.injectComponent(currentSelectionField);
		add(currentSelectionField, c);

		c.gridy++;
		c.gridx = 0;
		// Starts with minimum, maximum and visible amount all 0; gridwidth is still 4 here, so the
		// bar spans the full panel width.
		recordScroller = new JScrollBar(SwingConstants.HORIZONTAL);
		recordScroller.setMinimum(0);
		recordScroller.setMaximum(0);
		recordScroller.setVisibleAmount(0);
		add(recordScroller, c);
		c.gridy++;
		c.gridx = 0;
		// Only the final glue has vertical weight, so extra height collects below the fields and
		// they stay packed at the top.
		c.weighty = 1.0;
		add(Box.createVerticalGlue(), c);
	}
}
