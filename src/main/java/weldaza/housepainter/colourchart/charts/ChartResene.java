/*
 * Converts between packed colours and codes made of a letter prefix followed by
 * luminance-saturation-hue, such as BR3-14-215. CodeToInt strips the prefix, scales the three
 * numbers with ReseneToHSV and converts them through Rimmer.HSVtoRGB. IntToNearestCode goes the
 * other way with Rimmer.RGBtoHSV and HSVToResene, and LetterForNumbers picks the prefix. validCode
 * checks the shape, characters, prefix and ranges of a code. The chart stores no list:
 * totalColours is -1 and CodeToColour returns null.
 */
package weldaza.housepainter.colourchart.charts;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import weldaza.housepainter.Rimmer;
import weldaza.housepainter.Util;
import weldaza.housepainter.colourchart.ChartColour;
import weldaza.housepainter.colourchart.ColourChart;

public class ChartResene implements ColourChart {
    /**
     * okchars is the set allowed across the whole code, okletters the set allowed as the first
     * character, and oknums the set allowed as the second character after a plain B.
     */
    char[] okchars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '-', 'R', 'O', 'Y', 'G', 'B', 'V', 'N'};
    char[] okletters = {'R', 'O', 'Y', 'G', 'B', 'V', 'N'};
    char[] oknums = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '-', 'R', 'O', 'Y', 'G', 'B', 'V'};

    public String getId() {
        return "resenetotalcode";
    }

    public ChartResene(Context context)
    {
    }

    /**
     * Example: "BR3-14-215" loses its first character to give "R3-14-215", then its R to give
     * "3-14-215", and parses as luminance 3, saturation 14 and hue 215; "G3-14-215" needs only the
     * first cut.
     */
    public int CodeToInt(String code) {
        code = code.toUpperCase();
        String culled = code.substring(1);

        if (culled.charAt(0) == 'R') // has a BR prefix so strip just one char more
        {
            culled = culled.substring(1);
        }
        String[] groups = culled.split("\\-");

        double reseneHue = Integer.parseInt(groups[2]);
        double reseneSat = Integer.parseInt(groups[1]);

        double reseneLum;
        try {
            reseneLum = Integer.parseInt(groups[0]);
        } catch (NumberFormatException nfe) // a prefix letter is still left in the first group
        {
            groups[0] = groups[0].substring(1);
            reseneLum = Integer.parseInt(groups[0]);
        }

        // The groups are read in code order (luminance, saturation, hue) but passed as hue,
        // saturation, luminance, which is the order ReseneToHSV expects.
        double[] convertedToHSVRange = ReseneToHSV(new double[]{reseneHue, reseneSat, reseneLum});

        double[] rgb = Rimmer.HSVtoRGB(convertedToHSVRange[0], convertedToHSVRange[1], convertedToHSVRange[2]);


        // Channels are scaled back to 0..255 and rounded before packing.
        int nr = (int) Math.round(rgb[0] * 255);
        int ng = (int) Math.round(rgb[1] * 255);
        int nb = (int) Math.round(rgb[2] * 255);

        return Color.rgb(nr, ng, nb);
    }

    /**
     * Example: saturation 14 becomes 14/200 = 0.070, luminance 3 becomes 3/100 = 0.030; hue passes
     * through unchanged.
     */
    static double[] ReseneToHSV(double[] input) { // takes H360 S200 L100, returns hue with saturation and value scaled to 0..1
        return new double[]{input[0], input[1] / 200, input[2] / 100};
    }

    /**
     * Inverse of ReseneToHSV: saturation 0.07 becomes 14 and value 0.03 becomes 3.
     */
    static double[] HSVToResene(double[] input) {

        return new double[]{input[0], input[1] * 200, input[2] * 100};
    }

    /**
     * Hue bands are tested first, then later tests overwrite the result: saturation ≤ 8 forces N,
     * and the luminance/saturation bands force BR. Example: hue 215, saturation 6, luminance 30
     * goes B, then N, then BR. "X" survives only when every comparison fails, as with a NaN hue.
     */
    public String LetterForNumbers(double[] reseneRange) {

        double hue = reseneRange[0];
        double sat = reseneRange[1];
        double luma = reseneRange[2];


        String area = "X";
        if (hue <= 39 || hue > 356) {
            area = "R";
        }
        if (hue > 39 && hue <= 69) {
            area = "O";
        }
        if (hue > 69 && hue <= 90) {
            area = "Y";
        }
        if (hue > 90 && hue <= 201) {
            area = "G";
        }
        if (hue > 201 && hue <= 284) {
            area = "B";
        }
        if (hue > 284 && hue <= 356) {
            area = "V";
        }
        if (sat <= 8) {
            area = "N";
        }

        // && binds tighter than ||, so this means luminance 0..39 with saturation 4..10, or
        // luminance 40..80 with saturation 4..25.
        if ((luma >= 0 && luma <= 39) && (sat >= 4 && sat <= 10) || (luma >= 40 && luma <= 80) && (sat >= 4 && sat <= 25))
            area = "BR";

        return area;
    }

    public String[] IntToNearestCode(int colour) {
        double[] reseneRange = HSVToResene(Rimmer.RGBtoHSV(Color.red(colour) / 255.0, Color.green(colour) / 255.0, Color.blue(colour) / 255.0));

        String letter = LetterForNumbers(reseneRange);
        // The casts truncate, so hue 215.7 becomes 215; the groups are written in the
        // luminance-saturation-hue order that CodeToInt reads.
        String code = letter + (int) reseneRange[2] + "-" + (int) reseneRange[1] + "-" + (int) reseneRange[0];

        return new String[]{code, null};
    }

    public boolean validCode(String code) {
        boolean result=false;

        String s=code.trim().toUpperCase();

        Log.d("Resene","testing code :"+s);

        // Checks the group count on the whole string before any prefix is stripped.
        if(s.split("-").length != 3)
        {
            Log.d("resene","code does not break into three things separated by -");
        }
        else if(Util.ContainsBadCharacters(s,okchars))
        {
            Log.d("resene","full length scan shows code contains bad characters ");
        }
        else if(Util.ContainsBadCharacters(s.substring(0,1),okletters))
        {
            Log.d("resene","first letter"+s.substring(0,1)+"' is something other than a letter");
        }
        else
        {
            // "BR3-14-215" drops two characters and "B3-14-215" drops one; both leave "3-14-215".
            if (s.charAt(0)=='B')
            {
                if(s.charAt(1)!='R')
                {
                    if(Util.ContainsBadCharacters(""+s.charAt(1),oknums))
                    {
                        Log.d("resene","starts with a B and the second letter is not R and is not a number. bad.");
                        return result;
                    }
                    // a plain B prefix, skip just the one letter
                    s=s.substring(1);
                }
                else // it does have an R, skip the B, code starts at third position. eg BR3-14-215
                {
                    s=s.substring(2);
                }
            }
            else
            {
                // Any other prefix letter is taken to be a single character.
                s=s.substring(1);
                Log.d("resene","first char does not start with B. truncated 1 char. string is now:"+s);
            }

            String[] numbers=s.split("-");

            // Split again after stripping so that the groups hold only numbers.
            if(numbers.length != 3)
            {
                Log.d("resene","code doesnt split into 3 groups divided by -");
            }
            else
            {
                try {

                    int luma=Integer.parseInt(numbers[0]);
                    Log.d("resene","luma:"+luma);
                    int sat=Integer.parseInt(numbers[1]);
                    Log.d("resene","sat:"+sat);
                    int hue=Integer.parseInt(numbers[2]);
                    Log.d("resene","hue:"+hue);

                    // 360 is folded to 0 so that it passes the 0..359 hue check below.
                    if(hue==360)
                    {
                        hue=0;
                    }

                    if(luma < 0 || luma > 100 || sat < 0 || sat > 200 || hue < 0 || hue > 359) // a number group is outside its permitted range
                    {
                        return result;
                    }

                } catch (NumberFormatException nfe) {

                    return result;
                }

                Log.d("resene","valid code: OK!:"+s);
                result=true;
            }
        }

        return result;
    }


    public boolean fullGamut() {
        return false;
    }

    public String getName() {
        return "Resene";
    }

    public boolean isList() {
        return false;
    }

    public boolean coloursHaveNames() {
        return false;
    }

    public int totalColours() {
        return -1;
    }

    public ChartColour getLinearColour(final int which) {
        // Same placeholder as in ChartRGB, except that getName returns an empty string instead of
        // null.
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
                return "";
            }
        };
    }

    @Override
    public ChartColour CodeToColour(String code) {
        return null;
    }
}
