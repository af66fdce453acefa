/*
 * Loads a tab-separated colour list from the app's assets into an in-memory array once, during
 * construction, and answers chart queries against it: code lookups, validity checks,
 * nearest-colour matches and wrap-around indexed access. Every query reads the database field that
 * loadDb fills, so loading must finish before any other method is used. If the asset cannot be
 * opened, the error is only printed and database stays null. Each data row becomes an inner colour
 * object holding its position, code, name and packed ARGB value, and CodeToColour and
 * getLinearColour hand out those objects.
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

public class ChartBS5252 implements ColourChart {

    /**
     * Filled once by loadDb in file order, so each entry's array position equals its index field.
     */
    BS5252Colour[] database;

    @Override
    public boolean fullGamut() {
        // false marks this chart as a fixed list of colours rather than every RGB value.
        return false;
    }

    @Override
    public String getId() {
        return "bs5252";
    }

    public ChartBS5252(Context c)
    {
        loadDb(c);
    }

    /**
     * The whole file is read into memory first because the header row must be dropped and the
     * array sized to the remaining row count before any row is parsed.
     */
    private void loadDb(Context c) {
        ArrayList<String> lines = new ArrayList<String>();

        try {
            // A failure to open lands in the outer catch, which only prints the trace and leaves
            // database null.
            final InputStream file = c.getAssets().open("bs5252.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(file));
            String line = "";

            try {

                while (( line = reader.readLine()) != null) {

                    lines.add(line);

                }
                Log.d("bs5252", "lines size is"+ (lines.size()-1));
                // One slot fewer than the line count because the header is dropped; a completely
                // empty file gives size -1 and a NegativeArraySizeException.
                String[] linesArray = new String[lines.size()-1];
                // the first line is a header and is skipped
                int i = -1;
                // File line k lands in slot k-1: for lines header, A, B the loop stores A at 0 and
                // B at 1.
                for (String one:lines
                        ) {
                    if(i>-1)
                    {
                        linesArray[i] = one;
                    }
                    i++;

                }

                database = new BS5252Colour[linesArray.length];
                Log.d("dbs5252", "database array allocated");
                i=0;

                for (String line1 : linesArray) {

                    // Each data row needs at least five tab-separated columns: code, name, red,
                    // green, blue. Fewer columns or a non-numeric channel throws out of the
                    // constructor.
                    String[] column = line1.split("\t");
                    database[i] = new BS5252Colour(column,i);

                    i++;

                }

            } catch (IOException e) {
                Log.e("bs5252", "Error loading sample feeds.");
                // A read error after the file is open is rethrown unchecked, so construction fails
                // instead of continuing with a partial list.
                throw new RuntimeException(e);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int CodeToInt(String code) {

        // An unknown code gives -1, which is also opaque white packed as ARGB (0xFFFFFFFF). A
        // known code is found by a linear, case-insensitive scan against the trimmed input.
        if (validCode(code))
        {
            for (BS5252Colour b:database
                 ) {
                if (b.code.equalsIgnoreCase(code.trim()))
                {
                    return b.colour;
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
    public BS5252Colour CodeToColour(String code) {
        // Uses the same validity check and trimmed, case-insensitive scan as CodeToInt, but
        // returns the row object, or null for an unknown code.
        if (validCode(code))
        {
            for (BS5252Colour colour : database) {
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
    public String[] IntToNearestCode(int colour) {

        // The shared helper picks the closest row; the answer pairs that row's code with its name.
        int index = ColourChartManager.intToNearestDatabaseIndex(colour, this);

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
        return "British Standard 5252";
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
        // The modulo wraps indices past the end: with 100 rows, which = 250 returns row 50. A
        // negative which leaves a negative remainder and throws.
        return database[which%database.length];
    }

    class BS5252Colour implements ChartColour
    {
        int index;
        String code,name;
        int r,g,b,colour;
        public BS5252Colour(String[] data,int i)
        {
            index = i;
            code = data[0];
            name = data[1];
            r = Integer.parseInt(data[2]);
            g = Integer.parseInt(data[3]);
            b = Integer.parseInt(data[4]);

            // Color.rgb packs the channels with full alpha; this code does not check that they are
            // in the range 0 to 255.
            colour = Color.rgb(r,g,b);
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
            return name;
        }
    }
}
