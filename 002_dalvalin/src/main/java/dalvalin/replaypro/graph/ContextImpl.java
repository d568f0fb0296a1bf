/*
 * Loads one palette color per graph slot and one color per phase from resources at construction,
 * then serves them. register maps each record id to the palette color at that record's list
 * position, and the getColorFor lookups read these tables, so record lookups only return colors
 * after register has run.
 */
package dalvalin.replaypro.graph;

import com.google.common.base.Preconditions;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dalvalin.common.BaseContextImpl;
import dalvalin.common.Constants;
import dalvalin.profile.bean.Phase;
import dalvalin.profile.bean.Record;

import org.jdesktop.application.ApplicationContext;

public class ContextImpl extends BaseContextImpl implements Context {

	private final Color[] AllSeriesColor = new Color[Constants.MAX_GRAPH_RECORDS];
	private final Color[] PhaseColor = new Color[Phase.values().length];
	private final Map<Long, Color> RecordColorMapping = new HashMap<Long, Color>();

	public ContextImpl(ApplicationContext appContext) {
		super(appContext);
		for (int i = 0; i < AllSeriesColor.length; i++) {
			AllSeriesColor[i] = resReader.getColor("graph.waveform.color" + i);
		}
		Phase[] allPhases = Phase.values();
		for (int i = 0; i < allPhases.length; i++) {
			Phase phase = allPhases[i];
			PhaseColor[phase.ordinal()] = resReader.getColor("phase_color." + phase.name());
		}
	}

	@Override
	public void register(List<Record> records) {
		// Clearing first drops colors from an earlier call, so a record missing from the latest
		// list gets null from getColorFor.
		RecordColorMapping.clear();
		for (int i = 0; i < records.size(); i++) {
			Preconditions.checkNotNull(records.get(i));
			// List position picks the color: the third record gets graph.waveform.color2, so the
			// list may hold at most MAX_GRAPH_RECORDS records.
			RecordColorMapping.put(records.get(i).getId(), AllSeriesColor[i]);
		}
	}

	@Override
	public Color getColorFor(Record record) {
		Preconditions.checkNotNull(record);
		return RecordColorMapping.get(record.getId());
	}

	@Override
	public Color getColorFor(Phase phase) {
		Preconditions.checkNotNull(phase);
		return PhaseColor[phase.ordinal()];
	}
}
