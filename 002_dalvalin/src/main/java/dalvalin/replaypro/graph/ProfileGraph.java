/*
 * Wraps a ProfilePlot in a JFreeChart and a ProfileChartPanel and gives the rest of the program
 * one object to drive the profile chart through. Loading series goes to the plot and is followed
 * by a reload call on the panel, visibility switches go straight to the plot's current and voltage
 * renderers, and zoom, save and cursor moves are passed on to the panel. buildChartContentPanel
 * stacks the panel above a horizontal scroll bar bound to the same chart.
 */
package dalvalin.replaypro.graph;

import java.awt.Adjustable;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import dalvalin.common.ResourceReader;
import dalvalin.common.utils.SwingUtils;
import dalvalin.profile.bean.Record;
import dalvalin.replaypro.swing.ChartScrollBar;
import dalvalin.swing.ClearPanel;

import org.jfree.chart.JFreeChart;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * 
 * Class for holding all aspects of the profile graph.
 *
 */
public class ProfileGraph {

	private JFreeChart chart;
	private ProfilePlot profilePlot;
	private ProfileChartPanel chartPanel;

	/**
	 * The plot must exist before the chart and the chart before the panel, since each is built
	 * from the one before; the legend is removed so only the plot area is drawn.
	 */
	public ProfileGraph(ResourceReader resources) {
		profilePlot = new ProfilePlot(resources);
		chart = new JFreeChart(profilePlot);
		chart.removeLegend();
		chartPanel = new ProfileChartPanel(chart);
	}

	/**
	 * Finds the series index by key equality in each dataset on its own, so a key may sit at
	 * different positions in the current and voltage datasets; every matching index is updated,
	 * and a key found in neither changes nothing.
	 */
	public void setSeriesVisibility(SeriesKey key, boolean visible) {
		// Update current series
		XYSeriesCollection allCurrentSeries = (XYSeriesCollection) profilePlot.getWaveFormPlot().getDataset(ProfilePlot.CURRENT_INDEX);
		for (int i = 0; i < allCurrentSeries.getSeriesCount(); i++) {
			if (allCurrentSeries.getSeriesKey(i).equals(key))
				profilePlot.getCurrentSeriesRenderer().setSeriesVisible(i, visible);
		}

		// Update voltage series
		XYSeriesCollection allVoltageSeries = (XYSeriesCollection) profilePlot.getWaveFormPlot().getDataset(ProfilePlot.VOLTAGE_INDEX);
		for (int i = 0; i < allVoltageSeries.getSeriesCount(); i++) {
			if (allVoltageSeries.getSeriesKey(i).equals(key))
				profilePlot.getVoltageSeriesRenderer().setSeriesVisible(i, visible);
		}
	}

	/**
	 * The panel's onDataReload runs only after the plot holds the new datasets.
	 */
	public void displaySinglePhaseSeriesKeys(List<SeriesKey> keys) {
		profilePlot.setSinglePhaseWaveformSeries(keys);
		chartPanel.onDataReload();
	}

	public void displayMultiPhaseSeriesKeys(Record record, List<SeriesKey> keys) {
		profilePlot.setMultiPhaseWaveformSeries(record, keys);
		chartPanel.onDataReload();
	}

	public void setCurrentLinesVisibility(boolean visible) {
		profilePlot.getCurrentSeriesRenderer().setBaseSeriesVisible(visible, true);
	}

	public void setVoltageLinesVisibility(boolean visible) {
		profilePlot.getVoltageSeriesRenderer().setBaseSeriesVisible(visible, true);
	}

	public void setMainContactLinesVisible(boolean visible) {
		profilePlot.setMainContactTimePlotVisibible(visible);
	}

	public JComponent buildChartContentPanel() {
		ChartScrollBar scroller = new ChartScrollBar(Adjustable.HORIZONTAL, chart);

		JPanel content = new ClearPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		// gridy starts at 0 but is raised to 1 before the first add, so the chart goes in row 1
		// and the scroll bar in row 2, with row 0 left empty.
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1d;
		c.weighty = 1d;

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;

		// A vertical weight of 100 against the scroll bar's 1 gives the chart nearly all spare
		// height.
		c.weighty = 100d;
		content.add(chartPanel, c);
		c.gridy++;
		c.weighty = 1d;
		content.add(scroller, c);

		content.setBorder(SwingUtils.createShadowBorder());
		return content;
	}

	public void saveAs() throws IOException {
		chartPanel.doSaveAs();
	}

	public void zoom(String actionCommand) {
		// Builds an ActionEvent with this object as source and the given command string, so the
		// command must be one the panel's actionPerformed recognises.
		ActionEvent event = new ActionEvent(this, 0, actionCommand);
		chartPanel.actionPerformed(event);
	}

	public void movePrimaryCursor(boolean advance) {
		chartPanel.moveCursor(Cursor.PRIMARY, advance);
	}

	public void moveSecondaryCursor(boolean advance) {
		chartPanel.moveCursor(Cursor.SECONDARY, advance);
	}

	public ProfilePlot getPlot() {
		return profilePlot;
	}

	public ProfileChartPanel getChartPanel() {
		return chartPanel;
	}
}
