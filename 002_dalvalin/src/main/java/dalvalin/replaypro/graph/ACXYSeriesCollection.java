package dalvalin.replaypro.graph;

import java.util.List;

import dalvalin.profile.bean.Phase;
import dalvalin.profile.bean.Record;

import org.jfree.data.xy.XYSeriesCollection;

/**
 * Builds three AC series, one per phase, all starting at the same first sample and spanning the
 * same number of samples, so the phases line up on the domain axis.
 */
public class ACXYSeriesCollection extends XYSeriesCollection {

	private static final double MIN_WINDOW = 125.0;
	private static final double POST_PADDING = 35.0;

	public ACXYSeriesCollection(final Record record) {
		int firstStartSample = record.getRecordings().getFirstStartSampleNumber();
		// The window is at least MIN_WINDOW, widened to the max main contact value when that is
		// larger, plus POST_PADDING; e.g. a max of 90 gives 125 + 35 = 160, a max of 200 gives
		// 235.
		double duration = Math.max(MIN_WINDOW, record.getAnalysisResults().getMaxMainCon()) + POST_PADDING;
		// -- Determine the number of samples to display
		int numSamples = record.getRecordings().getAcL1().getSampleCount(duration); // try to extract using L1 phase
		if (numSamples <= 0) {
			// -- Not possible. Use L2
			numSamples = record.getRecordings().getAcL2().getSampleCount(duration);
		}
		if (numSamples <= 0) {
			// -- Not possible. Use L3
			numSamples = record.getRecordings().getAcL3().getSampleCount(duration);
		}
		// Reached only when no phase yields a positive count, so the series still get a fixed
		// length.
		if (numSamples <= 0) {
			// -- Still not possible. Use something that will give us a waveform at least
			numSamples = 3000;
		}
		ACSeries seriesL1 = new ACSeries(new SeriesKey(record, Phase.L1), firstStartSample, numSamples);
		ACSeries seriesL2 = new ACSeries(new SeriesKey(record, Phase.L2), firstStartSample, numSamples);
		ACSeries seriesL3 = new ACSeries(new SeriesKey(record, Phase.L3), firstStartSample, numSamples);
		this.addSeries(seriesL1);
		this.addSeries(seriesL2);
		this.addSeries(seriesL3);
	}
	
	private class ACSeries extends P3DataXYSeries {
		
		ACSeries(final SeriesKey key, int firstSample, int length) {
			super(key);
			List<Double> vals = key.getRecord().getScaledACSamples(key.getPhase(), firstSample, length);
			// An empty sample list leaves the series with no data rather than calling setData.
			if (vals.size() > 0) {
				setData(vals, key.getRecord().getRecordings().getAC(key.getPhase()).getSampleInterval());
			}
		}
	}

}
