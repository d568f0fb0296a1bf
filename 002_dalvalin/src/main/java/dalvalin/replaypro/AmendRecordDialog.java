/*
 * Shows a list of records one at a time in a three-tab dialog for location, analysis times and
 * comment, and writes the user's edits back into those Record objects. The constructor builds the
 * widgets and registers them with a ChangeManager. It then starts a background task that loads
 * substation, breaker, breaker type and circuit lists from the home database, and only when that
 * task succeeds is the first record displayed. Skip, Next and Save All move through recordList by
 * currentIndex, commit the form into the current record when it has changed, and collect edited
 * records in updatedRecords, which callers read through getChangedRecords. Ticking a duplicate
 * checkbox makes Save All copy one location value onto every record in the list.
 */
package dalvalin.replaypro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import dalvalin.ChangeManager;
import dalvalin.common.Constants;
import dalvalin.common.Context;
import dalvalin.common.RTask;
import dalvalin.common.ResourceReader;
import dalvalin.common.utils.SwingUtils;
import dalvalin.profile.bean.AnalysisResults;
import dalvalin.profile.bean.CurrentProbe;
import dalvalin.profile.bean.EventType;
import dalvalin.profile.bean.PhaseResults;
import dalvalin.profile.bean.Record;
import dalvalin.profile.bean.TestOperation;
import dalvalin.profile.db.DatabaseGateway;
import dalvalin.replaypro.swing.text.AnalysisTimeTextField;
import dalvalin.swing.ClearPanel;
import dalvalin.swing.EscapeDialog;
import dalvalin.swing.HeaderLabel;
import dalvalin.swing.TimeSpinner;

import org.jdesktop.application.Action;
import org.jdesktop.application.Task;
import org.jdesktop.swingx.JXDatePicker;
import org.jdesktop.swingx.JXHeader;

/**
 * Dialog used to display and allow editing of 
 * record details.
 * 
 *
 */
public class AmendRecordDialog 
	extends EscapeDialog
{
	
	private static final String ACTION_INIT = "amend-diag.populate";
	
	private static final String ACTION_ADD_SUBSTATION = "amend-diag.add-substation";
	private static final String ACTION_ADD_BREAKER_ID = "amend-diag.add-breakerid";
	private static final String ACTION_ADD_BREAKER_TYPE = "amend-diag.add-breakertype";
	private static final String ACTION_ADD_CIRCUIT_ID = "amend-diag.add-circuitid"; 
	private static final String ACTION_SAVE_ALL = "amend-diag.save-all";
	private static final String ACTION_NEXT = "amend-diag.next";
	private static final String ACTION_SKIP = "amend-diag.skip";
	
	private static final Dimension DIALOG_SIZE = new Dimension(365, 450);
	
	private JXDatePicker datePicker;
	private TimeSpinner timeSpinner;
	private JXHeader header;
	/**
	 * Filled by PopulateDropdownBoxesTask from the home database; their models are
	 * DefaultComboBoxModel instances, which select and the add actions cast to.
	 */
	private JComboBox substationValuesField, breakerIdValuesField, breakerTypeValuesField, circuitValuesField;
	/**
	 * Analysis times, one field per measurement and phase: the unsuffixed fields hold phase 1, the
	 * L2 and L3 fields hold phases 2 and 3, and main-contact A, B and C map to phases 1, 2 and 3.
	 */
	private AnalysisTimeTextField latchValueField, latchL2ValueField, latchL3ValueField;
	private AnalysisTimeTextField bffrValueField, bffrL2ValueField, bffrL3ValueField;
	private AnalysisTimeTextField aConValueField, aConL2ValueField, aConL3ValueField;
	private AnalysisTimeTextField endValueField, endL2ValueField, endL3ValueField;
	private AnalysisTimeTextField mConAValueField, mConBValueField, mConCValueField;
	private JComboBox testTypeCombobox, eventTypeCombobox, clampTypeCombobox;
	private JTextArea commentField;
	/**
	 * Tag checkboxes map to record tags 1 to 4; the duplicate checkboxes carry names matched by
	 * LocalActionListener and choose which location fields saveAll copies onto every record.
	 */
	private JCheckBox tag1Checkbox, tag2Checkbox, tag3Checkbox, tag4Checkbox,
					  duplicateSubstationDetails, duplicateBreakerDetails, 
					  duplicateBreakerTypeDetails, duplicateCircuitDetails;
	
	/**
	 * The records being edited; the setters below change these objects in place.
	 */
	private List<Record> recordList;	
	/**
	 * Index of the record on screen; -1 until the populate task shows the first record, and it
	 * stays -1 when the list is empty.
	 */
	private int currentIndex = -1;
	
	/**
	 * Tracks user edits to the registered widgets since the last resetAll; it is disabled while
	 * the dialog fills fields itself, so those writes are not counted.
	 */
	private ChangeManager changeManager;
	/**
	 * Records changed by commits or by saveAll, ordered by Record.TimestampComparator.
	 */
	private Set<Record> updatedRecords;
	
	private final Context context;
	
	/**
	 * Constructor
	 * 
	 * @param context Context
	 * @param records List of Records to edit
	 */
	public AmendRecordDialog(Context context, List<Record> records) {
		// The empty title is replaced by displayRecordDetails with the record progress.
		super(context.getMainFrame(), "");
		this.context = context;
		this.recordList = records;
		this.updatedRecords = new TreeSet<>(Record.TimestampComparator());
		
		// buildLayout must run first, because it creates every widget that initChangeManager
		// registers, and those fields are null until it runs.
		buildLayout();
		initChangeManager();
		
		// Set after the pack in buildLayout, so this fixed size overrides the packed one.
		setSize(DIALOG_SIZE);
		setLocationRelativeTo(null);	
			
		// populate the combo boxes now
		getActionMap().get(ACTION_INIT).actionPerformed(new ActionEvent(this, 0, null));
	}
	
	/**
	 * Initialize the ChangeManager, which is used to keep track whether 
	 * the data in the form has changed.
	 */
	private void initChangeManager() {
		// Every edit field is registered, but the four duplicate checkboxes are not, so ticking
		// them never counts as a change to the record.
		this.changeManager = new ChangeManager();
		this.changeManager.add(this.datePicker);
		this.changeManager.add(this.timeSpinner);
		
		this.changeManager.add(this.substationValuesField);
		this.changeManager.add(this.breakerIdValuesField);
		this.changeManager.add(this.breakerTypeValuesField);
		this.changeManager.add(this.circuitValuesField);
		
		this.changeManager.add(this.latchValueField);
		this.changeManager.add(this.latchL2ValueField);
		this.changeManager.add(this.latchL3ValueField);
		this.changeManager.add(this.bffrValueField);
		this.changeManager.add(this.bffrL2ValueField);
		this.changeManager.add(this.bffrL3ValueField);
		this.changeManager.add(this.aConValueField);
		this.changeManager.add(this.aConL2ValueField);
		this.changeManager.add(this.aConL3ValueField);
		this.changeManager.add(this.endValueField);
		this.changeManager.add(this.endL2ValueField);
		this.changeManager.add(this.endL3ValueField);
		
		this.changeManager.add(this.mConAValueField);
		this.changeManager.add(this.mConBValueField);
		this.changeManager.add(this.mConCValueField);
		
		this.changeManager.add(this.commentField);
		
		this.changeManager.add(this.testTypeCombobox);
		this.changeManager.add(this.eventTypeCombobox);
		this.changeManager.add(this.clampTypeCombobox);
		
		this.changeManager.add(this.tag1Checkbox);
		this.changeManager.add(this.tag2Checkbox);
		this.changeManager.add(this.tag3Checkbox);
		this.changeManager.add(this.tag4Checkbox);
	}
	
	
	
	
	/**
	 * Delegates to EscapeDialog; moveToNextRecord and saveAll end the dialog through here.
	 */
	@Override
	protected void close() {
		super.close();
	}
	
	/**
	 * Set the current record to a given index
	 * 
	 * @param index
	 */
	private void setCurrentRecord(int index) {
		// Clamps the index into the list. With five records, 7 becomes 4 and -2 becomes 0. With an
		// empty list, size()-1 is -1, so any index ends as -1 and the form is reset instead of
		// reading the list.
		index = Math.max(0, index);
		index = Math.min(recordList.size()-1, index);		
		currentIndex = index;
		if (currentIndex == -1) {
			reset();
		} else {
			displayRecordDetails(recordList.get(currentIndex));	
		}		
	}
	
	/**
	 * Move to next available record
	 * 
	 * @param commitCurrentChanges Indicates whether to commit changes to the current record
	 */
	private void moveToNextRecord(boolean commitCurrentChanges) {
		// Commit first, so the edits land in the record still at currentIndex before the index
		// moves.
		if(commitCurrentChanges) {
			commitCurrentChanges();
		}
		int nextIndex = currentIndex + 1;		
		// Past the last record the dialog closes rather than wrapping; with three records, a next
		// index of 3 closes it.
		if (nextIndex < 0 || nextIndex > recordList.size()-1) {
			// nothing to display, close dialog
			close();
			return;
		}
		setCurrentRecord(nextIndex);
	}
	
	/**
	 * Commit changes made to the current record
	 */
	private void commitCurrentChanges() {
		// Needs currentIndex to name a shown record, since the list is read at that index.
		Record item = recordList.get(currentIndex);
		// The day comes from the date picker and the clock time from the spinner; both are read as
		// Calendars so the time fields can be copied onto the day.
		Calendar date = Calendar.getInstance();
		date.setTime(datePicker.getDate());
		Calendar time = Calendar.getInstance();
		time.setTime((Date) timeSpinner.getValue());
		
		//set timestamp
		date.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
		date.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
		date.set(Calendar.SECOND, time.get(Calendar.SECOND));
		// Milliseconds are zeroed. A day picked at midnight plus a spinner time of 14:05:30
		// therefore gives that day at 14:05:30.000, whatever the milliseconds of the old timestamp
		// were.
		date.set(Calendar.MILLISECOND, 0);
		item.setTimestamp(date.getTime());
		
		//set location
		String sub = "", circuit = "", breaker = "", type = "";
		// A combo with no selection stores an empty string, never null, in the record.
		if(substationValuesField.getSelectedItem() != null){
			sub = substationValuesField.getSelectedItem().toString();
		}
		if(breakerIdValuesField.getSelectedItem() != null){
			breaker = breakerIdValuesField.getSelectedItem().toString();
		}
		if(breakerTypeValuesField.getSelectedItem() != null){
			type  = breakerTypeValuesField.getSelectedItem().toString();
		}
		if(circuitValuesField.getSelectedItem() != null){
			circuit = circuitValuesField.getSelectedItem().toString();
		}
		item.setSubstation(sub);
		item.setBreaker(breaker);
		item.setType(type);
		item.setCircuit(circuit);
		
		//set analysis
		AnalysisResults an = item.getAnalysisResults();
		PhaseResults l1Results = an.getL1Results();
		PhaseResults l2Results = an.getL2Results();
		PhaseResults l3Results = an.getL3Results();
		
		// tolerance used to decide whether a value has been edited
		final double precision = 0.0001;
		
		// set latch modified to true if user inputted value modifies record value
		double newLatch = latchValueField.getDoubleValue();
		// Each value is compared with the stored one before it is overwritten, and a difference
		// over the tolerance sets that phase's modified flag. The flag is never cleared in this
		// method, so a time once marked stays marked. Example: stored latch 12.5, typed 12.50005,
		// flag untouched; typed 12.6, flag set.
		if(differs(newLatch, l1Results.getLatch(), precision)) // keep modified value for time tag
			l1Results.setLatchTimeModified(true);
		// The new value is written whether or not it differed, so changes below the tolerance are
		// still saved.
		l1Results.setLatch(newLatch);
		// and the other 2 phases
		double newLatchL2 = latchL2ValueField.getDoubleValue();
		if(differs(newLatchL2, l2Results.getLatch(), precision)) // keep modified value for time tag
			l2Results.setLatchTimeModified(true);
		l2Results.setLatch(newLatchL2);
		double newLatchL3 = latchL3ValueField.getDoubleValue();
		if(differs(newLatchL3, l3Results.getLatch(), precision)) // keep modified value for time tag
			l3Results.setLatchTimeModified(true);
		l3Results.setLatch(newLatchL3);
		// ditto for bufferTime, same for the rest
		double newBuffer = bffrValueField.getDoubleValue();
		if(differs(newBuffer, l1Results.getBuffer(), precision)) // keep modified value for time tag
			l1Results.setBufferModified(true);
		l1Results.setBuffer(newBuffer);
		// and the other 2 phases
		double newBufferL2 = bffrL2ValueField.getDoubleValue();
		if(differs(newBufferL2, l2Results.getBuffer(), precision)) // keep modified value for time tag
			l2Results.setBufferModified(true);
		l2Results.setBuffer(newBufferL2);
		double newBufferL3 = bffrL3ValueField.getDoubleValue();
		if(differs(newBufferL3, l3Results.getBuffer(), precision)) // keep modified value for time tag
			l3Results.setBufferModified(true);
		l3Results.setBuffer(newBufferL3);
		// Same compare-then-write pattern for the contact times, phase by phase, and then for the
		// end times.
		double newAcon = aConValueField.getDoubleValue();
		if(differs(newAcon, l1Results.getAcon(), precision)) // keep modified value for time tag
			l1Results.setAConModified(true);
		l1Results.setAcon(newAcon);
		double newAconL2 = aConL2ValueField.getDoubleValue();
		if(differs(newAconL2, l2Results.getAcon(), precision)) // keep modified value for time tag
			l2Results.setAConModified(true);
		l2Results.setAcon(newAconL2);
		double newAconL3 = aConL3ValueField.getDoubleValue();
		if(differs(newAconL3, l3Results.getAcon(), precision)) // keep modified value for time tag
			l3Results.setAConModified(true);
		l3Results.setAcon(newAconL3);
		double newEnd = endValueField.getDoubleValue();
		if(differs(newEnd, l1Results.getEnd(), precision)) // keep modified value for time tag
			l1Results.setEndTimeModified(true);
		l1Results.setEnd(newEnd);
		double newEndL2 = endL2ValueField.getDoubleValue();
		if(differs(newEndL2, l2Results.getEnd(), precision)) // keep modified value for time tag
			l2Results.setEndTimeModified(true);
		l2Results.setEnd(newEndL2);
		double newEndL3 = endL3ValueField.getDoubleValue();
		if(differs(newEndL3, l3Results.getEnd(), precision)) // keep modified value for time tag
			l3Results.setEndTimeModified(true);
		l3Results.setEnd(newEndL3);
		// Main contact A, B and C are stored into the phase 1, 2 and 3 results.
		double newMConA = mConAValueField.getDoubleValue();
		if(differs(newMConA, l1Results.getMainCon(), precision)) // keep modified value for time tag
			l1Results.setMConModified(true);
		l1Results.setMainCon(newMConA);
		double newMConB = mConBValueField.getDoubleValue();
		if(differs(newMConB, l2Results.getMainCon(), precision)) // keep modified value for time tag
			l2Results.setMConModified(true);
		l2Results.setMainCon(newMConB);
		double newMConC =  mConCValueField.getDoubleValue();
		if(differs(newMConC, l3Results.getMainCon(), precision)) // keep modified value for time tag
			l3Results.setMConModified(true);
		l3Results.setMainCon(newMConC);
		
		// The casts rely on the combos holding the enum values placed in them by buildLayout; a
		// null selection stores null.
		item.setOperation((TestOperation) testTypeCombobox.getSelectedItem());
		item.setEventType((EventType) eventTypeCombobox.getSelectedItem());
		item.setCurrentProbe((CurrentProbe) clampTypeCombobox.getSelectedItem());
		// Tags are addressed by number 1 to 4, matching isTag1Enabled to isTag4Enabled, which
		// displayRecordDetails reads.
		item.setTagEnabled(1, tag1Checkbox.isSelected());
		item.setTagEnabled(2, tag2Checkbox.isSelected());
		item.setTagEnabled(3, tag3Checkbox.isSelected());
		item.setTagEnabled(4, tag4Checkbox.isSelected());
		
		// Trimmed, so leading and trailing blanks never reach the record.
		item.setComment(commentField.getText().trim());
		// updatedRecords is a TreeSet ordered by time and id, so records that share a number stay
		// apart. Adding the same record twice on revisits keeps one entry.
		updatedRecords.add(item);
	}
	
	/**
	 * Whether a and b differ by more than a certain precision
	 * 
	 * @param a
	 * @param b
	 * @param precision
	 * @return True if the two values differ by more than the precision, False otherwise
	 */
	private static boolean differs(double a, double b, double precision) {
		// Example with precision 0.0001: 1.00005 against 1.0 returns false, while 1.0002 against
		// 1.0 returns true.
		return Math.abs(a - b) > precision;
	}
	
	/**
	 * Display the record details
	 * 
	 * @param record
	 */
	private void displayRecordDetails(Record record) {
		// dont fire change events
		changeManager.resetAll();
		// resetAll first clears what was recorded for the previous record, and disabling then
		// keeps the setters below from being taken as user edits; both are undone only at the end
		// of the method.
		changeManager.setEnabled(false);
		
		// One timestamp drives both widgets; commitCurrentChanges later takes the day from one and
		// the time of day from the other.
		datePicker.setDate(record.getTimestamp());
		timeSpinner.setValue(record.getTimestamp());
		// select adds a record value missing from the database lists before choosing it, so older
		// values still show.
		select(substationValuesField, record.getSubstation());
		select(breakerIdValuesField, record.getBreaker());
		select(breakerTypeValuesField, record.getType());
		select(circuitValuesField, record.getCircuit());
		
		AnalysisResults an = record.getAnalysisResults();
		PhaseResults l1Results = an.getL1Results();
		PhaseResults l2Results = an.getL2Results();
		PhaseResults l3Results = an.getL3Results();
		
		latchValueField.setValue(l1Results.getLatch());
		latchL2ValueField.setValue(l2Results.getLatch());
		latchL3ValueField.setValue(l3Results.getLatch());
		bffrValueField.setValue(l1Results.getBuffer());
		bffrL2ValueField.setValue(l2Results.getBuffer());
		bffrL3ValueField.setValue(l3Results.getBuffer());
		aConValueField.setValue(l1Results.getAcon());
		aConL2ValueField.setValue(l2Results.getAcon());
		aConL3ValueField.setValue(l3Results.getAcon());
		endValueField.setValue(l1Results.getEnd());
		endL2ValueField.setValue(l2Results.getEnd());
		endL3ValueField.setValue(l3Results.getEnd());
		mConAValueField.setValue(l1Results.getMainCon());
		mConBValueField.setValue(l2Results.getMainCon());
		mConCValueField.setValue(l3Results.getMainCon());
		
		//when changing record if pages ever have modified values have ptoper text color display for that text box
		SwingUtils.configureModifiedAnalysisField(latchValueField, l1Results.isLatchModified(), null);
		SwingUtils.configureModifiedAnalysisField(bffrValueField, l1Results.isBufferTimeModified(), null);
		SwingUtils.configureModifiedAnalysisField(endValueField, l1Results.isEndTimeModified(), null);
		SwingUtils.configureModifiedAnalysisField(aConValueField, l1Results.isAConModified(), null);
		SwingUtils.configureModifiedAnalysisField(mConAValueField, l1Results.isMConModified(), null);
		SwingUtils.configureModifiedAnalysisField(mConBValueField, l2Results.isMConModified(), null);
		SwingUtils.configureModifiedAnalysisField(mConCValueField, l3Results.isMConModified(), null);
		
		testTypeCombobox.setSelectedItem(record.getOperation());
		eventTypeCombobox.setSelectedItem(record.getEventType());
		clampTypeCombobox.setSelectedItem(record.getCurrentProbe());
		commentField.setText(record.getComment());
		
		// The header names the record number and the device serial and product. The window title
		// shows the position: currentIndex 0 of 5 records passes 1 and 5 to the progress string.
		header.setTitle(context.getResReader().getString("amend-diag.current-record.text", record.getRecordNumber(), record.getDevice().getSerial(), record.getDevice().getProduct()));
		setTitle(context.getResReader().getString("amend-diag.title-record-progress.text", currentIndex + 1, recordList.size()));

		tag1Checkbox.setSelected(record.isTag1Enabled());
		tag2Checkbox.setSelected(record.isTag2Enabled());
		tag3Checkbox.setSelected(record.isTag3Enabled());
		tag4Checkbox.setSelected(record.isTag4Enabled());
		
		// restore ChangeManager functionality
		changeManager.setEnabled(true);
	}

	/**
	 * Selects the record's value; a value that the list (the home database's values) lacks is
	 * added first, as a non-editable box ignores a value not in its list.
	 */
	private static void select(JComboBox box, String value) {
		// A null value is never added; setSelectedItem(null) then clears the selection, which
		// commitCurrentChanges would store as an empty string.
		if (value != null && ((DefaultComboBoxModel) box.getModel()).getIndexOf(value) < 0) {
			((DefaultComboBoxModel) box.getModel()).addElement(value);
		}
		box.setSelectedItem(value);
	}

	/**
	 * Reset the dialog to its default state
	 */
	private void reset() {
		// Used when the list is empty. Unlike displayRecordDetails, resetAll runs after the fields
		// are set, so the zeroed state becomes the unchanged baseline. The combo boxes and the
		// comment are left as they are.
		changeManager.setEnabled(false);
		
		// Date and time both take Constants.CURRENT_DATE.
		datePicker.setDate(Constants.CURRENT_DATE);
		timeSpinner.setValue(Constants.CURRENT_DATE);
		
		// resets all the fields and text fields to default state
		latchValueField.setValue(0.0);
		latchL2ValueField.setValue(0.0);
		latchL3ValueField.setValue(0.0);
		
		bffrValueField.setValue(0.0);
		bffrL2ValueField.setValue(0.0);
		bffrL3ValueField.setValue(0.0);
		
		aConValueField.setValue(0.0);
		aConL2ValueField.setValue(0.0);
		aConL3ValueField.setValue(0.0);
		
		endValueField.setValue(0.0);
		endL2ValueField.setValue(0.0);
		endL3ValueField.setValue(0.0);
		
		mConAValueField.setValue(0.0);
		mConBValueField.setValue(0.0);
		mConCValueField.setValue(0.0);

		tag1Checkbox.setSelected(false);
		tag2Checkbox.setSelected(false);
		tag3Checkbox.setSelected(false);
		tag4Checkbox.setSelected(false);
		
		changeManager.resetAll();
		changeManager.setEnabled(true);
	}
	
	/**
	 * Build the dialog layout
	 */
	private void buildLayout() {
		// Three GridBag panels become the tabs. One GridBagConstraints object is reused and
		// mutated cell by cell, so any gridwidth, weightx or ipadx set for one cell carries into
		// the next until it is reset; changing a cell means checking the cells after it.
		final ResourceReader resource = context.getResReader();

		// listener for duplicate check boxes and their associated combo forms disabled property
		final ActionListener localActionListener = new LocalActionListener();

		final JPanel analysisResultsPanel = new JPanel();
		final JPanel breakerDetailsPanel = new JPanel();
		final JPanel commentPanel = new JPanel();

		commentPanel.setLayout(new GridBagLayout());
		breakerDetailsPanel.setLayout(new GridBagLayout());
		analysisResultsPanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(3, 5, 3, 5);

		// add instruction header

		c.gridx = 0;
		c.gridy = 0;

		// The header spans the full width. Later rows use four columns: a label, a combo spanning
		// two columns, and an add button.
		c.gridwidth = GridBagConstraints.REMAINDER;
		final JLabel headerLabel = new HeaderLabel();
		headerLabel.setText(resource.getString("amend-diag.header-msg"));
		breakerDetailsPanel.add(headerLabel, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		final JLabel dateLabel = new JLabel(resource.getString("amend-diag.date-msg"));
		breakerDetailsPanel.add(dateLabel, c);
		c.gridx++;
		c.gridwidth = 2;
		c.weightx = 1;
		datePicker = new JXDatePicker();
		// The editor is read-only, so the date cannot be typed and is chosen through the picker.
		datePicker.getEditor().setEditable(false);
		datePicker.setFormats(new DateFormat[] {Constants.DATE_ONLY_FORMAT});
		breakerDetailsPanel.add(datePicker, c);
		// The time spinner sits in column 3, after the two columns the picker spans.
		c.gridx += 2;
		c.gridwidth = 1;
		c.weightx = 0;
		timeSpinner = new TimeSpinner();
		breakerDetailsPanel.add(timeSpinner, c);

		c.gridy++;
		c.gridx = 0;
		final JLabel substationLabel = new JLabel(resource.getString("amend-diag.substation-msg"));
		breakerDetailsPanel.add(substationLabel, c);
		c.gridx++;
		c.gridwidth = 2;
		substationValuesField = new JComboBox<>();
		breakerDetailsPanel.add(substationValuesField, c);
		c.gridx += 2;
		c.gridwidth = 1;
		// The button is built from the action registered as ACTION_ADD_SUBSTATION, so pressing it
		// runs addCustomSubstation.
		breakerDetailsPanel.add(SwingUtils.CreateActionButton(getActionMap().get(ACTION_ADD_SUBSTATION)), c);
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		duplicateSubstationDetails = new JCheckBox(resource.getString("amend-diag.duplicate-substation-msg"));
		// The name is the key that LocalActionListener checks; if it is changed here but not
		// there, the checkbox no longer switches the buttons.
		duplicateSubstationDetails.setName("SUB");
		duplicateSubstationDetails.setForeground(SwingUtils.DALVALIN_DARK_BLUE);
		duplicateSubstationDetails.addActionListener(localActionListener);
		breakerDetailsPanel.add(duplicateSubstationDetails, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		final JLabel breakerNameLabel = new JLabel(resource.getString("amend-diag.breakerid-msg"));
		breakerDetailsPanel.add(breakerNameLabel, c);
		c.gridx++;
		c.gridwidth = 2;
		breakerIdValuesField = new JComboBox<>();
		breakerDetailsPanel.add(breakerIdValuesField, c);
		c.gridx += 2;
		c.gridwidth = 1;
		breakerDetailsPanel.add(SwingUtils.CreateActionButton(getActionMap().get(ACTION_ADD_BREAKER_ID)), c);
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		duplicateBreakerDetails = new JCheckBox(resource.getString("amend-diag.duplicate-breakerid-msg"));
		duplicateBreakerDetails.setForeground(SwingUtils.DALVALIN_DARK_BLUE);
		duplicateBreakerDetails.setName("BR");
		duplicateBreakerDetails.addActionListener(localActionListener);
		breakerDetailsPanel.add(duplicateBreakerDetails, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		final JLabel breakerTypeLabel = new JLabel(resource.getString("amend-diag.breaker-type-msg"));
		breakerDetailsPanel.add(breakerTypeLabel, c);
		c.gridx++;
		c.gridwidth = 2;
		breakerTypeValuesField = new JComboBox<>();
		breakerDetailsPanel.add(breakerTypeValuesField, c);
		c.gridx += 2;
		c.gridwidth = 1;
		breakerDetailsPanel.add(SwingUtils.CreateActionButton(getActionMap().get(ACTION_ADD_BREAKER_TYPE)), c);
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		duplicateBreakerTypeDetails = new JCheckBox(resource.getString("amend-diag.duplicate-breakertype-msg"));
		duplicateBreakerTypeDetails.setForeground(SwingUtils.DALVALIN_DARK_BLUE);
		duplicateBreakerTypeDetails.setName("TYPE");
		duplicateBreakerTypeDetails.addActionListener(localActionListener);
		breakerDetailsPanel.add(duplicateBreakerTypeDetails, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		final JLabel circuitIdLbl = new JLabel(resource.getString("amend-diag.circuit-msg"));
		breakerDetailsPanel.add(circuitIdLbl, c);
		c.gridx++;
		c.gridwidth = 2;
		circuitValuesField = new JComboBox<>();
		breakerDetailsPanel.add(circuitValuesField, c);
		c.gridx += 2;
		c.gridwidth = 1;
		breakerDetailsPanel.add(SwingUtils.CreateActionButton(getActionMap().get(ACTION_ADD_CIRCUIT_ID)), c);
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		duplicateCircuitDetails = new JCheckBox(resource.getString("amend-diag.duplicate-circuit-msg"));
		duplicateCircuitDetails.setForeground(SwingUtils.DALVALIN_DARK_BLUE);
		duplicateCircuitDetails.setName("CID");
		duplicateCircuitDetails.addActionListener(localActionListener);
		breakerDetailsPanel.add(duplicateCircuitDetails, c);

		c.gridy++;
		// weighty on the glue row takes the spare height, so the rows above stay packed at the
		// top.
		c.weighty = 2.0;
		breakerDetailsPanel.add(Box.createVerticalGlue(), c);

		c = new GridBagConstraints();
		c.gridx = 0;

		c.gridx = 0;
		c.weightx = 1.2;
		c.insets = new Insets(3, 2, 3, 2);
		c.fill = GridBagConstraints.HORIZONTAL;

		// gridy starts as GridBagConstraints.RELATIVE, which is -1, so this increment puts the
		// analysis header in row 0.
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		final JLabel analysis = new HeaderLabel();
		analysis.setText(resource.getString("amend-diag.analysis.text"));
		analysis.setIcon(resource.getIcon("amend-diag.analysis.icon"));
		analysisResultsPanel.add(analysis, c);

		// second row of components

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		final JLabel latchLabel = new JLabel(resource.getString("amend-diag.latch"));
		analysisResultsPanel.add(latchLabel, c);
		c.gridx++;
		latchValueField = new AnalysisTimeTextField(true);
		analysisResultsPanel.add(latchValueField, c);
		c.gridx++;
		final JLabel testLabel = new JLabel(resource.getString("amend-diag.test-operation"));
		analysisResultsPanel.add(testLabel, c);
		c.gridx++;
		// ipadx widens the enum combos by 8 pixels; the next row sets it back to 0 before adding
		// its label.
		c.ipadx = 8;
		testTypeCombobox = new JComboBox<>(TestOperation.values());
		// Renderers take their display text from the resource reader rather than the enum names.
		testTypeCombobox.setRenderer(TestOperation.CreateCellRenderer(resource));
		analysisResultsPanel.add(testTypeCombobox, c);

		// third row of components

		c.gridy++;
		c.gridx = 0;
		c.ipadx = 0;
		final JLabel bffrLabel = new JLabel(resource.getString("amend-diag.bffr"));
		analysisResultsPanel.add(bffrLabel, c);
		c.gridx++;
		bffrValueField = new AnalysisTimeTextField(true);
		analysisResultsPanel.add(bffrValueField, c);
		c.gridx++;
		final JLabel typeLabel = new JLabel(resource.getString("amend-diag.test-type"));
		analysisResultsPanel.add(typeLabel, c);
		c.gridx++;
		c.ipadx = 8;
		eventTypeCombobox = new JComboBox<>(EventType.values());
		eventTypeCombobox.setRenderer(EventType.CreateCellRenderer(resource));
		analysisResultsPanel.add(eventTypeCombobox, c);

		// fourth row of components

		c.gridy++;
		c.gridx = 0;
		c.ipadx = 0;
		final JLabel aConLabel = new JLabel(resource.getString("amend-diag.acon"));
		analysisResultsPanel.add(aConLabel, c);
		c.gridx++;
		aConValueField = new AnalysisTimeTextField(true);
		analysisResultsPanel.add(aConValueField, c);
		c.gridx++;
		final JLabel clampLabel = new JLabel(resource.getString("amend-diag.clamp"));
		analysisResultsPanel.add(clampLabel, c);
		c.gridx++;
		c.ipadx = 8;
		clampTypeCombobox = new JComboBox<>(CurrentProbe.values());
		clampTypeCombobox.setRenderer(CurrentProbe.CreateCellRenderer(resource));
		analysisResultsPanel.add(clampTypeCombobox, c);
		// fifth row of components

		c.gridy++;
		c.gridx = 0;
		c.ipadx = 0;
		final JLabel endLabel = new JLabel(resource.getString("amend-diag.end"));
		analysisResultsPanel.add(endLabel, c);
		c.gridx++;
		endValueField = new AnalysisTimeTextField(true);
		analysisResultsPanel.add(endValueField, c);
		c.gridx++;

		// The tag checkbox spans columns 2 and 3, where other rows hold a label and combo;
		// gridwidth goes back to 1 afterwards.
		c.gridwidth = 2;
		tag1Checkbox = new JCheckBox(resource.getString("amend-diag.tag1.text"));
		analysisResultsPanel.add(tag1Checkbox, c);

		c.gridwidth = 1;

		// sixth row of components

		c.gridy++;
		c.gridx = 0;
		final JLabel mConLabel = new JLabel(resource.getString("amend-diag.mcona"));
		analysisResultsPanel.add(mConLabel, c);
		c.gridx++;
		mConAValueField = new AnalysisTimeTextField(true);
		analysisResultsPanel.add(mConAValueField, c);
		c.gridx++;

		c.gridwidth = 2;
		tag2Checkbox = new JCheckBox(resource.getString("amend-diag.tag2.text"));
		analysisResultsPanel.add(tag2Checkbox, c);

		c.gridwidth = 1;

		// seventh row of components

		c.gridy++;
		c.gridx = 0;
		final JLabel mCon2Label = new JLabel(resource.getString("amend-diag.mconb"));
		analysisResultsPanel.add(mCon2Label, c);
		c.gridx++;
		mConBValueField = new AnalysisTimeTextField(true);
		analysisResultsPanel.add(mConBValueField, c);
		c.gridx++;

		c.gridwidth = 2;
		tag3Checkbox = new JCheckBox(resource.getString("amend-diag.tag3.text"));
		analysisResultsPanel.add(tag3Checkbox, c);

		c.gridwidth = 1;

		// eight row of components

		c.gridy++;
		c.gridx = 0;
		final JLabel mCon3Label = new JLabel(resource.getString("amend-diag.mconc"));
		analysisResultsPanel.add(mCon3Label, c);
		c.gridx++;
		mConCValueField = new AnalysisTimeTextField(true);
		analysisResultsPanel.add(mConCValueField, c);
		c.gridx++;

		c.gridwidth = 2;
		tag4Checkbox = new JCheckBox(resource.getString("amend-diag.tag4.text"));
		analysisResultsPanel.add(tag4Checkbox, c);

		// vertical spacer component
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		analysisResultsPanel.add(Box.createVerticalStrut(25), c);

		// rows for phases 2 and 3, L2 in the left columns, L3 alongside in the right columns

		// setup left columns for phase 2
		int y = c.gridy;
		c.gridy++;
		c.gridx = 0;
		final JLabel latchL2Label = new JLabel(resource.getString("amend-diag.latch2"));
		analysisResultsPanel.add(latchL2Label, c);
		c.gridx++;
		latchL2ValueField = new AnalysisTimeTextField(true);
		analysisResultsPanel.add(latchL2ValueField, c);
		c.gridy++;
		c.gridx = 0;
		final JLabel bffrL2Label = new JLabel(resource.getString("amend-diag.bffr2"));
		analysisResultsPanel.add(bffrL2Label, c);
		c.gridx++;
		bffrL2ValueField = new AnalysisTimeTextField(true);
		analysisResultsPanel.add(bffrL2ValueField, c);
		c.gridy++;
		c.gridx = 0;
		final JLabel aConL2Label = new JLabel(resource.getString("amend-diag.acon2"));
		analysisResultsPanel.add(aConL2Label, c);
		c.gridx++;
		aConL2ValueField = new AnalysisTimeTextField(true);
		analysisResultsPanel.add(aConL2ValueField, c);
		c.gridy++;
		c.gridx = 0;
		c.ipadx = 0;
		final JLabel endL2Label = new JLabel(resource.getString("amend-diag.end2"));
		analysisResultsPanel.add(endL2Label, c);
		c.gridx++;
		endL2ValueField = new AnalysisTimeTextField(true);
		analysisResultsPanel.add(endL2ValueField, c);

		// vertical spacer component
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		analysisResultsPanel.add(Box.createVerticalStrut(15), c);


		// setup right columns for phase 3
		c.gridy = y + 1;
		c.gridx = 2;
		final JLabel latchL3Label = new JLabel(resource.getString("amend-diag.latch3"));
		analysisResultsPanel.add(latchL3Label, c);
		c.gridx++;
		latchL3ValueField = new AnalysisTimeTextField(true);
		analysisResultsPanel.add(latchL3ValueField, c);
		c.gridy++;
		c.gridx = 2;
		final JLabel bffrL3Label = new JLabel(resource.getString("amend-diag.bffr3"));
		analysisResultsPanel.add(bffrL3Label, c);
		c.gridx++;
		bffrL3ValueField = new AnalysisTimeTextField(true);
		analysisResultsPanel.add(bffrL3ValueField, c);
		c.gridy++;
		c.gridx = 2;
		final JLabel aConL3Label = new JLabel(resource.getString("amend-diag.acon3"));
		analysisResultsPanel.add(aConL3Label, c);
		c.gridx++;
		aConL3ValueField = new AnalysisTimeTextField(true);
		analysisResultsPanel.add(aConL3ValueField, c);
		c.gridy++;
		c.gridx = 2;
		final JLabel endL3Label = new JLabel(resource.getString("amend-diag.end3"));
		analysisResultsPanel.add(endL3Label, c);
		c.gridx++;
		endL3ValueField = new AnalysisTimeTextField(true);
		analysisResultsPanel.add(endL3ValueField, c);

		// vertical spacer component
		c.gridy++;
		c.gridx = 0;
		c.weighty = 1.5;
		analysisResultsPanel.add(Box.createVerticalGlue(), c);

		// Fresh constraints for the comment tab, so settings from the analysis tab do not leak in.
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(3, 5, 3, 5);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.2;

		final JLabel comment = new HeaderLabel();
		comment.setText(resource.getString("amend-diag.comment-msg"));
		comment.setIcon(resource.getIcon("amend-diag.comment-icon"));
		commentPanel.add(comment, c);

		c.gridy++;
		// ipady gives the comment area 50 pixels of height beyond its preferred size.
		c.ipady = 50;
		commentField = new JTextArea();
		commentField.setOpaque(false);

		final JScrollPane scroller = new JScrollPane(commentField);
		scroller.setOpaque(false);
		commentPanel.add(scroller, c);
		c.gridy++;
		c.weighty = 2.0;
		commentPanel.add(Box.createVerticalGlue(), c);

		final JButton skipBtn = new JButton();
		// Each button takes its text, enabled state and handler from the named action, so enabling
		// or disabling the action in LocalActionListener also changes the button.
		skipBtn.setAction(getActionMap().get(ACTION_SKIP));

		final JButton saveNextBtn = new JButton();
		saveNextBtn.setAction(getActionMap().get(ACTION_NEXT));

		final JButton saveAllBtn = new JButton();
		saveAllBtn.setAction(getActionMap().get(ACTION_SAVE_ALL));

		final JPanel buttonPanel = new ClearPanel();
		buttonPanel.setOpaque(false);

		buttonPanel.add(skipBtn);
		buttonPanel.add(saveNextBtn);
		buttonPanel.add(saveAllBtn);

		final JPanel content = new JPanel(new BorderLayout());
		header = new JXHeader();
		header.setTitle(resource.getString("amend-diag.header.title"));
		header.setDescription(resource.getString("amend-diag.header.description"));
		header.setIcon(resource.getIcon("amend-diag.header.icon"));
		content.add(header, BorderLayout.NORTH);

		final JTabbedPane tabbedPane = new JTabbedPane();
		// Tab order: location, analysis, comment.
		tabbedPane.add(resource.getString("amend-diag.tab-location"), breakerDetailsPanel);
		tabbedPane.add(resource.getString("amend-diag.tab-analysis"), analysisResultsPanel);
		tabbedPane.add(resource.getString("amend-diag.tab-comment"), commentPanel);

		content.add(tabbedPane, BorderLayout.CENTER);
		content.add(buttonPanel, BorderLayout.SOUTH);

		setContentPane(content);
		// pack sizes the dialog to its content; the constructor then replaces that size with
		// DIALOG_SIZE.
		pack();
	}

	/**
	 * Handles the four duplicate checkboxes. Ticking one gives it the warning colour, disables
	 * Skip and Next, enables Save All, and disables its combo so the value to be copied stays
	 * fixed; unticking reverses each of these for that checkbox.
	 */
	private class LocalActionListener implements ActionListener {
		@Override
		public void actionPerformed(final ActionEvent aev) {
			final Object source = aev.getSource();

			boolean selected = false;

			if (source instanceof JCheckBox) {
				final String cName = ((JCheckBox) source).getName();
				if ("SUB".equals(cName) || "BR".equals(cName) || "TYPE".equals(cName) || "CID".equals(cName)) {
					final JCheckBox box = (JCheckBox) source;
					selected = box.isSelected();
					final Color foreground = selected ? SwingUtils.DALVALIN_WARNING_COLOR : SwingUtils.DALVALIN_DARK_BLUE;
					box.setForeground(foreground);

					getActionMap().get(ACTION_SKIP).setEnabled(!selected);
					getActionMap().get(ACTION_NEXT).setEnabled(!selected);
					getActionMap().get(ACTION_SAVE_ALL).setEnabled(selected);
				}
			}

			// selected stays false for any other source, which would enable no combo here since
			// none of the branches match.
			if (source == duplicateSubstationDetails) {
				substationValuesField.setEnabled(!selected);
			} else if (source == duplicateBreakerDetails) {
				breakerIdValuesField.setEnabled(!selected);
			} else if (source == duplicateBreakerTypeDetails) {
				breakerTypeValuesField.setEnabled(!selected);
			} else if (source == duplicateCircuitDetails) {
				circuitValuesField.setEnabled(!selected);
			}
		}
	}
	
	/**
	 * Because this method returns a Task, the application framework runs it in the background when
	 * the action fires; the constructor fires it once.
	 */
	@Action(name = ACTION_INIT)
	public Task<Object[], Void> init() {
		return new PopulateDropdownBoxesTask(context);
	}
	
	@Action(name = ACTION_SKIP)
	public void skipRecord() {
		// Unsaved edits need confirmation. NO_OPTION keeps the user on this record; any other
		// answer moves on without committing, and the next display overwrites the fields.
		if (changeManager.isChanged()) {
			int option = context.showConfirmDialog(this, "amend-diag.record-has-changes-title", "amend-diag.record-has-changes-msg");
			if (option == JOptionPane.NO_OPTION) {
				return;
			}			
		} 
		moveToNextRecord(false);
	}
	
	@Action(name = ACTION_NEXT)
	public void advance2NextRecord() {
		// Commits only when something changed, so a record that was only viewed is not added to
		// updatedRecords.
		moveToNextRecord(changeManager.isChanged());
	}
	
	@Action(name = ACTION_SAVE_ALL)
	public void saveAll() {		
		// carry changes to all other records
		String sub = "";
		// The location values are read from the same combos that commitCurrentChanges reads,
		// before it runs, so both see one selection.
		if(substationValuesField.getSelectedItem() != null){
			sub = substationValuesField.getSelectedItem().toString();
		}
		String breaker = "";
		if(breakerIdValuesField.getSelectedItem() != null){
			breaker = breakerIdValuesField.getSelectedItem().toString();
		}			
		String type = "";
		if(breakerTypeValuesField.getSelectedItem() != null){
			type  = breakerTypeValuesField.getSelectedItem().toString();
		}		
		String circuit = "";
		if(circuitValuesField.getSelectedItem() != null){
			circuit = circuitValuesField.getSelectedItem().toString();
		}
		
		// check if the current record changed, if so save it to updated records
		if (changeManager.isChanged()) {
			commitCurrentChanges();			
		}
		
		// Each ticked box overwrites that field on every record in the list, including records
		// never shown, and adds them to the updated set. Adding a record already in the set leaves
		// one entry, so with 4 records and two boxes ticked the set gains at most 4 entries.
		if (duplicateSubstationDetails.isSelected()) {
			for (Record record : recordList) {
				record.setSubstation(sub);
				updatedRecords.add(record);
			}	
		}
		if (duplicateBreakerDetails.isSelected()) {
			for (Record record : recordList) {
				record.setBreaker(breaker);
				updatedRecords.add(record);
			}
		}
		if (duplicateBreakerTypeDetails.isSelected()) {
			for (Record record : recordList) {
				record.setType(type);
				updatedRecords.add(record);
			}	
		}
		if (duplicateCircuitDetails.isSelected()) {
			for (Record record : recordList) {
				record.setCircuit(circuit);
				updatedRecords.add(record);
			}
		}				
		// Save All ends the session; later records not touched by a ticked box keep their old
		// values.
		close();
	}
	
	/**
	 * Return changed records
	 * 
	 * @return Set of Records that have had changes made
	 */
	public Set<Record> getChangedRecords() {
		// Returns the dialog's own set, which holds every record added by commits and saveAll.
		return updatedRecords;
	}
	
	@Action(name = ACTION_ADD_SUBSTATION)
	public void addCustomSubstation() {
		// The answer is trimmed and a blank one adds nothing. The entry goes only into this
		// dialog's combo model and is selected; nothing here writes it to the database.
		final String input = context.showInputDialog(context.getMainFrame(), "amend-diag.add-new-popup.title", "amend-diag.add-new-popup.substation-msg").trim();
		
		if (input.length() == 0) {
			return;
		}
		((DefaultComboBoxModel) substationValuesField.getModel()).addElement(input);
		substationValuesField.setSelectedItem(input);	
	}
	
	@Action(name = ACTION_ADD_BREAKER_ID)
	public void addCustomBreakerId() {
		// Same flow as addCustomSubstation, for the breaker id combo.
		final String input = context.showInputDialog(context.getMainFrame(), "amend-diag.add-new-popup.title", "amend-diag.add-new-popup.breakerid-msg").trim();
		
		if (input.length() == 0) {
			return;
		}
		((DefaultComboBoxModel) breakerIdValuesField.getModel()).addElement(input);
		breakerIdValuesField.setSelectedItem(input);
	}
	
	@Action(name = ACTION_ADD_BREAKER_TYPE)
	public void addCustomBreakerType() {
		// Same flow as addCustomSubstation, for the breaker type combo.
		final String input = context.showInputDialog(context.getMainFrame(), "amend-diag.add-new-popup.title", "amend-diag.add-new-popup.breakertype-msg").trim();
		
		if (input.length() == 0) {
			return;
		}
		((DefaultComboBoxModel) breakerTypeValuesField.getModel()).addElement(input);
		breakerTypeValuesField.setSelectedItem(input);
	}
	
	@Action(name = ACTION_ADD_CIRCUIT_ID)
	public void addCustomerCircuitId() {
		// Same flow as addCustomSubstation, for the circuit combo.
		final String input = context.showInputDialog(context.getMainFrame(), "amend-diag.add-new-popup.title","amend-diag.add-new-popup.circuitid-msg").trim();
		
		if (input.length() == 0) {
			return;
		}
		((DefaultComboBoxModel) circuitValuesField.getModel()).addElement(input);
		circuitValuesField.setSelectedItem(input);
	}
	
	private ActionMap getActionMap() {
		// Actions are looked up in the framework's action map for this object, where each @Action
		// method is registered under its name.
		return context.getSAFContext().getActionMap(this);
	}
	
	/**
	 * Task to populate combobox with at the start
	 * 
	 *
	 */
	private class PopulateDropdownBoxesTask extends RTask<Object[], Void> {
				
		/**
		 * The location combos stay disabled from construction until succeeded fills them, so they
		 * cannot be used before their lists arrive.
		 */
		private PopulateDropdownBoxesTask(Context context) {
			super(context);
			substationValuesField.setEnabled(false);
			breakerIdValuesField.setEnabled(false);
			breakerTypeValuesField.setEnabled(false);
			circuitValuesField.setEnabled(false);
		}
		
		@Override
		protected Object[] doInBackground() throws Exception {
			// Runs off the event thread; when the database is not running it returns an empty
			// array instead of querying.
			if (DatabaseGateway.isRunning()) {
				return DatabaseGateway.GetHomeDatabase().getAllEntities();
			}
			return new Object[] {};
		}
		
		@Override
		protected void succeeded(Object[] result) {
			
			// an empty result (database not running) yields empty lists
			List<String> breakers = result.length > 0 ? (List<String>) result[0] : Collections.<String>emptyList();
			// Only positions 0, 1, 3 and 5 are read, as breakers, types, substations and circuits.
			// Each read checks the length first, so a 4-element result fills three lists and
			// leaves circuits empty.
			List<String> types = result.length > 1 ? (List<String>) result[1] : Collections.<String>emptyList();
			List<String> subs = result.length > 3 ? (List<String>) result[3] : Collections.<String>emptyList();
			List<String> circuits = result.length > 5 ? (List<String>) result[5] : Collections.<String>emptyList();
			
			substationValuesField.setEnabled(true);
			// setModel replaces the old models, so entries added before this point are dropped;
			// select later adds the record's own values.
			substationValuesField.setModel(new DefaultComboBoxModel<>(subs.toArray()));
			breakerIdValuesField.setEnabled(true);
			breakerIdValuesField.setModel(new DefaultComboBoxModel<>(breakers.toArray()));
			breakerTypeValuesField.setEnabled(true);
			breakerTypeValuesField.setModel(new DefaultComboBoxModel<>(types.toArray()));
			circuitValuesField.setEnabled(true);
			// The first record is shown only after the last model is set, so select can find or
			// add its values; with an empty list setCurrentRecord resets the form instead.
			circuitValuesField.setModel(new DefaultComboBoxModel<>(circuits.toArray()));
					
			// populate fields with the current record info		
			setCurrentRecord(0);
		}
	}
}
