/*
 * Builds and holds the app-wide set of colour charts and offers static helpers for comparing
 * colours and matching them to chart entries. load reads one boolean preference per chart type;
 * all default to on except the last, which defaults to off. With force it builds every type, and
 * afterwards it derives the finite-list subset. getByName falls back to a forced load, picks the
 * chart, reloads the preferred set and appends the found chart. Colour distances are computed per
 * RGB channel, and differenceFrom turns them into short phrases.
 */
package weldaza.housepainter.colourchart;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import weldaza.housepainter.Util;
import weldaza.housepainter.colourchart.charts.ChartBS5252;
import weldaza.housepainter.colourchart.charts.ChartBenjaminMoore;
import weldaza.housepainter.colourchart.charts.ChartDulux;
import weldaza.housepainter.colourchart.charts.ChartHTML;
import weldaza.housepainter.colourchart.charts.ChartPantone;
import weldaza.housepainter.colourchart.charts.ChartRALClassic;
import weldaza.housepainter.colourchart.charts.ChartRALDesign;
import weldaza.housepainter.colourchart.charts.ChartRGB;
import weldaza.housepainter.colourchart.charts.ChartResene;

/**
 * Static registry of loaded charts. allChartsWithFiniteLists is rebuilt from allCharts on every
 * load, and when getByName adds a chart back.
 */
public class ColourChartManager {
	public static ArrayList<ColourChart> allCharts;
	public static ArrayList<ColourChart> allChartsWithFiniteLists;
	public static String tag="ColourChartManager";
	/**
	 * Set false at the start of load and true once the finite list is built, including after a
	 * chart failed to build.
	 */
	public static boolean loaded=false;
	
	public static void clear() {
		if (allCharts != null)
			allCharts.clear();
		if (allChartsWithFiniteLists != null)
			allChartsWithFiniteLists.clear();
	}
	public static void load(Context context, boolean force) {
		loaded = false;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		allCharts = new ArrayList<ColourChart>();
		// A failure in any chart constructor stops the later charts from being added; charts
		// already built are kept and the user sees a toast.
		try {
			if (force || prefs.getBoolean("raldesign", true))		
				allCharts.add(new ChartRALDesign(context));
			if (force || prefs.getBoolean("pantone",true))
				allCharts.add(new ChartPantone(context));
			if (force || prefs.getBoolean("benjaminmoore",true))
				allCharts.add(new ChartBenjaminMoore(context));
			if (force || prefs.getBoolean("rgb",true))
				allCharts.add(new ChartRGB());
			if (force ||  prefs.getBoolean("dulux",true))
				allCharts.add(new ChartDulux(context));
			if (force || prefs.getBoolean("resenetotalcode", true))
				allCharts.add(new ChartResene(context));
			if (force || prefs.getBoolean("bs5252", true))
				allCharts.add(new ChartBS5252(context));
			if (force || prefs.getBoolean("ralclassic", true))
				allCharts.add(new ChartRALClassic(context));
			if (force || prefs.getBoolean("html", false)) {
				allCharts.add(new ChartHTML());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "Not Enough memory to load all charts!", Toast.LENGTH_LONG).show();
		}
		
		// Runs even after a failure, so the finite list matches whatever was built.
		populateOnlyFiniteCharts();
		loaded = true;
		Log.d("COLOUR CHART MANAGER", "LOAD COMPLETED!  ---------");
	}
	
	static void populateOnlyFiniteCharts() {
		allChartsWithFiniteLists = new ArrayList<ColourChart>();
		for (ColourChart c : allCharts) {
			if (c.isList())
				allChartsWithFiniteLists.add(c);
		}
	}

	/**
	 * Sum of absolute RGB channel differences, 0 to 765, ignoring alpha: red 200 vs 190, green 100
	 * vs 100 and blue 50 vs 60 give 10+0+10=20.
	 */
	public static int compareToRGB(int chart,int rgb) {
		int rd = Math.abs(Color.red(chart)-Color.red(rgb));
		int gd = Math.abs(Color.green(chart)-Color.green(rgb));
		int bd = Math.abs(Color.blue(chart)-Color.blue(rgb));
		
		return rd + gd + bd;
	}
	public static int compareColours(int chart, int rgb) {
		return compareToRGB(chart,rgb);
	}

	
	public static String differenceFrom(int chart, int rgb) {
		// A channel counts as too big or too small only when it differs by more than 2.
		int tolerance=2;
		int chartr = Color.red(chart);
		int chartg = Color.green(chart);
		int chartb = Color.blue(chart);
		
		boolean rTooBig=chartr>Color.red(rgb)+tolerance;
		boolean rTooSmall=chartr<Color.red(rgb)-tolerance;
		boolean gTooBig=chartg>Color.green(rgb)+tolerance;
		boolean gTooSmall=chartg<Color.green(rgb)-tolerance;
		boolean bTooBig=chartb>Color.blue(rgb)+tolerance;
		boolean bTooSmall=chartb<Color.blue(rgb)-tolerance;
		
		// All three channels lower gives darker and all three higher gives brighter; both are
		// checked before the exact-match test.
		if (rTooSmall && gTooSmall && bTooSmall)
			return "a bit darker";
		if (rTooBig && gTooBig && bTooBig)
			return "a bit brighter";
		
			
		int rdiff = Math.abs(chartr-Color.red(rgb));
		int gdiff = Math.abs(chartg-Color.green(rgb));
		int bdiff = Math.abs(chartb-Color.blue(rgb));

		
		// A total difference under 6 counts as exact, for example differences of 2, 2 and 1.
		if (rdiff + gdiff + bdiff < 6)
			return "exact match";
		
		//find the highest difference
		if (rdiff >= gdiff && rdiff >= bdiff)
			return  (rTooBig) ? "too red" : "not enough red";
		else if (gdiff > rdiff && gdiff >= bdiff)
			return (gTooBig) ? "too green" : "not enough green";
		else if (bdiff > gdiff && bdiff >= rdiff)
			return (bTooBig) ? "too blue" : "not enough blue";		
		// The three branches above cover every ordering of the differences, so this return is only
		// a fallback.
		return "exact match";
	}
	
	
	private static float hueDiff(float[]ch,float[]other){
		float otherH =other[0];
		// Hues under 180 are shifted into 360..540, while the others stay in 180..360.
		if (otherH <180) otherH+=360;//between 180 and 540
				
		float hdiff=Math.abs(ch[1]-otherH);
		return hdiff;
	}
	private static float satDiff(float[] ch, float[]other) {
		// Saturation in 0..1 is multiplied by 359 so that it weighs about the same as a hue
		// difference in degrees.
		return Math.abs(ch[1]-other[1])*359; //build in a scale factor 
	}
	private static float lDiff(float[] ch, float[] other) {
		return Math.abs(ch[2]-other[2])*359;  //build in a scale factor 
	}

	private static int compareToHSV(float[]ch,float[]other) {
		
		float hdiff=hueDiff(ch, other);
		
		float sdiff=satDiff(ch,other);
		
		float ldiff=lDiff(ch,other);
		
		//calculate Magnitude of the distance between the vectors in 3 space. euclidian distance.
		int i=(int)Math.sqrt(hdiff*hdiff + sdiff*sdiff + ldiff*ldiff);
		if (i<1) i=0; //its a zero
		return i;
	}
		
	
	
	
	
	/**
	 * Matches codes ignoring case and stops at the first hit; an empty array gives false.
	 */
	public static boolean codeExistsInChartDatabase(String string, ChartColour[] database) {
		boolean result=false;
		for (ChartColour d : database) {
			if (d.getCode().equalsIgnoreCase(string)){
				result=true;
				break;
			}
		}	
		return result;
	}
	
	/**
	 * returns the index of the nearest colour in a specified chart to the colour given
	 */
	public static int intToNearestDatabaseIndex(int colour, ColourChart chart) {
		// Scores every chart entry by RGB distance, then keeps the lowest; ties go to the earlier
		// index, because only a strictly smaller score replaces the current best.
		int[] score=new int[chart.totalColours()];
		for (int i=0; i<chart.totalColours(); i++) {
			int c = chart.getLinearColour(i).getColour();
			score[i] = compareColours(c, colour);
			
		}
		// Starts above the largest possible distance of 765, so the first entry always replaces
		// it.
		int smallestScore=6666666;
		int smallestIndex=-1;
		for (int i=0; i<score.length; i++) {
			if (score[i]<smallestScore) {
				smallestScore=score[i];
				smallestIndex=i;
				// The scan stops at the first entry scoring 1, so a later entry scoring 0 is not
				// reached.
				if (smallestScore == 1) break;
			}
		}
		
		// Happens only for a chart with no colours, since any score beats the starting value.
		if (smallestIndex==-1) {
			throw new RuntimeException("cant find nearest index. : colourasked:"+Util.color(colour));
		}	
		
		return smallestIndex;
	}
	/**
	 * Skips full-gamut charts. For each other chart it converts the first nearest code back to an
	 * int and counts a hit when the round trip gives exactly the same colour; every chart is
	 * checked even after a hit.
	 */
	public static boolean colourExistsAsDiscreteCode(int i) {
		boolean exists=false;
		for (ColourChart c : allCharts) {
			if (c.fullGamut()) { 
				continue; //skip continuous colour spaces
			}
			String[] possibleCodes = c.IntToNearestCode(i);
			int returnBack = c.CodeToInt(possibleCodes[0]);
			if (returnBack == i) {
				exists=true;
			}
		}
		return exists;
	}
	/**
	 * A null name gives null. A chart already loaded is returned at once, matched ignoring case.
	 */
	public static ColourChart getByName(String string, Context context) {
		if (string!=null) {
			for (ColourChart c : allCharts) {
				if (c.getName().equalsIgnoreCase(string))
					return c;
			}
			//if we havent found it yet, we need to load ALL charts, then we need to find it
			Log.d(tag,"Colour chart "+ string + " not loaded. Loading everything, then searching, then unloading");
			// A forced load builds every chart type, so a chart disabled in preferences can still
			// be found; if several share the name, the last match wins.
			load(context,true);
			ColourChart found=null;
			for (ColourChart c : allCharts) {
				if (c.getName().equalsIgnoreCase(string)){
					found=c;
					Log.d(tag,"found appropriate chart: "+ c.getName());
				}
			}
			//reload only the charts enabled in the prefs, then add the found one back in
			load(context, false);
			// Throws only after the preferred charts have been restored.
			if (found==null) throw new RuntimeException("Asked to find a chart that doesnt exist. tried setting true in prefs. didnt work");
			allCharts.add(found);
			populateOnlyFiniteCharts();
			return found;
		} else 
			return null;
	}
	
	/**
	 * Equal only when both the code and the colour int match; name and index are ignored.
	 */
	public static boolean ChartColoursEqual(ChartColour c1, ChartColour c2) {
		return (c1.getCode().equals(c2.getCode()) && c1.getColour() == c2.getColour());
	}
	public static boolean ChartColoursMatchingColour(ChartColour c1, ChartColour c2) {
		return c1.getColour() == c2.getColour();
	}
	/**
	 * The copy returns the four values read at this moment rather than calling cc again; a null
	 * input gives null.
	 */
	public static ChartColour clone(ChartColour cc) {
		if (cc == null) return null;
		
		final String code=cc.getCode();
		final String name=cc.getName();
		final int colour=cc.getColour();
		final int index=cc.getIndex();
		
		return new ChartColour() {
			public int getColour() {
				return colour;
			}
			public int getIndex() {
				return index;
			}
			public String getCode() {
				return code;
			}
			public String getName() {
				return name;
			}
			
		};
	}

	
	
	
}
