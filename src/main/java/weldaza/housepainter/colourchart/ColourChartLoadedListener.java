/*
 * Single-method callback that signals a chart load has completed.
 */
package weldaza.housepainter.colourchart;

public interface ColourChartLoadedListener {
	public void onChartLoadComplete();
}
