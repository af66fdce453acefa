/*
 * Loads a tab-separated colour list from the app's assets during construction and answers code
 * lookups, validity checks, nearest-colour matches and wrap-around indexed access. Each row stores
 * its RGB as one dash-separated column, which the inner class splits into channels, and its name
 * comes from the fifth column. Every query reads database, which loadDb fills once and which stays
 * null if the asset cannot be opened.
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

public class ChartRALClassic implements ColourChart {

    /**
     * Rows in file order after the header, so each entry's position equals its index.
     */
    ChartRALColour[] database;

    @Override
    public boolean fullGamut() {
        return false;
    }

    @Override
    public String getId() {
        return "ralclassic";
    }

    public ChartRALClassic(Context c)
    {
        loadDb(c);
    }

    /**
     * Buffers the file first so the header can be skipped and the array sized exactly.
     */
    private void loadDb(Context c)
    {
        ArrayList<String> lines = new ArrayList<String>();

        try {
            // Failing to open lands in the outer catch, which only prints the trace and leaves
            // database null.
            final InputStream file = c.getAssets().open("ralclassic.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(file));
            String line = "";

            try {

                while (( line = reader.readLine()) != null) {

                    lines.add(line);

                }

                // One slot per data line; an empty file gives -1 here and throws.
                String[] linesArray = new String[lines.size()-1];
                // the first line is a header and is skipped
                int i = -1;
                // File line k ends up at slot k-1: header, A, B gives A at 0 and B at 1.
                for (String one:lines
                        ) {
                    if(i>-1)
                    {
                        linesArray[i] = one;
                    }
                    i++;

                }

                database = new ChartRALColour[linesArray.length];
                i=0;

                for (String line1 : linesArray) {

                    // Each row must have at least five tab-separated columns, or the row
                    // constructor throws.
                    String[] column = line1.split("\t");
                    database[i] = new ChartRALColour(column,i);

                    i++;

                }

            } catch (IOException e) {
                Log.e("RALclassic", "Error loading sample feeds.");
                // A read error after opening is rethrown unchecked and aborts construction.
                throw new RuntimeException(e);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String[] IntToNearestCode(int colour) {

        // The shared helper returns the closest row; its code and name form the answer.
        int index = ColourChartManager.intToNearestDatabaseIndex(colour,this);
        String[] returnMe = {database[index].code,database[index].name};
        return returnMe;

    }

    @Override
    public int CodeToInt(String code) {

        // Compares case-insensitively but without trimming or the shared validity check, so padded
        // input returns -1, the same int as opaque white.
        for (int i = 0; i<database.length;i++)
        {
            if (code.equalsIgnoreCase(database[i].code))
            {
                return database[i].colour;
            }
        }
        return -1;
    }

    @Override
    public ChartRALColour CodeToColour(String code) {
        // A rejected code returns null; otherwise the first row whose code matches the trimmed
        // input, ignoring case, is returned.
        if (validCode(code))
        {
            for (ChartRALColour colour : database) {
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
    public String getName() {
        return "RAL Classic";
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
        // Wraps by modulo: 200 rows and which = 205 gives row 5; a negative which throws.
        return database[which%database.length];
    }

    /**
     * Private, although CodeToColour exposes it through its declared return type.
     */
    private class ChartRALColour implements ChartColour
    {
        int index;
        String code,name;
        int red,green,blue,colour;
        public ChartRALColour(String[] el,int ind)
        {
            index = ind;
            // The code is uppercased but not trimmed, so stray spaces in the file stay part of the
            // code.
            code = el[0].toUpperCase();
            // The name is the fifth column; the third and fourth columns are not read.
            name = el[4].trim();
            // The second column holds the RGB triple joined by dashes: "12-34-56" gives red 12,
            // green 34 and blue 56. A missing part or a non-number throws.
            String[] rgbsplit = el[1].trim().split("-");

            red = Integer.parseInt(rgbsplit[0]);
            green = Integer.parseInt(rgbsplit[1]);
            blue = Integer.parseInt(rgbsplit[2]);

            // Packs the three channels with full alpha.
            colour = Color.rgb(red,green,blue);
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
