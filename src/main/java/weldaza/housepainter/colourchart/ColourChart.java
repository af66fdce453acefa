package weldaza.housepainter.colourchart;

/**
 * A set of paint colours. Charts where isList is true are finite lists, read by getLinearColour
 * from 0 to totalColours()-1.
 */
public interface ColourChart {
	public int CodeToInt(String code);
	public ChartColour CodeToColour(String code);
	public String[] IntToNearestCode(int i);
	
	public int totalColours();
	public ChartColour getLinearColour(int position);
	
	//Are the colours identified somehow?
	//or does this list just represent all possible colours in a 2d plane? true or false
	public boolean fullGamut();
	public boolean coloursHaveNames();
	public boolean validCode(String code);
	public boolean isList();
	public String getId();
	public String getName();
	
}
