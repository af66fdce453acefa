package weldaza.housepainter.colourchart;

/**
 * One colour in a chart: its packed colour int, its index in the chart, its code and its display
 * name.
 */
public interface ChartColour  {
	public int getColour();
	public int getIndex();
	//the alphanumeric code
	public String getCode();
	//the nice ones. dulux pearl white etc
	public String getName();
}
