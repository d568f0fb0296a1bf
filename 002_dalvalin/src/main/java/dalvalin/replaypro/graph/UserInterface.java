package dalvalin.replaypro.graph;

import java.io.IOException;
import java.util.List;

import dalvalin.common.RTask;
import dalvalin.profile.bean.Phase;
import dalvalin.profile.bean.Record;

/**
 * Operations the graph view offers to the rest of the application.
 */
public interface UserInterface {

    void setRecords(List<Record> records);

    /**
     * Selects the series for the given record and phase in the graph.
     */
    void selectRecord(Record record, Phase phase);

    /**
     * Writes the current graph as a PNG image and may fail with an IOException.
     */
    void save2PNG() throws IOException;

    /**
     * Returns a task that prints the given records, to be run by the caller.
     */
    RTask<Void, Void> getPrintJob(List<Record> records);

    /**
     * Zoom in the range axis of the graph
     */
    void zoomInRange();

    /**
     * Zoom out the range axis of the graph
     */
    void zoomOutRange();

    /**
     * Reset the zoom view to its default value
     */
    void zoomResetRange();

    /**
     * Zoom in the domain axis of the graph
     */
    void zoomInDomain();

    /**
     * Zoom out the domain axis of the graph
     */
    void zoomOutDomain();

    /**
     * Reset the zoom view to its default value
     */
    void zoomResetDomain();

    /**
     * Move the primary domain marker to the left or to the right
     */
    void movePrimaryMarker(boolean forward);

    /**
     * Move the secondary domain marker to the left or to the right
     */
    void moveSecondaryMarker(boolean forward);

    /**
     * Toggle the visibility of all current waveforms
     */
    void setCurrentWaveformsVisibility(boolean visible);

    /**
     * Toggle the visibility of all voltage waveforms
     */
    void setVoltageWaveformsVisibility(boolean visible);

    /**
     * Shows or hides the main contact plot.
     */
    void setMainContactPlotVisible(boolean visible);

    /**
     * Shows or hides the single series identified by the key.
     */
    void setSeriesVisible(SeriesKey key, boolean visible);

}
