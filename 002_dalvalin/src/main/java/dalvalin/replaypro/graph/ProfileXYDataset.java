package dalvalin.replaypro.graph;

import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class ProfileXYDataset extends XYSeriesCollection {

	/**
	 * Retrieves range value for specific domain value of the series. If the domain
	 * value lies between two items, the value of the preceding item is returned;
	 * outside the series, NaN is returned.
	 * 
	 * @param seriesIndex series index within the collection
	 * @param domainValue domain value.
	 */
	public double getRangeValue(int seriesIndex, double domainValue) {
		XYSeries serie = getSeries(seriesIndex);
		// A negative result encodes the insertion point as -(point) - 1; e.g. -3 means the value
		// would go at index 2.
		int item = serie.indexOf(domainValue);
		if (item >= 0)
			return serie.getY(item).doubleValue();
		
		int insertPoint = - item - 1;
		// Before the first item or after the last there is no preceding item in range, so NaN is
		// returned.
		if (insertPoint != serie.getItemCount() && insertPoint != 0)
			return serie.getY(insertPoint - 1).doubleValue();
		return Double.NaN;
	}
}
