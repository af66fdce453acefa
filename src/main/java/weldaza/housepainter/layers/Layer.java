/*
 * Keeps one paint layer over an image: a BitSet marks which pixels belong to it, indexed row-major
 * as y*IMAGE_WIDTH+x, and three 256-bin histograms count the original red, green and blue values
 * of those pixels. The add and remove methods keep the BitSet, pixelCount and histograms in step,
 * and the statistics methods derive averages, the most popular luma and a luma-to-colour table
 * from them. The layer also carries an assigned colour, optionally tied to a colour chart entry.
 * It is saved as a directory of small files, and loadFromDirectory reads them back in an order
 * that depends on the image size being set first.
 */
package weldaza.housepainter.layers;

import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.BitSet;
import java.util.concurrent.atomic.AtomicBoolean;

import weldaza.housepainter.Rimmer;
import weldaza.housepainter.browsesystem.PaintingEntry;
import weldaza.housepainter.browsesystem.Path;
import weldaza.housepainter.browsesystem.RoomMaker;
import weldaza.housepainter.colourchart.ChartColour;
import weldaza.housepainter.colourchart.ColourChart;
import weldaza.housepainter.colourchart.ColourChartManager;
import weldaza.housepainter.paintstudio.PaintStudio;
import weldaza.housepainter.paintstudio.gui.LayerWidget;

public class Layer
{
    /**
     * When true, saveToDirectoryDangerous writes a nametag.txt marker file.
     */
    public boolean nametag = false;
    public String name = "untitled";
    public int mostPopularLuma = 0;
    /**
     * Indexed by luma 0-255; buildFinalColourTable fills it, with all zeros when the layer has no
     * pixels.
     */
    public int[] lumaToColour = new int[256];
    public int pixelCount = 0;
    /**
     * Stays -1 until a size is set; loadBitSetFromDisk refuses to load while it is negative, and
     * resetStats needs it non-negative.
     */
    public int IMAGE_LENGTH = -1;
    public int IMAGE_WIDTH = -1;
    public int IMAGE_HEIGHT = -1;
    public int layerColor = Color.argb(255, 60, 120, 100);
    public short layerRed = 0;
    public short layerGreen = 0;
    public short layerBlue = 0;
    public short layerLuma = 0;
    /**
     * despeckle only does its work while this is false.
     */
    AtomicBoolean despeckling = new AtomicBoolean(false);
    public ChartColour chartColour;
    public String colourChartName;
    public int averageLuma;
    public int averageRed;
    public int averageGreen;
    public int averageBlue;
    public float averageSaturation;
    static String tag = "Layer";
    public LayerWidget widget;
    /**
     * 40 bins, zeroed by resetStats; biggestDiffSoFar looks for the highest bin holding more than
     * one entry.
     */
    int[] diffCount;
    /**
     * Counts of layer pixels by original red value 0-255; the green and blue arrays work the same
     * way, and each sums to pixelCount when kept in step.
     */
    int[] redCount;
    int[] blueCount;
    int[] greenCount;
    public BitSet allPixels;

    public Layer()
    {
    }

    /**
     * Sets the size and reads every layer file from dir; see loadFromDirectory.
     */
    public Layer(File dir, int width, int height){
        loadFromDirectory(dir, width, height);
    }

    /**
     * Copy constructor
     */
    public Layer(Layer o)
    {
        // A null source leaves all defaults. Otherwise o's arrays and allPixels must be non-null,
        // as after resetStats or a load, because they are cloned without checks. chartColour is
        // shared by reference and widget is not copied.
        if (o != null)
        {
            this.nametag = o.nametag;
            this.name = new String(o.name);
            this.mostPopularLuma = o.mostPopularLuma;
            this.averageLuma = o.averageLuma;
            this.averageRed = o.averageRed;
            this.averageGreen = o.averageGreen;
            this.averageBlue = o.averageBlue;
            this.averageSaturation = o.averageSaturation;
            this.lumaToColour = o.lumaToColour.clone();
            this.diffCount = o.diffCount.clone();
            this.redCount = o.redCount.clone();
            this.blueCount = o.blueCount.clone();
            this.greenCount = o.greenCount.clone();
            this.pixelCount = o.pixelCount;
            this.IMAGE_LENGTH = o.IMAGE_LENGTH;
            this.IMAGE_WIDTH = o.IMAGE_WIDTH;
            this.IMAGE_HEIGHT = o.IMAGE_HEIGHT;
            // A new BitSet OR-ed with the source gets the same bits without sharing storage, so
            // later edits to either layer stay separate.
            this.allPixels = new BitSet(o.allPixels.size());
            this.allPixels.or(o.allPixels);
            this.layerColor = o.layerColor;
            if (o.chartColour != null) {this.chartColour = o.chartColour;}
            if (o.colourChartName != null) {this.colourChartName = o.colourChartName;}
            this.layerRed = o.layerRed;
            this.layerGreen = o.layerGreen;
            this.layerBlue = o.layerBlue;
            this.layerLuma = o.layerLuma;

        }


    }

    /**
     * The size must be set before resetStats, because resetStats sizes the empty BitSet from
     * IMAGE_LENGTH.
     */
    public Layer(PaintStudio paintStudio, String n)
    {
        this.name = "" + n;
        setSize(paintStudio);
        resetStats();
    }

    /**
     * Splits c into the per-channel shorts and a luma value used by the other methods. The chart
     * name is taken from ch and cleared when ch is null, while cc is stored as given.
     */
    public void setColor(int c, ChartColour cc, ColourChart ch)
    {
        layerColor = c;
        layerRed = (short) Color.red(c);
        layerGreen = (short) Color.green(c);
        layerBlue = (short) Color.blue(c);
        layerLuma = (short) Rimmer.ColorTo8bitLuma(c);
        chartColour = cc;
        if (ch != null) {
            colourChartName = ch.getName();
        } else {
            colourChartName = null;
        }
    }

    /**
     * Recounts pixels from the BitSet, averages the histograms, then raises saturation by a tenth
     * before applying the colour with no chart, e.g. 0.5 becomes 0.55.
     */
    public void adoptOriginalColour()
    {
        countAllPixels();
        generateAverageRedGreenBlueAndLuma();
        float[] hsv = new float[3];
        Color.RGBToHSV(this.averageRed, this.averageGreen, this.averageBlue, hsv);

        hsv[1] *= 1.1F;
        this.setColor(Color.HSVToColor(255, hsv), null, null);
    }

    /**
     * Rebuilds only pixelCount from the BitSet over width*height positions; the histograms are
     * left untouched.
     */
    public void countAllPixels()
    {
        pixelCount = 0;
        int w = this.IMAGE_WIDTH;
        int h = this.IMAGE_HEIGHT;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++)
            {
                int index = y * w + x;
                if (allPixels.get(index)) {
                    pixelCount += 1;
                }
            }
        }
    }

    /**
     * pixelCount is not recomputed here, so it must already match the BitSet. Each luma 0-255 is
     * mapped through the studio's display builder.
     */
    public void buildFinalColourTable(PaintStudio paintStudio)
    {
        if (this.pixelCount < 1)
        {
            for (int i = 0; i < 256; i++) {
                this.lumaToColour[i] = 0;
            }
        }
        else {
            for (int l = 0; l < 256; l++) {
                this.lumaToColour[l] = paintStudio.displayBuilder.buildCompositePixel(this, l);
            }
        }
    }

    /**
     * Refreshes the averages before building the colour table.
     */
    public void generateLumaStats(PaintStudio paintStudio) {
        generateAverageRedGreenBlueAndLuma();
        buildFinalColourTable(paintStudio);
    }

    /**
     * Reads saturation from the studio's mixingPixels at each set index rather than from the
     * histograms; an empty layer returns early and keeps the previous average.
     */
    public void generateAverageSaturation(PaintStudio parent) {
        if (pixelCount == 0) {
            return;
        }
        long totalSaturation = 0;
        float[] workingHsv = new float[3];
        for (int i = 0; i < this.IMAGE_LENGTH; i++) {
            if (this.allPixels.get(i)) {
                Color.colorToHSV(parent.mixingPixels[i], workingHsv);
                // Each saturation is summed in thousandths. For example, two pixels at
                // 0.5 and 1.0 give 1500, then 1500/2 = 750, then 0.75.
                totalSaturation = totalSaturation + (long)(workingHsv[1] * 1000.0F);
            }
        }
        // The long division truncates before the float division, e.g. 1501/2 gives 750, so the
        // result is 0.75.
        this.averageSaturation = (totalSaturation / this.pixelCount / 1000.0F);
    }

    /**
     * An empty layer returns 128 and leaves the averages and mostPopularLuma unchanged.
     */
    public int generateAverageRedGreenBlueAndLuma() {
        int luma;
        if (this.pixelCount == 0) {
            luma = 128;

        } else {
            int mumtop = 255;
            int mumbottom = 0;

            long r = 0L;
            // The loop stops at 254 and the 255 bin is added just after, so all 256 bins are
            // weighted. For example, redCount[10]=2 and redCount[20]=1 with pixelCount 3 give r=40
            // and averageRed 13.
            for (int i = mumbottom; i< mumtop; i++) {
                r += this.redCount[i] * i;
            }
            r += this.redCount[255] * 255;
            long g = 0L;
            for (int i = mumbottom; i< mumtop; i++) {
                g += this.greenCount[i] * i;
            }
            g += this.greenCount[255] * 255;
            long b = 0L;
            for (int i = mumbottom; i< mumtop; i++) {
                b += this.blueCount[i] * i;
            }
            b += this.blueCount[255] * 255;

            // Dividing by pixelCount assumes it matches the histogram totals. A count read from
            // pixelcount.txt that drifted from the histograms would skew the averages.
            this.averageRed = (int) (r / this.pixelCount);
            this.averageGreen = (int) (g / this.pixelCount);
            this.averageBlue = (int) (b / this.pixelCount);

            this.averageLuma = Rimmer.ColorTo8bitLuma(Color.rgb(this.averageRed, this.averageGreen, this.averageBlue));
            // Finds the modal value of each channel separately. Because the test is a strict >,
            // ties keep the lowest value, and an all-zero histogram gives 0.
            int record = 0;
            int recordHolder = 0;
            for (int i = 0; i < 256; i++) {
                if (this.redCount[i] > record)
                {
                    record = this.redCount[i];
                    recordHolder = i;
                }
            }
            int mostPopularRed = recordHolder;
            record = 0;
            recordHolder = 0;
            for (int i = 0; i < 256; i++) {
                if (this.greenCount[i] > record)
                {
                    record = this.greenCount[i];
                    recordHolder = i;
                }
            }
            int mostPopularGreen = recordHolder;
            record = 0;
            recordHolder = 0;
            for (int i = 0; i < 256; i++) {
                if (this.blueCount[i] > record)
                {
                    record = this.blueCount[i];
                    recordHolder = i;
                }
            }
            int mostPopularBlue = recordHolder;
            // The three channel modes are combined into one colour, which need not match any
            // actual pixel in the layer.
            this.mostPopularLuma = Rimmer.ColorTo8bitLuma(Color.rgb(mostPopularRed, mostPopularGreen, mostPopularBlue));
            luma = this.averageLuma;
        }
        return luma;
    }

    /**
     * set the size to the original bitmap size, or the individual painting size of a saved entry
     */
    void setSize(PaintStudio paintStudio) {
        this.IMAGE_WIDTH = paintStudio.originalBitmap.getWidth();
        this.IMAGE_HEIGHT = paintStudio.originalBitmap.getHeight();
        this.IMAGE_LENGTH = (this.IMAGE_HEIGHT * this.IMAGE_WIDTH);
    }
    void setSize(int w, int h) {
        this.IMAGE_WIDTH = w;
        this.IMAGE_HEIGHT = h;
        this.IMAGE_LENGTH = w*h;
    }
    void setSize(PaintingEntry pe) {
        this.IMAGE_WIDTH = pe.getWidth();
        this.IMAGE_HEIGHT = pe.getHeight();
        this.IMAGE_LENGTH = (this.IMAGE_HEIGHT * this.IMAGE_WIDTH);
    }

    /**
     * Builds the path <painting>/layers/<layerID>. loadFromDirectory then sets the size again from
     * pe.width and pe.height.
     */
    public void loadFromDisk(PaintingEntry pe, String layerID) {
        File paintingDir = new File(Path.Painting(pe.hid(), pe.rid(), pe.pid()));
        File layersDir = new File(paintingDir, "layers");
        File layerDir = new File(layersDir, layerID);
        setSize(pe);
        loadFromDirectory(layerDir, pe.width, pe.height);

    }

    /**
     * The size is set first, then resetStats gives an empty BitSet and zeroed counts that remain
     * if a file is missing. Next the BitSet, colour, histograms, stored pixel count and name are
     * read. pixelCount comes from the file, not from a recount.
     */
    public void loadFromDirectory(File dir, int width, int height) {
        this.IMAGE_WIDTH = width;
        this.IMAGE_HEIGHT = height;
        this.IMAGE_LENGTH = (this.IMAGE_WIDTH*this.IMAGE_HEIGHT);
        resetStats();
        loadBitSetFromDisk(dir);
        loadColorFromDisk(dir);
        loadRedGreenBlueCountFromFileIntoLayer(dir);
        loadPixelCountFromDisk(dir);
        loadNameFromDisk(dir);
    }

    public void loadPixelCountFromDisk(File dir) {
        // Throws NumberFormatException if the file's text is not a plain integer.
        pixelCount = Integer.parseInt(RoomMaker.nameInTextFile(dir + "/pixelcount.txt"));
    }


    /**
     * saves this layer to disk at the designated location.
     */
    public void saveAsPaintingLayer(PaintingEntry pe, String layerID) throws IOException {
        // layerID must parse as a decimal integer.
        File directory = new File(Path.Layer(pe.houseID,pe.roomID,pe.paintID,Integer.parseInt(layerID)));
        saveToDirectory(directory);

    }

    /**
     * saves this layer into the given directory, wrapping any failure
     * in an IOException that describes this layer.
     * @param directory the directory to write the layer files into
     * @throws IOException if any of the layer files could not be written
     */
    public void saveToDirectory(File directory) throws IOException {
        // Adds this layer's toString to the message so a failed save shows which layer it was.
        try {
            saveToDirectoryDangerous(directory);
        } catch (IOException e){
            throw new IOException("error saving layer:" + this,e);
        }
    }

    /**
     * Writes rawdata, details.txt, luma.txt, pixelcount.txt and rgb.txt every time; paint.txt and
     * nametag.txt are written only in the conditions below.
     */
    public void saveToDirectoryDangerous(File directory) throws IOException {
        // store the mutable bit set on the disk
        directory.mkdirs();                                    //make the directory (or confirm that it exists)
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        // Stores the BitSet with Java serialization; loadBitSetFromDisk reads it back with
        // readObject.
        oos.writeObject(this.allPixels);
        oos.close();
        byte[] bytes = baos.toByteArray();

        // write the layer information to disk
        File layerFile = new File(directory, "rawdata");
        FileOutputStream fos = new FileOutputStream(layerFile);
        fos.write(bytes);
        fos.close();

        // write layer's name to disk
        File lnamef = new File(directory,"details.txt");
        FileWriter lfw = new FileWriter(lnamef);
        lfw.write(this.name, 0, this.name.length());
        lfw.close();

        /*
        RGB file
         */
        File lumafile = new File(directory, "luma.txt");
            FileWriter lumawriter = new FileWriter(lumafile);
            BufferedWriter bw = new BufferedWriter(lumawriter);
            // Writes 768 lines, cycling red, green, blue for each value 0-255; the loader reads
            // them back in the same order.
            for (int i = 0; i < 256; i++) {
                bw.write(redCount[i] + "\n");
                bw.write(greenCount[i] + "\n");
                bw.write(blueCount[i] + "\n");
            }
            bw.close();
        BufferedWriter b = new BufferedWriter(new FileWriter(new File(directory, "pixelcount.txt")));
            b.write(this.pixelCount+"\n");
            b.close();
        /*
        Colour Chart information
         */
        File lrgbf = new File(directory,"/rgb.txt");
            FileWriter lrgbfw = new FileWriter(lrgbf);
            // FileWriter.write(int) writes one character per channel, not decimal text, so the
            // file holds three characters.
            lrgbfw.write(this.layerRed);
            lrgbfw.write(this.layerGreen);
            lrgbfw.write(this.layerBlue);
            lrgbfw.flush();
            lrgbfw.close();
            // paint.txt is written only when a chart name is set, and chartColour must then be
            // non-null because its name is written too.
            if (this.colourChartName != null) {
                Log.d(tag, "length of colourChartName:" + this.colourChartName.length());
                BufferedWriter bwpaint = new BufferedWriter(new FileWriter(new File(directory, "/paint.txt")));
                bwpaint.write(this.colourChartName + "\n");
                bwpaint.write(this.chartColour.getName() + "\n");
                bwpaint.flush();
                bwpaint.close();
            }
            if (this.nametag) {
                File nametag = new File(directory,"nametag.txt");
                FileWriter nametagfw = new FileWriter(nametag);
                // The file holds a single character; its existence is what the flag records.
                nametagfw.write(66);
                nametagfw.flush();
                nametagfw.close();

            }
    }

    /**
     * Starts from fresh zeroed arrays, so a missing file leaves empty histograms after printing
     * the stack trace. luma.txt must hold 768 integer lines in the order the save writes them.
     */
    private void loadRedGreenBlueCountFromFileIntoLayer(File dir) {
        redCount = new int[256];
        greenCount = new int[256];
        blueCount = new int[256];
        try {
            FileReader fr = new FileReader(dir + "/luma.txt");
            BufferedReader br = new BufferedReader(fr);
            for (int i = 0; i < 256; i++) {
                this.redCount[i] = Integer.parseInt(br.readLine());
                this.greenCount[i] = Integer.parseInt(br.readLine());
                this.blueCount[i] = Integer.parseInt(br.readLine());
            }
            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The chart lookup runs only when a widget is attached. It matches chart names
     * case-insensitively, and the last match wins. Any failure, such as a missing paint.txt, is
     * swallowed and leaves the chart fields null when setColor runs.
     */
    public int loadColorFromDisk(File dir) {
        int c = RoomMaker.RGBFromFile(dir + "/rgb.txt");
        ColourChart foundChart = null;
        ChartColour foundChartColour = null;
        if (widget != null) {
            try {
                FileReader fr = new FileReader(dir + "/paint.txt");
                BufferedReader br = new BufferedReader(fr);
                String chartname = br.readLine();
                String codename = br.readLine();
                br.close();
                Log.d("layer","found chart and chartcolour on disk:"+chartname+", "+codename);
                for (ColourChart cc : ColourChartManager.allCharts) {
                    if (cc.getName().equalsIgnoreCase(chartname)) {
                        foundChart = cc;
                        foundChartColour = cc.CodeToColour(codename);
                    }
                }
            } catch (Exception e){

            }
        }
        setColor(c, foundChartColour, foundChart);
        Log.d("layer","found chart colour from disk:"+this.chartColour);
        return c;
    }

    /**
     * Returns null only when no size is set. Otherwise a deserialized BitSet replaces the empty
     * one, and any read failure silently keeps the empty BitSet.
     */
    public BitSet loadBitSetFromDisk(File dir) {
        if (this.IMAGE_LENGTH < 0) {
            Log.d("layer","load bitset: from disk: invalid bitset length (not set?)");
            return null;
        }
        Log.d("layer","load bitset: from disk: length is:"+IMAGE_LENGTH);
        this.allPixels = new BitSet(IMAGE_LENGTH);

        File bitsetfile = new File(dir + "/rawdata");
        try{
            FileInputStream fis = new FileInputStream(bitsetfile);
            ObjectInputStream ois = new ObjectInputStream(fis);
            allPixels = (BitSet) ois.readObject();
            ois.close();
            fis.close();
        } catch (FileNotFoundException e) {
        } catch (StreamCorruptedException e) {
        } catch (IOException | ClassNotFoundException e) {
        }
        return allPixels;
    }

    /**
     * Also stores the name read from details.txt on the layer.
     */
    public String loadNameFromDisk(File dir) {
        name = RoomMaker.nameInTextFile(dir + "/details.txt");
        return name;
    }

    /**
     * Replaces the BitSet and histograms with empty ones sized from IMAGE_LENGTH, so that must be
     * set first, since a negative length makes the BitSet constructor throw. pixelCount is not
     * reset here.
     */
    public void resetStats()
    {
        allPixels = new BitSet(this.IMAGE_LENGTH);
        int i;
        for (i = 0; i < this.IMAGE_LENGTH; i++) {
            allPixels.clear(i);
        }
        allPixels.clear();

        redCount = new int[256];
        for (i = 0; i < 256; i++) {
            redCount[i] = 0;
        }
        greenCount = new int[256];
        for (i = 0; i < 256; i++) {
            greenCount[i] = 0;
        }
        blueCount = new int[256];
        for (i = 0; i < 256; i++) {
            blueCount[i] = 0;
        }
        diffCount = new int[40];
        for (i = 0; i < 40; i++) {
            diffCount[i] = 0;
        }
    }

    /**
     * Returns the highest bin index whose count exceeds 1, or 15 when none does. For example,
     * diffCount[3]=2 and diffCount[7]=5 give 7, while a bin holding exactly 1 is ignored.
     */
    public int biggestDiffSoFar() {
        int recordHolder = 15;
        for (int d = 0; d < this.diffCount.length; d++) {
            if (this.diffCount[d] > 1) {
                recordHolder = d;
            }
        }
        return recordHolder;
    }

    /**
     * Rect bounds are inclusive and visitedHere is indexed [x][y], so the rect must lie inside
     * that array. Pixels not in the layer are skipped by removePixelFromLayer.
     */
    public void removeAreaFromLayer(Rect newArea, boolean[][] visitedHere, int[] originalBitmap) {
        for (int v = newArea.top; v <= newArea.bottom; v++) {
            for (int h = newArea.left; h <= newArea.right; h++) {
                if (visitedHere[h][v]) {
                    removePixelFromLayer(originalBitmap, h, v);
                }
            }
        }
    }

    /**
     * Same inclusive scan as removeAreaFromLayer; pixels already in the layer are not counted
     * twice.
     */
    public void addAreaToLayer(Rect newArea, boolean[][] visitedHere, int[] originalBitmap) {
        for (int v = newArea.top; v <= newArea.bottom; v++) {
            for (int h = newArea.left; h <= newArea.right; h++) {
                if (visitedHere[h][v]) {
                    addPixelToLayer(originalBitmap, h, v);
                }
            }
        }
    }

    /**
     * Does nothing if the pixel is already set, so repeated adds cannot inflate the count or
     * histograms. originalBitmap must use the same row-major layout as the BitSet.
     */
    public void addPixelToLayer(int[] originalBitmap, int oneDindex) {
        if (!this.allPixels.get(oneDindex)) {
            this.allPixels.set(oneDindex, true);

            this.pixelCount += 1;
            this.redCount[Color.red(originalBitmap[oneDindex])] += 1;
            this.greenCount[Color.green(originalBitmap[oneDindex])] += 1;
            this.blueCount[Color.blue(originalBitmap[oneDindex])] += 1;

        }
    }

    public void addPixelToLayer(int[] originalBitmap, int h, int v) {
        // For example, with width 100, h=5 and v=2 give index 205.
        int oneDindex = this.IMAGE_WIDTH*v+h;
        if (!this.allPixels.get(oneDindex)) {
            this.allPixels.set(oneDindex, true);

            this.pixelCount += 1;
            this.redCount[Color.red(originalBitmap[oneDindex])] += 1;
            this.greenCount[Color.green(originalBitmap[oneDindex])] += 1;
            this.blueCount[Color.blue(originalBitmap[oneDindex])] += 1;

        }
    }

    public void removePixelFromLayer(int[] originalBitmap, int h, int v) {
        int oneDindex = this.IMAGE_WIDTH*v+h;
        // Acts only on set pixels, so a repeated remove cannot push the counts below their true
        // values.
        if (this.allPixels.get(oneDindex)) {
            this.allPixels.set(oneDindex, false);

            this.pixelCount -= 1;
            this.redCount[Color.red(originalBitmap[oneDindex])] -= 1;
            this.greenCount[Color.green(originalBitmap[oneDindex])] -= 1;
            this.blueCount[Color.blue(originalBitmap[oneDindex])] -= 1;
        }
    }


    /**
     * Each pass works on the result of the previous one, so gaps can close further with more
     * passes.
     */
    public void despeckle(final BitSet blackListed, int passes) {
        for (int p = 0; p < passes; p++) {
            despeckle(blackListed);
        }
    }

    /**
     * Returns at once and runs the passes on a new thread that changes allPixels directly.
     */
    public void despeckleAsync(final BitSet blackListed, final int passes) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                despeckle(blackListed, passes);
            }
        }).start();
    }

    /**
     * Skips the border rows and columns so every neighbour index stays inside the image. Bits set
     * earlier in a scan can enable fills later in the same scan. pixelCount and the histograms are
     * not updated; countAllPixels resyncs only the count.
     */
    public void despeckle(BitSet blackListed)
    {
        if (!despeckling.get()) {
            int w = IMAGE_WIDTH;
            int h = IMAGE_HEIGHT;
            for (int y = 1; y < h - 1; y++) {
                for (int x = 1; x < w - 1; x++) {
                    int index = IMAGE_WIDTH * y + x;
                    // Pixels already in the layer or blacklisted are never filled.
                    if (allPixels.get(index) || blackListed.get(index)) continue;
                    // An empty pixel is filled when both neighbours on any of four lines are set:
                    // horizontal, vertical or either diagonal.
                    if ((allPixels.get(index - 1)) && (allPixels.get(index + 1))) {
                        allPixels.set(index);
                    }
                    if ((allPixels.get(index - w)) && (allPixels.get(index + w))) {
                        allPixels.set(index);
                    }
                    if ((allPixels.get(index - w + 1)) && (allPixels.get(index + w - 1))) {
                        allPixels.set(index);
                    }
                    if ((allPixels.get(index - w - 1)) && (allPixels.get(index + w + 1))) {
                        allPixels.set(index);
                    }
                }
            }
            despeckling.set(false);
        }
    }

    /**
     * Used in the message of a failed save to identify the layer.
     */
    @Override
    public String toString(){
        return "|Layer: ("+this.hashCode()+") name:"+name+". colour:"+layerColor+". chartColor: "+chartColour+". chartName:"+colourChartName+". widget:"+(widget!=null)+"|";
    }
}
