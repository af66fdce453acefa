/*
 * Loads the RAL Design colours from a tab-separated asset into an array when the chart is
 * constructed, then answers code and colour lookups against that array. The constructor calls
 * loadDb, which drops the header line and turns each remaining line into a RALColour holding its
 * code, its packed colour and its position in the array. CodeToInt, CodeToColour, validCode,
 * IntToNearestCode, totalColours and getLinearColour all read the database field, so they depend
 * on loadDb having filled it.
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

public class ChartRALDesign implements ColourChart {

    /**
     * Stays null if opening the asset throws IOException, because the outer catch in loadDb only
     * prints the trace.
     */
    RALColour database[];

    public String getId() {
        return "raldesign";
    }

    public boolean fullGamut() {
        return false;
    }

    /**
     * One row of the asset; getName returns the code because this chart has no separate colour
     * names.
     */
    class RALColour implements ChartColour {

        int index;

        int colour;
        String code;

        /**
         * Expects the fields in the order code, red, green, blue, with each channel in 0..255; a
         * non-numeric channel throws NumberFormatException and fewer than four fields throws
         * ArrayIndexOutOfBoundsException.
         */
        public RALColour(String[] lineElements, int index_in) {
            index = index_in;

            code = lineElements[0];

            int r = Integer.parseInt(lineElements[1]);
            int g = Integer.parseInt(lineElements[2]);
            int b = Integer.parseInt(lineElements[3]);

            colour = Color.rgb(r, g, b);
        }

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
            return code;
        }
    }

    public ChartRALDesign(Context context) {
        loadDb(context);
    }

    /**
     * Linear, case-insensitive scan that returns the colour of the first matching code, or -1 when
     * none matches; unlike CodeToColour, it does not trim the code.
     */
    public int CodeToInt(String code) {
        for (int i = 0; i < database.length; i++) {
            if (database[i].code.equalsIgnoreCase(code)) {
                return database[i].colour;
            }
        }
        return -1;
    }

    public RALColour CodeToColour(String code) {
        // validCode checks the raw code, and the loop below then compares the trimmed code.
        if (validCode(code)) {
            for (RALColour colour : database) {
                if (colour.code.equalsIgnoreCase(code.trim())) {
                    return colour;
                }
            }
        } else {
            return null;
        }
        return null;
    }

    private void loadDb(Context context) {
        ArrayList<String> lines = new ArrayList<String>();
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open("raldesign.txt");
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                /* read the tab-separated asset file into the array list */
            try {
                String line;
                while ((line = br.readLine()) != null) {
                    lines.add(line);
                }
                Log.d("RAL", "lines size is" + lines.size());
                // the first line is a header and is skipped
                String[] linesArray = new String[lines.size() - 1];
                // Starting at -1 skips the header, so file line k lands in linesArray[k-1]; an
                // empty asset gives a size of -1, and the allocation throws
                // NegativeArraySizeException.
                int i = -1;
                for (String line2 : lines) {

                    if (i > -1) {
                        linesArray[i] = line2;
                    }
                    i++;
                }
                database = new RALColour[linesArray.length];

                Log.d("RAL", "database array allocated");
                i = 0;
                for (String s : linesArray) {

                    String[] elements = s.split("\t");

                    // The stored index equals the array slot, so getIndex can be used to index
                    // straight back into database.
                    database[i] = new RALColour(elements, i);
                    i++;
                }

            } catch (IOException ex) {
                Log.e("RAL", "Error loading sample feeds.");
                // Read errors are rethrown unchecked, while a failure to open the asset is only
                // logged by the outer catch.
                throw new RuntimeException(ex);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String[] IntToNearestCode(int colour) {
        int index = ColourChartManager.intToNearestDatabaseIndex(colour, this);

        // The second slot is always null because RAL Design entries carry no name.
        return new String[]{database[index].code, null};
    }


    public boolean validCode(String code) {
        return ColourChartManager.codeExistsInChartDatabase(code, database);

    }

    public boolean isList() {
        return true;
    }

    public String getName() {
        return "RAL Design";
    }

    public boolean coloursHaveNames() {
        return false;
    }

    public int totalColours() {
        return database.length;
    }

    public ChartColour getLinearColour(int which) {

        // Wraps the index, so with 10 entries which = 23 returns entry 3; a negative which leaves
        // a negative remainder and throws.
        return database[which % database.length];

    }


}
