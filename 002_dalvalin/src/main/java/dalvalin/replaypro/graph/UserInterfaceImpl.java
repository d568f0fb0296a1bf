/*
 * Builds the graph window's Swing view and turns the controller's calls into chart, panel and
 * print operations. createUI has to run before the other methods, because it creates the chart and
 * detail panel and stores the action map that the inner controls panel and print task read; the
 * constructor only creates the controls panel. The controls panel is registered on the chart
 * panel's event bus, so marker moves on the chart update each series' readouts. setRecords chooses
 * either a three-phase view of one record or one series per record, and the print task copies
 * series colours before printing from the event thread.
 */
package dalvalin.replaypro.graph;

import com.google.common.eventbus.Subscribe;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import dalvalin.common.Constants;
import dalvalin.common.RTask;
import dalvalin.profile.bean.Phase;
import dalvalin.profile.bean.Record;
import dalvalin.replaypro.graph.print.RecordChartPrintable;
import dalvalin.replaypro.graph.print.RecordInfoPrintable;
import dalvalin.replaypro.swing.SelectionStateAdapter;
import dalvalin.swing.ClearPanel;

import org.jdesktop.application.FrameView;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.renderer.xy.XYItemRenderer;

public class UserInterfaceImpl extends FrameView implements UserInterface {

	/**
	 * Supplies the application, resource reader and colours; the inner controls panel and print
	 * task also use it.
	 */
	private final Context context;
	private ProfileGraph chart;
	private RecordControlsPanel seriesControlsPnl;
	private GraphRecordInfoPanel recordDetailsPnl;
	/**
	 * Kept so RecordControlsPanel can look up the synthetic series actions each time it rebuilds
	 * its controls.
	 */
	private ActionMap actions;

	public UserInterfaceImpl(Context context) {
		super(context.getApplication());

		this.context = context;
		this.seriesControlsPnl = new RecordControlsPanel();		
	}
	
	public void createUI(ActionMap actions) {
		this.actions = actions;
		this.chart = new ProfileGraph(context.getResReader());
		// Without this registration the @Subscribe handler onChartMarkerChanges never receives the
		// chart panel's MarkerEvents, and the series readouts would stay unchanged.
		this.chart.getChartPanel().getEventBus().register(this.seriesControlsPnl);
		this.recordDetailsPnl = new GraphRecordInfoPanel(context);
		setMenuBar(createMenuBar(actions));

		JPanel mainContent = new ClearPanel();
		mainContent.setLayout(new BorderLayout());

		JPanel centerPanel = new ClearPanel();
		centerPanel.setLayout(new GridBagLayout());			
		JPanel topPanel = new JPanel(new GridLayout(1, 2));
		topPanel.add(seriesControlsPnl);
		topPanel.add(recordDetailsPnl);
		
		// One constraints object is reused for both rows, so every field set for the first row
		// carries into the second unless it is reset.
		GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;				
		
        c.insets = Constants.ZERO_INSETS;
		c.gridx = 0;
		c.gridy = 0;
		centerPanel.add(topPanel, c);
		c.weightx = 1.0;
		c.gridy++;
		c.gridx = 0;
		// Row weights of 1 and 1000 give the chart almost all spare height: of any surplus, the
		// top row gets about 1/1001 and the chart the rest.
		c.weighty = 1000;
		c.gridwidth = 1;
		centerPanel.add(this.chart.buildChartContentPanel(), c);
		
		mainContent.add(centerPanel, BorderLayout.CENTER);
		// The toolbar and the menus are built from the same Action instances, so their enabled and
		// toggle states stay in step.
		mainContent.add(new GraphToolbar(context.getResReader(), new Action[] {
				actions.get(Controller.ACTION_SAVE_AS),
				actions.get(Controller.ACTION_PRINT),
				actions.get(Controller.ACTION_TOGGLE_MAIN_CONTACT_PLOT),
				actions.get(Controller.ACTION_TOGGLE_CURRENT_VISIBILITY),
				actions.get(Controller.ACTION_TOGGLE_VOLTAGE_VISIBILITY),
				actions.get(Controller.ACTION_RANGE_ZOOM_IN),
				actions.get(Controller.ACTION_RANGE_ZOOM_RESET),
				actions.get(Controller.ACTION_RANGE_ZOOM_OUT),
				actions.get(Controller.ACTION_DOMAIN_ZOOM_IN),
				actions.get(Controller.ACTION_DOMAIN_ZOOM_RESET),
				actions.get(Controller.ACTION_DOMAIN_ZOOM_OUT),
				actions.get(Controller.ACTION_STEPBACK_PRIMARY_MARKER),
				actions.get(Controller.ACTION_ADVANCE_PRIMARY_MARKER),
				actions.get(Controller.ACTION_STEPBACK_SECONDARY_MARKER),				
				actions.get(Controller.ACTION_ADVANCE_SECONDARY_MARKER),				
				actions.get(Controller.ACTION_EDIT_SELECTED),
				actions.get(Controller.ACTION_SHOW_AC_SELECTED),
				actions.get(Controller.ACTION_SHOW_COMPARE_DIALOG)}), 
				BorderLayout.NORTH);
				
		setComponent(mainContent);
	}

	@Override
	public void zoomInRange() {
		this.chart.zoom(ChartPanel.ZOOM_IN_RANGE_COMMAND);
	}
	
	@Override
	public void zoomOutRange() {
		this.chart.zoom(ChartPanel.ZOOM_OUT_RANGE_COMMAND);
	}
	
	@Override
	public void zoomResetRange() {
		this.chart.zoom(ChartPanel.ZOOM_RESET_RANGE_COMMAND);
	}

	@Override
	public void zoomInDomain() {
		chart.zoom(ChartPanel.ZOOM_IN_DOMAIN_COMMAND);
	}

	@Override
	public void zoomOutDomain() {
		chart.zoom(ChartPanel.ZOOM_OUT_DOMAIN_COMMAND);
	}
	
	@Override
	public void zoomResetDomain() {
		chart.zoom(ChartPanel.ZOOM_RESET_DOMAIN_COMMAND);
	}
	
	@Override
	public void movePrimaryMarker(boolean advance) {
		this.chart.movePrimaryCursor(advance);
	}
	
	@Override
	public void moveSecondaryMarker(boolean advance) {
		this.chart.moveSecondaryCursor(advance);
	}

	@Override
	public void setRecords(List<Record> result) {

		List<SeriesKey> keys = new ArrayList<>();

		// Only a lone record with multi-phase recordings gets the L1/L2/L3 view; two records, even
		// multi-phase ones, take the else branch and each shows as one L1 series.
		if (result.size() == 1 && result.get(0).hasMultiPhaseRecordings()) {
			SeriesKey l1 = new SeriesKey(result.get(0), Phase.L1);
			// Colours here come from the phase, so the three phases always keep the same colours;
			// in the else branch the colour comes from the record instead.
			l1.setPaint(context.getColorFor(l1.getPhase()));
			SeriesKey l2 = new SeriesKey(result.get(0), Phase.L2);
			l2.setPaint(context.getColorFor(l2.getPhase()));
			SeriesKey l3 = new SeriesKey(result.get(0), Phase.L3);
			l3.setPaint(context.getColorFor(l3.getPhase()));
			keys.add(l1);
			keys.add(l2);
			keys.add(l3);
			this.chart.displayMultiPhaseSeriesKeys(result.get(0), keys);
			// No phase selector is added here, because all three phases are already on screen.
			seriesControlsPnl.createControls(keys, false);
		} else {
			
			for (Record record : result) {
				SeriesKey seriesKey = new SeriesKey(record, Phase.L1);
				seriesKey.setPaint(context.getColorFor(record));
				keys.add(seriesKey);
			}
			this.chart.displaySinglePhaseSeriesKeys(keys);
			// Each control gets a phase selector, which fires the synthetic phase action so a
			// record's series can switch to another phase.
			seriesControlsPnl.createControls(keys, true);
		}

	}

	public void reload() {
	}

	@Override
	public void save2PNG() throws IOException {
		this.chart.saveAs();
	}

	@Override
	public RTask<Void, Void> getPrintJob(List<Record> records4Print) {
		// The task is an inner instance that reads the chart's renderer in its constructor, so it
		// can only be created after createUI.
		return new RecordPrintTask(context, records4Print);
	}

	/**
	 * Builds a Graph menu with save, print and quit, and a View menu whose toggle actions appear
	 * as check box items, using localized titles.
	 */
	private JMenuBar createMenuBar(ActionMap actions) {

		JMenuBar menuBar = new JMenuBar();
		JMenu graphMenu = new JMenu(context.getResReader().getString("graph.menuBar.graph"));
		JMenu viewMenu = new JMenu(context.getResReader().getString("graph.menuBar.view"));

		menuBar.add(graphMenu);
		menuBar.add(viewMenu);

		graphMenu.add(actions.get(Controller.ACTION_SAVE_AS));
		graphMenu.add(actions.get(Controller.ACTION_PRINT));
		graphMenu.add(actions.get(Controller.ACTION_QUIT));
		viewMenu.add(createToggleMenuItem(actions.get(Controller.ACTION_TOGGLE_MAIN_CONTACT_PLOT)));
		viewMenu.addSeparator();
		viewMenu.add(createToggleMenuItem(actions.get(Controller.ACTION_TOGGLE_CURRENT_VISIBILITY)));
		viewMenu.add(createToggleMenuItem(actions.get(Controller.ACTION_TOGGLE_VOLTAGE_VISIBILITY)));
		return menuBar;
	}

	/**
	 * A check box item, so the toggle actions read its selection as they read the toolbar
	 * button's; it starts selected and stays in step with the toolbar through the action.
	 */
	private static JCheckBoxMenuItem createToggleMenuItem(Action action) {
		JCheckBoxMenuItem item = new JCheckBoxMenuItem(action);
		item.setSelected(true);
		new SelectionStateAdapter(action, item);
		return item;
	}

	@Override
	public void selectRecord(Record record, Phase phase) {
		// Loads the record's details first, then shows the view for the chosen phase.
		this.recordDetailsPnl.update(record);
		this.recordDetailsPnl.setSelectedView(phase);		
	}

	@Override
	public void setSeriesVisible(SeriesKey key, boolean visible) {		
		chart.setSeriesVisibility(key, visible);
	}	
	
	@Override
	public void setCurrentWaveformsVisibility(boolean visible) {
		this.chart.setCurrentLinesVisibility(visible);
	}

	@Override
	public void setVoltageWaveformsVisibility(boolean visible) {
		this.chart.setVoltageLinesVisibility(visible);
	}

	@Override
	public void setMainContactPlotVisible(boolean visible) {
		this.chart.setMainContactLinesVisible(visible);
	}
	
	/**
	 * Lays out one SeriesControls per series key in a three-by-three grid and updates their
	 * readouts from chart marker events.
	 */
	class RecordControlsPanel extends JPanel {

		/**
		 * Kept in the same order as the keys; used to find the control that a marker event refers
		 * to.
		 */
		private List<SeriesControls> allControls;

		public RecordControlsPanel() {
		}

		public void createControls(List<SeriesKey> keys, boolean addPhaseSelector) {
			allControls = new ArrayList<>();
			// Drops the previous controls, so repeated calls replace the grid instead of adding to
			// it.
			removeAll();
			setLayout(new GridLayout(3,3));
			for (SeriesKey key : keys) {
				SeriesControls c = new SeriesControls(context.getResReader(), key,
						actions.get(Controller.SYNTH_ACTION_SERIES_VISIBILITY_TOGGLE),
						actions.get(Controller.SYNTH_ACTION_SERIES_SELECTED),
						addPhaseSelector ? actions.get(Controller.SYNTH_ACTION_SERIES_PHASE_SELECTED) : null);
				add(c);
				allControls.add(c);				
			}
			// fill the remaining grid cells with empty panels
			for (int i=allControls.size(); i<9; i++) {
				add(new JPanel());
			}
			// Needed so the layout is recomputed after the children change.
			revalidate();
		}

	    @Subscribe
		public void onChartMarkerChanges(ProfileChartPanel.MarkerEvent ev) {

			SeriesControls c = null;

			// Linear search that compares SeriesKey with equals; the first match wins, and an
			// event for a key with no control is ignored.
			for (int i=0; i<allControls.size(); i++) {

				if (ev.getSeriesKey().equals(allControls.get(i).getSeriesKey())) {
					c = allControls.get(i);
					break;
				}

			}

			if (c != null) {
				if (ev.isCurrentChannel()) {
					// The flag is true for the primary marker and false for any other, so each
					// control shows both markers' values separately.
					c.setCurrentValue(ev.value(), ev.marker() == Cursor.PRIMARY);
				} else if (ev.isVoltageChannel()) {
					c.setVoltageValue(ev.value(), ev.marker() == Cursor.PRIMARY);
				}
			}
		}
	}

	/**
	 * Prints the chart together with a record information block, in colours copied from the
	 * chart's current-series renderer.
	 */
	public final class RecordPrintTask extends RTask<Void, Void> {
		
		private List<Color> printColors;
		private List<Record> records;
		
		public RecordPrintTask(Context context, List<Record> records4Print) {
			super(context);
			this.records = records4Print;
			// The colours are read in the constructor, on the caller's thread, before the
			// background work starts.
			XYItemRenderer renderer = UserInterfaceImpl.this.chart.getPlot().getCurrentSeriesRenderer();
			printColors = new ArrayList<>(9);
			
			// Nine indices are copied, the same as the nine cells of the controls grid.
			for (int i=0;i<9;i++) {
				printColors.add((Color)renderer.getSeriesPaint(i));
			}
		}
		
		@Override
		protected Void doInBackground() throws Exception {
			
			final PrinterJob job = PrinterJob.getPrinterJob();
			PageFormat pf = job.defaultPage();
			pf.setOrientation(PageFormat.PORTRAIT);
			Paper paper = pf.getPaper();
			// halve the default page margins
			double ix = paper.getImageableX();
			// Halving each offset moves the origin toward the edge and widens the area by the same
			// amount; with an imageable x of 72, deltax is 36, so x becomes 36 and the width grows
			// by 72.
			double deltax = ix / 2;
			double iy = paper.getImageableY();
			double deltay = iy / 2;
			paper.setImageableArea(ix - deltax, iy - deltay, paper.getImageableWidth() + 2
					* deltax, paper.getImageableHeight() + 2 * deltay);
			pf.setPaper(paper);
			job.setPrintable(new RecordChartPrintable(UserInterfaceImpl.this.chart.getChartPanel(),
					new RecordInfoPrintable(records, printColors, context.getResReader()), context), pf); 
			
			// The dialog and the print call run on the event thread through invokeAndWait, so the
			// background thread waits until the user closes the dialog; a PrinterException is
			// shown in a message box rather than ending the task.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					if (job.printDialog()) {
						try {
							job.print();
						} catch (PrinterException e) {
							JOptionPane.showMessageDialog(null, e);
						}
					}
				}
			});
			
			// Void has no value to return, so null is the only possible result.
			return null;
		}
	}
}
