/*
 * Builds a time-domain combined plot with two stacked subplots: a waveform plot with current and
 * voltage datasets on left and right range axes, and a main contact lines plot that draws each
 * phase's contact time range as a flat segment. The two set...WaveformSeries methods replace the
 * datasets of both subplots in one call and set renderer paints by series index from each key's
 * paint. Primary and secondary crosshair markers are tracked as they are added or cleared, so
 * advanceMarker can move them and shift the secondary label by the opposite of the primary's
 * movement.
 */
package dalvalin.replaypro.graph;

import com.google.common.base.Preconditions;

import java.util.List;
import java.util.Map;

import dalvalin.common.ResourceReader;
import dalvalin.profile.bean.Phase;
import dalvalin.profile.bean.Record;

import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.Range;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class ProfilePlot extends SubplotForwarderCombinedDomainXYPlot {

	public static final int TIME_AXIS_INDEX = 0;
	/**
	 * The waveform plot gets 10 of the 13 height shares and the contact lines plot gets 3.
	 */
	private static final int SWITCH_TIME_PLOT_WEIGHT = 3;
	private static final int WAVEFORM_PLOT_WEIGHT = 10;
	private static final int INTER_PLOT_GAP = 3;

	public final static int AC3_INDEX = 4;
	public final static int AC2_INDEX = 3;
	public final static int AC1_INDEX = 2;
	/**
	 * CURRENT_INDEX and VOLTAGE_INDEX each serve as dataset, renderer and range axis index in the
	 * waveform plot, and mapDatasetToRangeAxis ties those slots together.
	 */
	public final static int VOLTAGE_INDEX = 1;
	public final static int CURRENT_INDEX = 0;

	private MainContactLinesPlot switchTimePlot;
	private XYPlot waveFormPlot = new XYPlot();

	private DomainCrossHairMarker primaryMarker;
	private DomainCrossHairMarker secondaryMarker;

	public ProfilePlot(ResourceReader resReader) {
		{ // Initialize waveform plot
			waveFormPlot.setOrientation(PlotOrientation.VERTICAL);

			// Set axes and renderers
			waveFormPlot.setRangeAxis(CURRENT_INDEX, new CurrentAxis(resReader));
			waveFormPlot.setRangeAxis(VOLTAGE_INDEX, new VoltageAxis(resReader));

			waveFormPlot.setRangeAxisLocation(CURRENT_INDEX, AxisLocation.BOTTOM_OR_LEFT, false);
			waveFormPlot.setRangeAxisLocation(VOLTAGE_INDEX, AxisLocation.BOTTOM_OR_RIGHT, false);

			waveFormPlot.setRenderer(CURRENT_INDEX, new CurrentLineRenderer());
			waveFormPlot.setRenderer(VOLTAGE_INDEX, new VoltageLineRenderer());

			waveFormPlot.mapDatasetToRangeAxis(CURRENT_INDEX, CURRENT_INDEX);
			waveFormPlot.mapDatasetToRangeAxis(VOLTAGE_INDEX, VOLTAGE_INDEX);
		}

		// The time axis is set on the combined plot, so both subplots share one domain.
		setDomainAxis(TIME_AXIS_INDEX, new TimeAxis(resReader), false);

		// Add plot with weights
		add(waveFormPlot, WAVEFORM_PLOT_WEIGHT);

		// Create and add switch plot
		switchTimePlot = new MainContactLinesPlot(resReader);
		// Added second, so it comes after the waveform plot in the subplot list.
		add(switchTimePlot, SWITCH_TIME_PLOT_WEIGHT);

		// Initialize style
		setDomainCrosshairVisible(false);
		setDomainCrosshairLockedOnData(false);
		setGap(INTER_PLOT_GAP);
	}

	/**
	 * The subplot count acts as the flag: two subplots mean the contact plot is shown, so showing
	 * again returns at once and hiding removes it; re-adding puts it back at the end of the list
	 * with its original weight.
	 */
	public void setMainContactTimePlotVisibible(boolean visible) {
		if (visible) {
			if (getSubplots().size() == 2)
				return;
			add(switchTimePlot, SWITCH_TIME_PLOT_WEIGHT);
		} else {
			if (getSubplots().size() == 2)
				remove(switchTimePlot);
		}
	}

	/**
	 * Needs exactly three keys, read as phases L1, L2 and L3 in that order, and a non-null record.
	 */
	public void setMultiPhaseWaveformSeries(Record record, List<SeriesKey> seriesKeys) {
		Preconditions.checkNotNull(record);
		Preconditions.checkArgument(seriesKeys.size() == 3);

		XYSeriesCollection currentCollection = new ProfileXYDataset();
		XYSeriesCollection voltageCollection = new ProfileXYDataset();

		int start = record.getRecordings().getFirstStartSampleNumber();
		// Series run from the first start sample to 10% past the last view end, rounded up; for
		// example start 5 and last view end 995 give end ceil(1094.5) = 1095 and 1091 samples.
		int end = (int) Math.ceil(record.getLastViewEndSampleNumber() * 1.1);
		int nrOfSamples = end - start + 1;

		CurrentValuesXYSeries phaseL1CurrentSeries = new CurrentValuesXYSeries(seriesKeys.get(0), start, nrOfSamples);
		CurrentValuesXYSeries phaseL2CurrentSeries = new CurrentValuesXYSeries(seriesKeys.get(1), start, nrOfSamples);
		CurrentValuesXYSeries phaseL3CurrentSeries = new CurrentValuesXYSeries(seriesKeys.get(2), start, nrOfSamples);

		VoltageValuesXYSeries phaseL1VoltageSeries = new VoltageValuesXYSeries(seriesKeys.get(0), start, nrOfSamples);
		VoltageValuesXYSeries phaseL2VoltageSeries = new VoltageValuesXYSeries(seriesKeys.get(1), start, nrOfSamples);
		VoltageValuesXYSeries phaseL3VoltageSeries = new VoltageValuesXYSeries(seriesKeys.get(2), start, nrOfSamples);

		currentCollection.addSeries(phaseL1CurrentSeries);
		currentCollection.addSeries(phaseL2CurrentSeries);
		currentCollection.addSeries(phaseL3CurrentSeries);

		voltageCollection.addSeries(phaseL1VoltageSeries);
		voltageCollection.addSeries(phaseL2VoltageSeries);
		voltageCollection.addSeries(phaseL3VoltageSeries);

		// Paint indices 0 to 2 follow the order the series were added to each collection.
		getCurrentSeriesRenderer().setSeriesPaint(0, phaseL1CurrentSeries.getSeriesKey().getPaint());
		getCurrentSeriesRenderer().setSeriesPaint(1, phaseL2CurrentSeries.getSeriesKey().getPaint());
		getCurrentSeriesRenderer().setSeriesPaint(2, phaseL3CurrentSeries.getSeriesKey().getPaint());

		getVoltageSeriesRenderer().setSeriesPaint(0, phaseL1VoltageSeries.getSeriesKey().getPaint());
		getVoltageSeriesRenderer().setSeriesPaint(1, phaseL2VoltageSeries.getSeriesKey().getPaint());
		getVoltageSeriesRenderer().setSeriesPaint(2, phaseL3VoltageSeries.getSeriesKey().getPaint());

		waveFormPlot.setDataset(CURRENT_INDEX, currentCollection);
		waveFormPlot.setDataset(VOLTAGE_INDEX, voltageCollection);

		// One contact series per phase, keyed by record and phase; each holds two points at the
		// ends of that phase's contact range, both at the top of the phase's band, giving a flat
		// segment.
		XYSeriesCollection collection = new XYSeriesCollection();
		Range[] bandRanges = switchTimePlot.getBandRanges();

		// Passing false and true turns off auto-sorting and allows duplicate x values, so points
		// stay in insertion order.
		XYSeries seriesL1 = new XYSeries(new SeriesKey(record, Phase.L1), false, true);
		XYSeries seriesL2 = new XYSeries(new SeriesKey(record, Phase.L2), false, true);
		XYSeries seriesL3 = new XYSeries(new SeriesKey(record, Phase.L3), false, true);

		Map<Phase, Range> perPhaseRanges = record.getAnalysisResults()
				.getContactTimeRanges(record.getOperation());

		// A phase without a range leaves its series empty, yet it is still added, so indices 0 to
		// 2 keep matching the paints set below.
		Range l1Range = perPhaseRanges.get(Phase.L1);
		if (l1Range != null) {
			double yValue = bandRanges[0].getUpperBound();
			seriesL1.add(l1Range.getLowerBound(), yValue);
			seriesL1.add(l1Range.getUpperBound(), yValue);
		}

		Range l2Range = perPhaseRanges.get(Phase.L2);
		if (l2Range != null) {
			double yValue = bandRanges[1].getUpperBound();
			seriesL2.add(l2Range.getLowerBound(), yValue);
			seriesL2.add(l2Range.getUpperBound(), yValue);
		}

		Range l3Range = perPhaseRanges.get(Phase.L3);
		if (l3Range != null) {
			double yValue = bandRanges[2].getUpperBound();
			seriesL3.add(l3Range.getLowerBound(), yValue);
			seriesL3.add(l3Range.getUpperBound(), yValue);
		}

		collection.addSeries(seriesL1);
		collection.addSeries(seriesL2);
		collection.addSeries(seriesL3);

		switchTimePlot.getRenderer(0).setSeriesPaint(0, seriesKeys.get(0).getPaint());
		switchTimePlot.getRenderer(0).setSeriesPaint(1, seriesKeys.get(1).getPaint());
		switchTimePlot.getRenderer(0).setSeriesPaint(2, seriesKeys.get(2).getPaint());
		switchTimePlot.setDataset(0, collection);
	}

	/**
	 * Adds one current and one voltage series per key and paints both with the key's paint at the
	 * same index; unlike the multi-phase method, the key count is not checked.
	 */
	public void setSinglePhaseWaveformSeries(List<SeriesKey> seriesKeys) {
		XYSeriesCollection currentCollection = new ProfileXYDataset();
		XYSeriesCollection voltageCollection = new ProfileXYDataset();

		for (int i = 0; i < seriesKeys.size(); i++) {
			SeriesKey key = seriesKeys.get(i);
			CurrentValuesXYSeries recordCurrentSeries = new CurrentValuesXYSeries(key);
			VoltageValuesXYSeries recordVoltageSeries = new VoltageValuesXYSeries(key);

			currentCollection.addSeries(recordCurrentSeries);
			voltageCollection.addSeries(recordVoltageSeries);

			getCurrentSeriesRenderer().setSeriesPaint(i, key.getPaint());
			getVoltageSeriesRenderer().setSeriesPaint(i, key.getPaint());
		}

		waveFormPlot.setDataset(CURRENT_INDEX, currentCollection);
		waveFormPlot.setDataset(VOLTAGE_INDEX, voltageCollection);

		XYSeriesCollection collection = new XYSeriesCollection();
		Range[] bandRanges = switchTimePlot.getBandRanges();

		int count = seriesKeys.size();
		// Each band's height is split among the records, and record i sits step times i below the
		// band top; a band of length 3 with 3 records gives step 1 and heights top, top-1 and
		// top-2. With no keys the double division raises no exception and the loop below does not
		// run.
		double step = bandRanges[0].getLength() / count;

		for (int i = 0; i < count; i++) {
			// Unsorted with duplicates allowed, so the NaN points at x 0 stay right after each
			// segment instead of being sorted to the front.
			XYSeries serie = new XYSeries("Contact " + i, false, true);
			Record record = seriesKeys.get(i).getRecord();

			Map<Phase, Range> perPhaseRanges = record.getAnalysisResults()
					.getContactTimeRanges(record.getOperation());

			// bandIndex rises after every phase whether or not it had a range, so L1, L2 and L3
			// always map to bands 0, 1 and 2.
			int bandIndex = 0;
			double yValue = 0d;
			
			Range l1Range = perPhaseRanges.get(Phase.L1);
			if (l1Range != null) {
				yValue = bandRanges[bandIndex].getUpperBound() - step * i;
				serie.add(l1Range.getLowerBound(), yValue);
				serie.add(l1Range.getUpperBound(), yValue);
				// Add null point to avoid drawing line between phase L1 and L2
				serie.add(0d, Double.NaN);
			}
			bandIndex++;

			Range l2Range = perPhaseRanges.get(Phase.L2);
			if (l2Range != null) {
				yValue = bandRanges[bandIndex].getUpperBound() - step * i;
				serie.add(l2Range.getLowerBound(), yValue);
				serie.add(l2Range.getUpperBound(), yValue);
				// Add null point to avoid drawing line between phase L2 and L3
				serie.add(0d, Double.NaN);
			}
			bandIndex++;

			Range l3Range = perPhaseRanges.get(Phase.L3);
			if (l3Range != null) {
				yValue = bandRanges[bandIndex].getUpperBound() - step * i;
				serie.add(l3Range.getLowerBound(), yValue);
				serie.add(l3Range.getUpperBound(), yValue);
				// Add null point to avoid drawing line between phase L3 and next series
				serie.add(0d, Double.NaN);
			}
			bandIndex++;

			collection.addSeries(serie);
			// Contact series i takes the paint of key i, which is also the paint of waveform
			// series i.
			switchTimePlot.getRenderer(0).setSeriesPaint(i, seriesKeys.get(i).getPaint());
		}

		switchTimePlot.setDataset(0, collection);
	}

	public XYPlot getWaveFormPlot() {
		return waveFormPlot;
	}
	
	public XYPlot getMainContacLinesPlot() {
		return switchTimePlot;
	}

	public XYItemRenderer getCurrentSeriesRenderer() {
		return waveFormPlot.getRenderer(CURRENT_INDEX);
	}

	public XYItemRenderer getVoltageSeriesRenderer() {
		return waveFormPlot.getRenderer(VOLTAGE_INDEX);
	}

	public XYItemRenderer getMainContactLinesRenderer() {
		return switchTimePlot.getRenderer();
	}

	/**
	 * After the superclass adds the marker, its type decides which stored reference it fills; a
	 * later marker of the same type replaces the earlier one, and other marker types are only
	 * added.
	 */
	@Override
	public void addDomainMarker(Marker marker) {
		super.addDomainMarker(marker);

		if (marker instanceof PrimaryCrosshairMarker)
			primaryMarker = (PrimaryCrosshairMarker) marker;
		else if (marker instanceof SecondaryCrosshairMarker)
			secondaryMarker = (SecondaryCrosshairMarker) marker;
	}

	@Override
	public void clearDomainMarkers() {
		// Both references are dropped along with the markers, so advanceMarker then returns early
		// instead of moving markers that are no longer on the plot.
		super.clearDomainMarkers();

		primaryMarker = null;
		secondaryMarker = null;
	}

	/**
	 * Moves marker on screen.
	 * 
	 * @param cursor Cursor type
	 * @param advance True; forward direction, False; reverse direction
	 */
	public void advanceMarker(Cursor cursor, boolean advance) {
		// Local copies are taken; the secondary one is cast to SecondaryCrosshairMarker to reach
		// its label value.
		DomainCrossHairMarker primary = primaryMarker;
		SecondaryCrosshairMarker secondary = (SecondaryCrosshairMarker) secondaryMarker;

		if (cursor.isPrimary() && primary == null)
			return;

		if (cursor.isSecondary() && secondary == null)
			return;

		// When the primary moves, the secondary label value changes by the opposite of the
		// primary's change; a primary going from 10 to 12 turns a label value of 5 into 3.
		if (cursor.isPrimary()) {
			double oldValue = primary.getValue();
			primary.advance(advance);

			if (secondary != null) {
				double newValue = primary.getValue();
				secondary.setLabelValue(secondary.getLabelValue() - (newValue - oldValue));
			}
		} else if (cursor.isSecondary()) {
			secondary.advance(advance);
		}
	}
}
