/*
 * Treats every 24-bit RGB value as a colour whose code is its six-digit hexadecimal form, with no
 * stored list. CodeToInt parses the code one two-character channel at a time through
 * TwoDigitHexToInt and HexToDigit, IntToNearestCode formats a colour back to zero-padded uppercase
 * hex, and validCode checks the code's length and characters against okchars. Because every colour
 * has an exact code, there is no nearest-match search and no named rows.
 */
package weldaza.housepainter.colourchart.charts;

import android.graphics.Color;

import weldaza.housepainter.Rimmer;
import weldaza.housepainter.Util;
import weldaza.housepainter.colourchart.ChartColour;
import weldaza.housepainter.colourchart.ColourChart;

public class ChartHTML implements ColourChart {
    @Override
    public boolean fullGamut() {
        // true marks this chart as covering the whole RGB range rather than a fixed list.
        return true;
    }

    @Override
    public String getId() {
        return "html";
    }

    @Override
    public int CodeToInt(String code) {
        // Any code whose length is not six leaves this at 0, so the result is fully transparent
        // black.
        int colour = 0;
        if (code.length()==6){
            String r = code.substring(0, 2);
            String g = code.substring(2, 4);
            String b = code.substring(4, 6);
            int red = TwoDigitHexToInt(r);
            int green = TwoDigitHexToInt(g);
            int blue = TwoDigitHexToInt(b);
            // Example: "1A2B3C" splits into "1A", "2B", "3C", giving 26, 43 and 60 with full
            // alpha.
            colour = Color.rgb(red, green, blue);
        }
        return colour;
    }

    /**
     * Case-insensitive; any character other than 0-9 or a-f falls through every branch and counts
     * as 0, so "ZZ" parses as 0.
     */
    private int HexToDigit(char d)
    {
        d = Character.toLowerCase(d);
        int digit = 0;
        if (d=='0')
        {digit = 0;}
        else if (d=='1')
        {digit=1;}
        else if(d=='2')
        {digit=2;}
        else if(d=='3')
        {digit=3;}
        else if (d=='4')
        {digit=4;}
        else if (d=='5')
        {digit=5;}
        else if (d=='6')
        {digit=6;}
        else if (d=='7')
        {digit=7;}
        else if (d=='8')
        {digit=8;}
        else if (d=='9')
        {digit=9;}
        else if (d=='a')
        {digit=10;}
        else if (d=='b')
        {digit=11;}
        else if(d=='c')
        {digit=12;}
        else if (d=='d')
        {digit=13;}
        else if (d=='e')
        {digit=14;}
        else if (d=='f')
        {digit=15;}

        return digit;
    }

    private int TwoDigitHexToInt(String hexInt)
    {
        char char1 = hexInt.charAt(0);
        char char2 = hexInt.charAt(1);
        int digit1 = HexToDigit(char1);
        int digit2 = HexToDigit(char2);
        // The first character is the high nibble: "1A" gives 1*16 + 10 = 26, and "FF" gives 255.
        int total = (digit1*16)+digit2;
        return total;

    }
    /**
     * The characters validCode accepts, compared after the code is uppercased.
     */
    char[] okchars = new char[]{'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};

    @Override
    public String[] IntToNearestCode(int colour) {
        // Integer.toHexString drops leading zeros, so each channel is padded to two digits: red 5
        // gives "5", which becomes "05".
        String redHex =  Integer.toHexString(Color.red(colour)).toUpperCase();
        if (redHex.length()<2) {redHex = "0"+redHex;}
        String greenHex = Integer.toHexString(Color.green(colour)).toUpperCase();
        if (greenHex.length()<2) {greenHex = "0"+greenHex;}
        String blueHex = Integer.toHexString(Color.blue(colour)).toUpperCase();
        if (blueHex.length()<2) {blueHex = "0"+blueHex;}
        String result = redHex+greenHex+blueHex;
        // The alpha channel is ignored, and the name slot is null because hex codes have no names.
        return new String[]{result,null};
    }

    @Override
    public boolean validCode(String code) {
        boolean valid=false;
        // A code is valid only if it has exactly six characters and Util.ContainsBadCharacters
        // reports none outside okchars.
        if (code.length()==6)
        {
            boolean wrongchars = Util.ContainsBadCharacters(code.toUpperCase(),okchars);
            if (!wrongchars) {
                valid = true;
            }
        }

        return valid;
    }

    @Override
    public boolean isList() {
        return false;
    }

    @Override
    public String getName() {
        return "Hex/Web";
    }

    @Override
    public boolean coloursHaveNames() {
        return false;
    }

    @Override
    public int totalColours() {
        // 256 * 256 * 256 = 16777216, one entry per RGB value.
        return 16777216;
    }

    @Override
    public ChartColour getLinearColour(final int which) {

        // The index, code and name all echo which; the colour comes from Rimmer.randomRGB and does
        // not depend on which.
        return new ChartColour() {
            @Override
            public int getIndex() {
                return which;
            }

            @Override
            public int getColour() {
                return Rimmer.randomRGB();
            }

            @Override
            public String getCode() {
                return ""+which;
            }

            @Override
            public String getName() {
                return ""+which;
            }
        };

    }

    @Override
    public ChartColour CodeToColour(String code) {
        // Returns null for every code, since no row objects exist in this chart.
        return null;
    }
}
