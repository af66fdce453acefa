/*
 * Loads a tab-separated list of codes and RGB triples from the app's assets during construction
 * and answers code lookups, validity checks, nearest-colour matches and wrap-around indexed access
 * against it. Rows carry no separate name, so each row reports its code as its name, and
 * coloursHaveNames says so. Every query depends on database, which loadDb fills once and which
 * stays null if the asset cannot be opened.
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

public class ChartPantone implements ColourChart {
    /**
     * Rows in file order with the header dropped, so each entry's position matches its index.
     */
    PantoneColour[] database;
    /**
     * Static so all instances share one log tag.
     */
    static String tag = "chartPantone";
    public ChartPantone(Context c)
    {
        loadDb(c);
    }

    /**
     * Buffers every line first so the header can be removed and the array sized before parsing.
     */
    private void loadDb(Context c)
    {
        ArrayList<String> lines = new ArrayList<String>();

        try {
            // An open failure reaches the outer catch, which only prints the trace; database then
            // stays null.
            final InputStream file = c.getAssets().open("pantone.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(file));
            String line = "";

            try {

                while (( line = reader.readLine()) != null) {

                    lines.add(line);

                }
                // This count includes the header line.
                Log.d(tag, "lines size is"+ (lines.size()));
                // One slot per data line; an empty file gives size -1 and throws.
                String[] linesArray = new String[lines.size()-1];
                // the first line is a header and is skipped
                int i = -1;
                // Line k of the file is stored at k-1, so for header, A, B the array holds A, B.
                for (String one:lines
                        ) {
                    if(i>-1)
                    {
                        linesArray[i] = one;
                    }
                    i++;

                }

                database = new PantoneColour[linesArray.length];
                Log.d(tag, "database array allocated");
                i=0;

                for (String line1 : linesArray) {

                    // Only the first four columns are read: code, red, green, blue. Fewer columns
                    // or a non-numeric channel throws out of the constructor.
                    String[] column = line1.split("\t");
                    database[i] = new PantoneColour(i,column);

                    i++;

                }

            } catch (IOException e) {
                Log.e(tag, "Error loading sample feeds.");
                // A read error after opening is rethrown unchecked, so construction fails.
                throw new RuntimeException(e);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String[] IntToNearestCode(int colour) {

        // The second element is the row's name, which for this chart is the code again.
        int index = ColourChartManager.intToNearestDatabaseIndex(colour,this);
        return new String[]{database[index].code, database[index].getName()};

    }

    @Override
    public int CodeToInt(String code) {

        // Compares case-insensitively without trimming or the shared validity check, so a code
        // with surrounding spaces returns -1, the same int as opaque white.
        for (int i = 0; i<database.length;i++)
        {
            if (code.equalsIgnoreCase(database[i].code))
            {
                return database[i].getColour();
            }
        }
        return -1;
    }

    @Override
    public boolean validCode(String code) {

        return ColourChartManager.codeExistsInChartDatabase(code,database);
    }

    @Override
    public boolean isList() {
        return true;
    }

    @Override
    public boolean fullGamut() {
        return false;
    }

    @Override
    public String getName() {
        return "Pantone";
    }

    @Override
    public String getId() {
        return "pantone";
    }



    @Override
    public boolean coloursHaveNames() {
        return false;
    }

    @Override
    public int totalColours() {
        return database.length;
    }

    @Override
    public ChartColour getLinearColour(int which) {
        // Wraps by modulo: with 1000 rows, which = 1005 gives row 5; a negative which throws.
        return database[which%database.length];
    }

    @Override
    public ChartColour CodeToColour(String code) {
        // Returns null for a code the shared check rejects; otherwise the first row matching the
        // trimmed input, ignoring case.
        if (validCode(code))
        {
            for (PantoneColour colour : database) {
                if (colour.getCode().equalsIgnoreCase(code.trim())) {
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

    class PantoneColour implements ChartColour
    {
        int index;
        String code;
        int rgb;
        /**
         * Takes the split columns as varargs; the channels are packed with full alpha into a
         * single int.
         */
        public PantoneColour(int i,String... c )
        {
            index = i;
            code = c[0];
            rgb = Color.rgb(Integer.parseInt(c[1]),Integer.parseInt(c[2]),Integer.parseInt(c[3]));
        }

        @Override
        public int getColour() {
            return rgb;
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
            // There is no name column, so the code stands in as the name.
            return code;
        }
    }

}
