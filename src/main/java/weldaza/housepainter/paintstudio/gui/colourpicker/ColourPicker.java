/*
 * Contract between each colour picker and ColourPickerChooser: a picker loads the chooser's
 * colour, pushes its own back through the getInternal methods, and is switched on and off by the
 * chooser.
 */
package weldaza.housepainter.paintstudio.gui.colourpicker;

import weldaza.housepainter.colourchart.ChartColour;
import weldaza.housepainter.colourchart.ColourChart;

public interface ColourPicker {

	public void absorbColourFromCPC();
	public void pushColourToCPC();
	public void postRotate();
	
	public ColourPickerChooser parent();
	public int getInternalColour();
	public ColourChart getInternalChart();
	public ChartColour getInternalChartColour();

	
	public void activatedByGui();
	public void deactivatedByGui();
	public boolean active();
	public String getName();
}
