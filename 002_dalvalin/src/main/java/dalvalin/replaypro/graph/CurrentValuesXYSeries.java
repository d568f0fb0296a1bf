/*
 * Fills an XY series with scaled current samples for the key's record and phase, over either the
 * key's computed view range or a sample range fixed by the caller. Each instance registers on the
 * key's event bus and refetches the same range when a phase change event arrives, so the curve
 * follows the key's current phase.
 */
package dalvalin.replaypro.graph;

import com.google.common.eventbus.Subscribe;

import java.util.List;

/**
 * An 'XYSeries' that contains scaled current sample values for a selected profile record and profile phase
 */
public class CurrentValuesXYSeries extends P3DataXYSeries {

	private int userSetFirstSample;
	private int userSetLength;
	private boolean userValues;

	public CurrentValuesXYSeries(final SeriesKey key) {
		super(key);
		userValues = false;
		int[] range = key.computeViewRange();
		int firstSample = range[0];
		// The view range is inclusive at both ends, so [100, 199] gives a length of 100.
		int length = range[1] - firstSample + 1;
		set(firstSample, length);
		key.getEventBus().register(this);
	}

	public CurrentValuesXYSeries(final SeriesKey key, int firstSample, int length) {
		super(key);
		userValues = true;
		userSetFirstSample = firstSample;
		userSetLength = length;
		set(userSetFirstSample, userSetLength);
		key.getEventBus().register(this);
	}

	private void set(int firstSample, int length) {
		// A zero length leaves existing data untouched instead of clearing it.
		if (length == 0) {
			return;
		}
		SeriesKey seriesKey = getSeriesKey();
		List<Double> vals = seriesKey.getRecord().getScaledCurrentSamples(seriesKey.getPhase(), firstSample, length);
		// An empty fetch clears the series, so no other phase's curve stays.
		if (vals.size() > 0) {
			clear();
			setData(vals, seriesKey.getRecord().getRecordings().getCurrent(seriesKey.getPhase()).getSampleInterval());
			fireSeriesChanged();
		} else {
			clear();
		}
	}

	@Subscribe
	public void onSeriesPhaseChange(SeriesKey.PhaseChangeEvent event) {
		if (!userValues) {
			int[] range = getSeriesKey().computeViewRange();
			int firstSample = range[0];
			int length = range[1] - firstSample + 1;
			set(firstSample, length);
		} else {
			set(userSetFirstSample, userSetLength);
		}
	}
}
