/*
 * Shows records in a Swing window: a sortable table, a row of action buttons, a menu, a side panel
 * for the chosen record and a status bar with calibration dates. Records enter through addRecords
 * and reset, which change sortedRecords. The table model wraps that list, so the table follows
 * those changes. When the selection changes, the chosen record goes to
 * controller.onSelectedRecord, and the controller can hand details back through showRecordResults.
 * The instance registers on the context's event bus, so a DatabaseReadEvent updates the
 * calibration labels and the record-count title, which buildUI creates.
 */
package dalvalin.replaypro.p3reader;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.swing.TableComparatorChooser;

import com.google.common.eventbus.Subscribe;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import dalvalin.RecordInfoPanel;
import dalvalin.common.Context;
import dalvalin.common.DateRenderer;
import dalvalin.profile.bean.Device;
import dalvalin.profile.bean.Record;
import dalvalin.profile.bean.TestOperation;
import dalvalin.profile.bean.swing.DeviceRenderer;
import dalvalin.profile.bean.swing.RecordNumberRenderer;
import dalvalin.profile.bean.swing.RecordTableFormat;
import dalvalin.profile.bean.swing.RecordTableModel;
import dalvalin.replaypro.p3reader.busevents.DatabaseReadEvent;

import org.jdesktop.application.FrameView;
import org.jdesktop.swingx.JXStatusBar;

public class UserInterfaceImpl extends FrameView implements UserInterface {

	/**
	 * Supplies the application for FrameView, the event bus, and the resource reader that gives
	 * every visible text and date pattern.
	 */
	private final Context ctx;
	private final Controller controller;
	
	private RecordInfoPanel selectedRecordPanel;
	private JLabel calibrationDueLbl;
	private JLabel calibrationDoneLbl;
	private JTable tableShowingRecords;
	private JComponent recordListComponent;
	/**
	 * The one list of shown records: the table model and TableComparatorChooser both wrap it. It
	 * starts in Record.TimestampComparator order, and clicking a column header can change that
	 * order.
	 */
	private SortedList<Record> sortedRecords;

	public UserInterfaceImpl(Context parentContext, Controller controller) {
		super(parentContext.getSAFContext().getApplication());
		this.ctx = parentContext;
		// Registering here lets the bus call the @Subscribe method updateCalibrationInfo for each
		// DatabaseReadEvent posted on it.
		this.ctx.getEventBus().register(this);
		this.controller = controller;
		
		this.sortedRecords = new SortedList<Record>(new BasicEventList<Record>(200),
				Record.TimestampComparator());
		// Must come after sortedRecords is set, because createRecordTable wraps that list in
		// the table model.
		this.buildUI();
	}
	
	@Override
	public List<Record> getSelectedRecords() {
		// Sized to the full record count, which is an upper bound on how many rows can be
		// selected.
		List<Record> allSelectedRecords = new ArrayList<Record>(this.sortedRecords.size());
		
		// No RowSorter is set on the table, because SortedList does the sorting, so these view
		// indices equal model indices and getElementAt maps them straight to records. With no
		// selection the array is empty and an empty list is returned.
		int[] selectedRecordIdx = this.tableShowingRecords.getSelectedRows();
		RecordTableModel model = (RecordTableModel) this.tableShowingRecords.getModel();
		
		for(int idx : selectedRecordIdx) {
			allSelectedRecords.add(model.getElementAt(idx));
		}
		return allSelectedRecords;
	}

	@Override
	public void addRecords(List<Record> records) {
		// SortedList places each added record by its current comparator and keeps duplicates, so
		// the table shows them in sorted order whatever order the list arrives in.
		this.sortedRecords.addAll(records);
	}

	@Override
	public void reset() {
		// Clearing empties the table, so the selection listener then sees index -1 and does not
		// call the controller.
		this.sortedRecords.clear();
	}

	@Override
	public void refresh() {
		// Only redraws the scroller; the data itself changes only through sortedRecords.
		this.recordListComponent.repaint();
	}
	
	@Subscribe
	public void updateCalibrationInfo(DatabaseReadEvent event) {
		// The date pattern comes from resources and is built on each event, so due and done share
		// the same format.
		DateFormat df = new SimpleDateFormat(ctx.getResReader().getString("p3reader.calibration-panel.calibration-date-format"));
		Date done = event.getCalibrationDone();
		Date due = event.getCalibrationDue();
		
		String calibrationDueTxt = ctx.getResReader().getString("p3reader.calibration-panel.calibration-due") + " ";
		// Example: with due null the label reads the due caption, a space, then the unknown text;
		// otherwise the caption, a space and the formatted date.
		if(due == null) {
			//no date known, show a placeholder text instead
			calibrationDueTxt += ctx.getResReader().getString("p3reader.calibration-panel.unknown");
		} else {
			calibrationDueTxt += df.format(due);
		}
		String calibrationDoneTxt = ctx.getResReader().getString("p3reader.calibration-panel.calibration-done") + " ";
		if(done == null) {
			//no date known, show a placeholder text instead
			calibrationDoneTxt += ctx.getResReader().getString("p3reader.calibration-panel.unknown");
		} else {
			calibrationDoneTxt += df.format(done);
		}
		this.calibrationDoneLbl.setText(calibrationDoneTxt);
		this.calibrationDueLbl.setText(calibrationDueTxt);
		// The record count is handed to the resource string as a format argument, and the result
		// replaces the blank title that buildUI set.
		this.recordListComponent.setBorder(BorderFactory.createTitledBorder(ctx.getResReader().getString("p3reader.record-list.border-title", event.getRecordCount())));
	}
	
	private void buildUI() {
		// The status bar is built first because it creates the calibration labels that
		// updateCalibrationInfo writes to.
		this.setStatusBar(this.createStatusBar());
		this.setMenuBar(this.createMenuBar());
		
		JPanel ui = new JPanel(new BorderLayout());
		
		this.tableShowingRecords = this.createRecordTable();
		
		JScrollPane tableScroller = new JScrollPane(this.tableShowingRecords);
		// With no horizontal scrolling and AUTO_RESIZE_SUBSEQUENT_COLUMNS, the columns are
		// squeezed to the viewport width instead of overflowing.
		tableScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		tableScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		// A blank title for now; updateCalibrationInfo replaces it with the record count.
		tableScroller.setBorder(BorderFactory.createTitledBorder(" "));
		// Kept so that refresh and updateCalibrationInfo can reach the scroller after
		// construction.
		this.recordListComponent = tableScroller;
		
		ui.add(tableScroller, BorderLayout.CENTER);
		ui.add(this.createBottomComponent(), BorderLayout.SOUTH);
		
		this.selectedRecordPanel = new RecordInfoPanel(this.ctx);
		Box eastPanel = Box.createVerticalBox();
		eastPanel.add(this.selectedRecordPanel);
		// Vertical glue takes the spare height, so the info panel and the button keep their
		// preferred sizes.
		eastPanel.add(Box.createVerticalGlue());
		//<SQLITE-SUPPORT>
		JButton openCustomDBFileBtn = new JButton();
		// The button takes its text, icon and enabled state from the controller's action. The
		// calls that follow strip the border, fill and focus so it draws flat.
		openCustomDBFileBtn.setAction(this.controller.getActionMap().get(Controller.ACTION_SQLITE_DATABASE_CHOOSER));
		openCustomDBFileBtn.setBorderPainted(false);
		openCustomDBFileBtn.setFocusable(false);
		openCustomDBFileBtn.setFocusPainted(false);
		openCustomDBFileBtn.setContentAreaFilled(false);
		// 0.5 centres the button horizontally inside the vertical Box.
		openCustomDBFileBtn.setAlignmentX(0.5f);
		eastPanel.add(openCustomDBFileBtn);
		eastPanel.add(Box.createVerticalGlue());
		//</SQLITE-SUPPORT>
		eastPanel.add(Box.createVerticalGlue());
		ui.add(eastPanel, BorderLayout.EAST);
		
		this.setComponent(ui);
	}
	
	private JComponent createBottomComponent() {
		JPanel panel = new JPanel(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		// Every button shares row 0 and only gridx moves right.
		c.insets = new Insets(5, 5, 5, 5);
		// Buttons get a weight of 10 and the trailing glue 1000. Example: five buttons at 10 plus
		// glue at 1000 gives the glue 1000/1050, about 95% of any extra width, so the buttons stay
		// packed to the left.
		c.weightx = 10.0d;
		
		JButton downloadAllRecordsButton = new JButton();
		downloadAllRecordsButton.setAction(this.controller.getActionMap().get(Controller.ACTION_DOWNLOAD_ALL));
		panel.add(downloadAllRecordsButton, c);
		
		// Changing c after add does not move the earlier buttons, because GridBagLayout stores a
		// copy of the constraints.
		c.gridx += 1;
		JButton downloadSelectedRecordsButton = new JButton();
		downloadSelectedRecordsButton.setAction(this.controller.getActionMap().get(Controller.ACTION_DOWNLOAD_SELECTED));
		panel.add(downloadSelectedRecordsButton, c);

		c.gridx += 1;
		JButton amendRecordsButton = new JButton();
		amendRecordsButton.setAction(this.controller.getActionMap().get(Controller.ACTION_AMEND_SELECTED));
		panel.add(amendRecordsButton, c);
		
		c.gridx += 1;
		JButton exportSelected2FilesButton = new JButton();
		exportSelected2FilesButton.setAction(this.controller.getActionMap().get(Controller.ACTION_EXPORT_SELECTED));
		panel.add(exportSelected2FilesButton, c);
		
		c.gridx += 1;
		JButton exportAll2FilesButton = new JButton();
		exportAll2FilesButton.setAction(this.controller.getActionMap().get(Controller.ACTION_EXPORT_ALL));
		panel.add(exportAll2FilesButton, c);
		
		c.gridx += 1;
		c.weightx = 1000;
		panel.add(Box.createHorizontalGlue(), c);
		return panel;
	}
	
	private JComponent createStatusBar() {
		JXStatusBar statusBar = new JXStatusBar();
		
		JLabel applicationVendorLabel = new JLabel(this.ctx.getResReader().getString("Application.vendor"));
		JXStatusBar.Constraint c1 = new JXStatusBar.Constraint();
		// Fixed pixel widths: 100 for the vendor label and 250 for each calibration label.
		c1.setFixedWidth(100);
		statusBar.add(applicationVendorLabel, c1);
		
		this.calibrationDoneLbl = new JLabel();
		JXStatusBar.Constraint c2 = new JXStatusBar.Constraint();
		c2.setFixedWidth(250);
		statusBar.add(this.calibrationDoneLbl, c2);
		
		this.calibrationDueLbl = new JLabel();
		JXStatusBar.Constraint c3 = new JXStatusBar.Constraint();
		c3.setFixedWidth(250);
		statusBar.add(this.calibrationDueLbl, c3);
		return statusBar;
	}
	
	@SuppressWarnings("serial")
	private JTable createRecordTable() {	
		final JTable table = new JTable();
		table.setShowGrid(true);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		table.setShowVerticalLines(false);
		table.setShowHorizontalLines(false);
		
		//fill columns
		String[] columns = new String[8];
		// Eight column headers, read from the keys record.table.column.0 to record.table.column.7.
		for(int i=0;i<columns.length;i++) columns[i] = this.ctx.getResReader().getString("record.table.column." + i);
        RecordTableFormat tableFormat = new RecordTableFormat(columns);
        table.setModel(new RecordTableModel(this.sortedRecords, tableFormat));
        
        // The JTable picks each renderer by the column class the model reports.
        table.setDefaultRenderer(Date.class, new DateRenderer());
        table.setDefaultRenderer(TestOperation.class, TestOperation.CreateTableCellRenderer(this.ctx.getResReader()));
        table.setDefaultRenderer(Device.class, new DeviceRenderer());
        table.setDefaultRenderer(Integer.class, new RecordNumberRenderer());

        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				final int selectedRowIndex = table.getSelectedRow();
				// Ignores -1, which comes when the selection is cleared, and any index past the
				// list's end, so the controller is only called with an existing record.
				if(selectedRowIndex < 0 || selectedRowIndex >= UserInterfaceImpl.this.sortedRecords.size()) return;
				
				final RecordTableModel model = (RecordTableModel) table.getModel();
				Record selectedRecord = model.getElementAt(selectedRowIndex);
				UserInterfaceImpl.this.controller.onSelectedRecord(selectedRecord);
			}
		});
        
        // Header clicks re-sort sortedRecords itself, in single-column mode, which keeps the view
        // and model indices equal.
        TableComparatorChooser.install(table, this.sortedRecords, TableComparatorChooser.SINGLE_COLUMN);
        return table;
	}
	
	private JMenuBar createMenuBar() {
		JMenuBar menuBar = new JMenuBar();
		JMenu actionsMenu = new JMenu();
		// Only a name is set here; the menu is given no text in this code.
		actionsMenu.setName("p3reader.menu.actions");
		
		// The items use the same action keys as the bottom buttons, plus a load-records action
		// that only the menu offers.
		JMenuItem reloadRecordItm = new JMenuItem(this.controller.getActionMap().get(Controller.ACTION_LOAD_RECORDS));
		actionsMenu.add(reloadRecordItm);
		
		JMenuItem downloadAllItm = new JMenuItem(this.controller.getActionMap().get(Controller.ACTION_DOWNLOAD_ALL));
		actionsMenu.add(downloadAllItm);
		
		JMenuItem downloadSelectedItm = new JMenuItem(this.controller.getActionMap().get(Controller.ACTION_DOWNLOAD_SELECTED));
		actionsMenu.add(downloadSelectedItm);
		
		JMenuItem amendSelectedItm = new JMenuItem(this.controller.getActionMap().get(Controller.ACTION_AMEND_SELECTED));
		actionsMenu.add(amendSelectedItm);
		
		menuBar.add(actionsMenu);
		return menuBar;
	}

	@Override
	public void showRecordResults(Record record) {
		// Shows the record in the panel on the east side of the window.
		this.selectedRecordPanel.update(record);
	}
}
