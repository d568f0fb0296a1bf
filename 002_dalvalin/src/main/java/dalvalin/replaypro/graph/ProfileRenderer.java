/*
 * Line-and-shape renderer base that keeps its own per-series visibility flags apart from the
 * JFreeChart base visibility. A series is shown only when both its own flag and the base flag are
 * true, so turning the base off and on again restores each series' last chosen state. Tooltips
 * show the item's y value in the default locale number format.
 */
package dalvalin.replaypro.graph;

import java.text.NumberFormat;

import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataset;

/**
 * Default renderer for both waveform and main contact lines graphs.
 *
 */
public abstract class ProfileRenderer extends XYLineAndShapeRenderer {

	private static final XYToolTipGenerator DEFAULT_TOOL_TIP_GENERATOR = new XYToolTipGenerator() {

		/**
		 * Generates a tooltip showing the item's y value.
		 */
		@Override
		public String generateToolTip(XYDataset dataset, int seriesIndex, int itemIndex) {
			double value = dataset.getYValue(seriesIndex, itemIndex);
			return NumberFormat.getInstance().format(value);
		}
	};

	/**
	 * Nine remembered flags, all starting true, so series indices must lie between 0 and 8.
	 */
	private boolean[] seriesVisibility;

	public ProfileRenderer(boolean lines, boolean shapes) {
		setBaseLinesVisible(lines);
		setBaseShapesVisible(shapes);

		// Set series visibility to true
		seriesVisibility = new boolean[9];
		for (int i = 0; i < seriesVisibility.length; i++)
			seriesVisibility[i] = true;
	}

	@Override
	public void setBaseSeriesVisible(boolean visible, boolean notify) {
		super.setBaseSeriesVisible(visible, notify);

		// Passes false for the last argument, so only the base state changes and the remembered
		// flags are kept.
		for (int i = 0; i < seriesVisibility.length; i++)
			setSeriesVisible(i, visible ? seriesVisibility[i] : false, notify, false);
	}

	@Override
	public void setSeriesVisible(int series, Boolean visible, boolean notify) {
		setSeriesVisible(series, visible, notify, true);
	}

	private void setSeriesVisible(int series, Boolean visible, boolean notify,
			boolean updateSeriesVisibilityFlag) {
		if (updateSeriesVisibilityFlag)
			seriesVisibility[series] = visible;

		// The effective visibility is the requested value combined with the base flag.
		super.setSeriesVisible(series, visible && getBaseSeriesVisible(), notify);
	}
}
