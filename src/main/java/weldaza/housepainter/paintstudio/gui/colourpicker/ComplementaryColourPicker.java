/*
 * A ColourPicker whose every method does nothing or returns a default (0, false or null, including
 * a null name). It is not a view, and the picker list built in ColourPickerChooser's constructor
 * does not include it.
 */
package weldaza.housepainter.paintstudio.gui.colourpicker;

import weldaza.housepainter.colourchart.ChartColour;
import weldaza.housepainter.colourchart.ColourChart;

public class ComplementaryColourPicker implements ColourPicker {

	@Override
	public void absorbColourFromCPC() {
	}

	@Override
	public void pushColourToCPC() {
	}

	@Override
	public void postRotate() {
	}

	@Override
	public ColourPickerChooser parent() {
		return null;
	}

	@Override
	public int getInternalColour() {
		return 0;
	}

	@Override
	public ColourChart getInternalChart() {
		return null;
	}

	@Override
	public ChartColour getInternalChartColour() {
		return null;
	}

	@Override
	public void activatedByGui() {
		
	}

	@Override
	public void deactivatedByGui() {
		
	}

	@Override
	public boolean active() {
		return false;
	}

	@Override
	public String getName() {
		return null;
	}

}
