/*
 * Reads a tab-separated colour list from the app's assets into an array during construction, then
 * serves code lookups, validity checks, nearest-colour matches and wrap-around indexed access from
 * that array. Each data line is handed whole to the inner colour class, which splits it itself.
 * Every query depends on database being filled, and it stays null if the asset cannot be opened.
 */
package weldaza.housepainter.colourchart.charts;

import android.content.Context;
import android.graphics.Color;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import weldaza.housepainter.colourchart.ChartColour;
import weldaza.housepainter.colourchart.ColourChart;
import weldaza.housepainter.colourchart.ColourChartManager;

public class ChartBenjaminMoore implements ColourChart {
    /**
     * Rows in file order with the header removed, so each entry's position equals its index; null
     * until loadDb succeeds.
     */
    BMColour[] database;

    @Override
    public String getId() {
        return "benjaminmoore";
    }

    @Override
    public boolean fullGamut() {
        return false;
    }

    public ChartBenjaminMoore(Context c)
    {
        loadDb(c);
    }

    /**
     * This method is public, so calling it again rereads the asset and replaces database with a
     * new array.
     */
    public void loadDb(Context c)
    {
        ArrayList<String> lines = new ArrayList<String>();

        try {
            // An open failure is caught by the outer handler, which only prints the trace and
            // leaves database as it was.
            final InputStream file = c.getAssets().open("benjaminmoore.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(file));
            String line = "";

            try {

                while (( line = reader.readLine()) != null) {

                    lines.add(line);

                }

                // Sized to the line count minus the header; an empty file makes this size -1 and
                // throws.
                String[] linesArray = new String[lines.size()-1];
                // the first line is a header and is skipped
                int i = -1;
                // File line k goes to slot k-1, so for header, A, B the array holds A then B.
                for (String one:lines
                ) {
                    if(i>-1)
                    {
                        linesArray[i] = one;
                    }
                    i++;

                }

                database = new BMColour[linesArray.length];
                i=0;

                for (String line1 : linesArray) {
                    database[i] = new BMColour(i,line1);

                    i++;
                }

            } catch (IOException e) {
                // A read failure after the file is open is rethrown unchecked and aborts
                // construction.
                throw new RuntimeException(e);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int CodeToInt(String code) {
        // Returns -1 for an unknown code (the same int as opaque white). Otherwise the first row
        // whose code matches the trimmed input, ignoring case, supplies the packed colour.
        if (validCode(code))
        {
            for (BMColour b:database
                    ) {
                if (b.code.equalsIgnoreCase(code.trim()))
                {
                    return b.color;
                }
            }
        }
        else
        {
            return -1;
        }
        return Color.RED;
    }

    @Override
    public String[] IntToNearestCode(int colour) {

        // The shared helper returns the index of the closest row, which is then reported as its
        // code and name.
        int index = ColourChartManager.intToNearestDatabaseIndex(colour,this);
        return new String[]{database[index].code,database[index].name};
    }

    @Override
    public boolean validCode(String code) {
        return ColourChartManager.codeExistsInChartDatabase(code, database);
    }

    @Override
    public boolean isList() {
        return true;
    }

    @Override
    public String getName() {
        return "Benjamin Moore";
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
        // The modulo lets callers step past the end: with 300 rows, which = 301 gives row 1. A
        // negative which throws.
        return database[which%database.length];
    }

    @Override
    public ChartColour CodeToColour(String code) {
        // Returns the matching row object, or null when the shared check rejects the code.
        if (validCode(code))
        {
            for (BMColour colour : database) {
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

    /**
     * Holds one parsed row; the column order here differs from the other charts, so the file
     * layout matters.
     */
    public class BMColour implements ChartColour
    {
        int index;
        String code;
        int r,g,b;
        String name;
        int color;
        public BMColour(int i,String line)
        {
            index = i;
            // A line needs five tab-separated columns in the order code, red, green, blue, name; a
            // shorter line or a non-numeric channel throws out of loadDb.
            String[] s = line.split("\t");
            code = s[0];
            r = Integer.parseInt(s[1]);
            g = Integer.parseInt(s[2]);
            b = Integer.parseInt(s[3]);
            name = s[4];
            // Packs the channels with full alpha for comparison and display.
            color = Color.rgb(r,g,b);
        }

        @Override
        public int getColour() {
            return color;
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
            return name;
        }
    }
}
