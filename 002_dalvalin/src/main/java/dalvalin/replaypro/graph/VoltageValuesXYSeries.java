/*
 * Holds one series' scaled voltage samples, loaded either from the key's computed view range or
 * from a fixed window given by the caller. It registers on the key's event bus and reloads the
 * same way whenever the key posts a phase change.
 */
package dalvalin.replaypro.graph;

import com.google.common.eventbus.Subscribe;

import java.util.List;

public class VoltageValuesXYSeries extends P3DataXYSeries {

	private int userSetFirstSample;
	private int userSetLength;
	/**
	 * True when the constructor got an explicit window; phase changes then reuse that window
	 * instead of recomputing the view range.
	 */
	private boolean userValues;
	
	public VoltageValuesXYSeries(SeriesKey key) {
		super(key);
		userValues = false;
		int[] range = key.computeViewRange();
		int firstSample = range[0];
		// The range is inclusive at both ends, so a range of 100 to 199 gives a length of 100.
		int length = range[1]-firstSample+1;		
		set(firstSample, length);
		key.getEventBus().register(this);		
	}
	
	public VoltageValuesXYSeries(SeriesKey key, int firstSample, int length) {
		super(key);
		this.userValues = true;
		userSetFirstSample = firstSample;
		userSetLength = length;
		set(userSetFirstSample, userSetLength);
		key.getEventBus().register(this);
	}
	
	private void set(int firstSample, int length) {
		
		// A zero length returns early, so the series keeps whatever data it already holds.
		if (length == 0) {
			return;
		}
		
		SeriesKey seriesKey = getSeriesKey();
		List<Double> samples = seriesKey.getRecord().getScaledVoltageSamples(
				seriesKey.getPhase(),
				firstSample, 
				length);

		// An empty result clears the series, so no other phase's data stays.
		if (samples.size() > 0) {
			
			this.clear();
			// The sample interval of this phase's voltage recording sets the spacing of the x
			// values.
			this.setData(samples, seriesKey.getRecord().getRecordings().getVoltage(seriesKey.getPhase()).getSampleInterval());
			fireSeriesChanged();
		} else {
			this.clear();
		}
		
	}	
	
    @Subscribe
	public void onSeriesPhaseChange(SeriesKey.PhaseChangeEvent event) {
    	
    	if (!userValues) {
    		int[] range = getSeriesKey().computeViewRange();
    		int firstSample = range[0];
    		int length = range[1]-firstSample+1;		
    		set(firstSample, length);
    	} else {
    		set(userSetFirstSample, userSetLength);
    	}
    	
	}
}
