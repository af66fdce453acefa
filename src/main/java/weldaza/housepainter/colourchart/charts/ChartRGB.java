/*
 * Treats plain RGB as a full-gamut chart with no stored colours: it describes any colour as three
 * percentages, has no codes to look up or validate, and hands out placeholder entries for any
 * index.
 */
package weldaza.housepainter.colourchart.charts;

import android.graphics.Color;

import weldaza.housepainter.Rimmer;
import weldaza.housepainter.colourchart.ChartColour;
import weldaza.housepainter.colourchart.ColourChart;

public class ChartRGB implements ColourChart {

    public String getId() {
        return "rgb";
    }

    public boolean fullGamut() {
        return true;
    }

    public int CodeToInt(String code) {
        return 0;
    }

    public String[] IntToNearestCode(int colour) {
        // Each channel is scaled with integer division, so 128 gives 12800 / 255 = 50 (50.2
        // truncated) and 255 gives 100.
        return new String[]{
                Color.red(colour) * 100 / 255 + "%, " +
                        Color.green(colour) * 100 / 255 + "%,  " +
                        Color.blue(colour) * 100 / 255 + "%", null};
    }

    public boolean validCode(String code) {
        return false;
    }

    public String getName() {
        return "Red, Green, Blue";
    }

    public boolean isList() {
        return false;
    }

    public boolean coloursHaveNames() {
        return false;
    }

    public int totalColours() {
        return 16581375; // 255^3
    }

    public ChartColour getLinearColour(final int which) {
        // The entry keeps which as its index and code, but getColour calls Rimmer.randomRGB on
        // every call instead of storing a colour.
        return new ChartColour() {
            public int getIndex() {
                return which;
            }

            public int getColour() {
                return Rimmer.randomRGB();
            }

            public String getCode() {
                return which + "";
            }

            public String getName() {
                return null;
            }
        };
    }

    public ChartColour CodeToColour(String code) {
        return null;
    }
    }
