/*
 * Builds an in-memory colour list from a tab-separated asset during construction and answers the
 * chart queries from it: exact code lookups, validity checks, nearest-colour matches and
 * wrap-around access by position. Each row also carries a sixth numeric column, and its name can
 * be reformatted into title case for display, which IntToNearestCode uses. All queries read
 * database, which loadDb fills once; it stays null if the asset cannot be opened.
 */
package weldaza.housepainter.colourchart.charts;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import weldaza.housepainter.colourchart.ChartColour;
import weldaza.housepainter.colourchart.ColourChart;
import weldaza.housepainter.colourchart.ColourChartManager;

public class ChartDulux implements ColourChart {

    /**
     * Rows in file order after the header, so each entry's position equals its index.
     */
    DuluxColour[] database;

    @Override
    public boolean fullGamut() {
        return false;
    }

    @Override
    public String getId() {
        return "dulux";
    }

    public ChartDulux(Context c)
    {
        loadDb(c);
    }

    /**
     * The whole file is buffered first so the header can be dropped and the array sized exactly
     * before parsing.
     */
    private void loadDb(Context c)
    {
        ArrayList<String> lines = new ArrayList<String>();

        try {
            // If the open fails, the outer catch only prints the trace and database remains null.
            final InputStream file = c.getAssets().open("dulux_code_chart.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(file));
            String line = "";

            try {

                while (( line = reader.readLine()) != null) {

                    lines.add(line);

                }
                Log.d("dulux", "lines size is"+ (lines.size()-1));
                // The count excludes the header; an empty file gives -1 here and throws.
                String[] linesArray = new String[lines.size()-1];
                // the first line is a header and is skipped
                int i = -1;
                // File line k is stored at k-1: for header, A, B the array becomes A, B.
                for (String one:lines
                        ) {
                    if(i>-1)
                    {
                        linesArray[i] = one;
                    }
                    i++;

                }

                database = new DuluxColour[linesArray.length];
                Log.d("dulux", "database array allocated");
                i=0;

                for (String line1 : linesArray) {

                    // Each row needs six tab-separated columns: code, name, red, green, blue and a
                    // decimal value; otherwise parsing throws out of the constructor.
                    String[] column = line1.split("\t");
                    database[i] = new DuluxColour(column,i);

                    i++;

                }

            } catch (IOException e) {
                Log.e("dulux", "Error loading sample feeds.");
                // A read error after opening is rethrown unchecked and aborts construction.
                throw new RuntimeException(e);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String ColorToDulux(int mycolor)
    {
        float[] hsv = new float[3];
        Color.colorToHSV(mycolor,hsv);



        int cod = (int) (hsv[0] * 47/360)+1;
        return null;
    }

    @Override
    public int CodeToInt(String code) {
        // Unlike CodeToColour, this compares exactly after uppercasing only, without trimming and
        // without the shared validity check. Stored codes are trimmed but keep their own case, so
        // " ab1" or a code stored in lower case will not match. The result is -1 when nothing
        // matches.
        String query = code.toUpperCase();

        for (int i = 0; i<database.length;i++)
        {
            if (database[i].code.equals(query))
            {
                return database[i].colour;
            }
        }
        return -1;
    }

    @Override
    public DuluxColour CodeToColour(String code) {
        // An unknown code gives null; a known one is found by a trimmed, case-insensitive scan.
        if (validCode(code))
        {
            for (DuluxColour colour : database) {
                if (colour.code.equalsIgnoreCase(code.trim())) {
                    return colour;
                }
            }
        }
        else
        {
            return null;
        }
        return null;
    }

    @Override
    public boolean validCode(String code) {

        return ColourChartManager.codeExistsInChartDatabase(code,database);
    }

    @Override
    public String[] IntToNearestCode(int colour) {

        int index = ColourChartManager.intToNearestDatabaseIndex(colour,this);
        // The answer's second element is the title-cased name rather than the raw one.
        return new String[]{database[index].code,database[index].niceName()};
    }

    @Override
    public String getName() {
        return "Dulux";
    }

    @Override
    public boolean isList() {
        return true;
    }

    @Override
    public boolean coloursHaveNames() {
        return true;
    }

    @Override
    public int totalColours() {
        return database.length;
    }

    @Override
    public ChartColour getLinearColour(int which) {
        // Wraps past the end by modulo: 50 rows and which = 120 gives row 20. A negative which
        // throws.
        return database[which%database.length];
    }

    /**
     * Static, so rows can be built without a chart instance; fields are public.
     */
    public static class DuluxColour implements ChartColour {

        public int index;
        public String code,name;
        public int red,green,blue,colour;
        public float lrv;

        /**
         * Capitalises the first letter of each space-separated word and lowercases the rest: "RED
         * OAK TREE" becomes "Red Oak Tree". Two spaces in a row produce an empty word, whose
         * charAt(0) throws; this is caught and rethrown with the offending name.
         */
        public String niceName()
        {
            try {
                String returnMe = "";
                String[] words = name.split(" ");
                for (int i = 0; i < words.length; i++) {
                    String firstl = String.valueOf(words[i].charAt(0)).toUpperCase();
                    String remaining = words[i].substring(1).toLowerCase();
                    returnMe = returnMe + firstl + remaining + " ";
                }
                return returnMe.trim();
            }

                catch (Exception e)
            {
            throw new RuntimeException("Cant make nicename. ugly name provided:" + name);
            }
        }

        public DuluxColour(String[] el,int ind)
        {
            index = ind;
            // Code and name are trimmed here, so lookups compare against trimmed values.
            code = el[0].trim();
            name = el[1].trim();
            red = Integer.parseInt(el[2]);
            green = Integer.parseInt(el[3]);
            blue = Integer.parseInt(el[4]);
            colour = Color.rgb(red,green,blue);
            // The sixth column must parse as a float or construction of the row fails.
            lrv = Float.parseFloat(el[5]);
        }

        @Override
        public int getColour() {
            return colour;
        }

        @Override
        public int getIndex() {
            return index;
        }

        @Override
        public String getCode() {
            return code;
        }

        @Override
        public String getName() {
            return  name;
        }
    }
}
