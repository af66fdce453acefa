/*
 * Static and instance helpers for Android colour maths and bitmap handling, all on packed ARGB
 * ints. Bitmaps are pulled into row-major int arrays (index y*width+x), processed, and pushed back
 * with putPixelsTo. The processing covers luma and histogram arrays, HSV conversion, colour
 * distances, brightness, and random, similar or complementary colours. Loading, subsampling, size
 * capping, rotation and mutable conversion go through BitmapFactory and Bitmap. A vector median
 * filter runs over row chunks on a thread pool; the threads share one input array and one output
 * array, and every thread reads only the input.
 */
package weldaza.housepainter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import weldaza.housepainter.importsystem.TrackableRunnable;
import weldaza.housepainter.importsystem.percentTaker;

/**
 * Most members are static; decodeSampledBitmapFromPath, countColorsInIntAray and the two sobel
 * conversions are instance methods, so they need a Rimmer object.
 */
public class Rimmer {

    static String tag = "Rimmer";

    /**
     * Read once, when the class is first loaded.
     */
    static String sdcardpath = Environment.getExternalStorageDirectory().toString();

    /**
     * Random hue from 0 up to 360, saturation in 0.3 to 0.6 and value in 0.2 to 0.8, which keeps
     * the colour away from grey, black and white.
     */
    public static int GenerateNiceDefaultLayerColour() {

        int hue = (int) (Math.random() * 360);
        float sat = (float) (Math.random() * 0.3) + 0.3f;
        float light = (float) (Math.random() * 0.6) + 0.2f;

        float returnMe[] = {hue, sat, light};
        return Color.HSVToColor(returnMe);
    }

    /**
     * Averages R, G and B over every pixel and turns that mean into HSV, then returns the colour
     * on the opposite side of the hue wheel with the same saturation and value. The array must not
     * be empty, or the division throws ArithmeticException.
     */
    public static int GenerateNiceDefaultLayerColour(int[] inImage) {

        Log.d(tag, "genrating new new default colour");

        float returnMe[] = new float[3];

        int r = 0;
        int g = 0;
        int b = 0;

        for (int pixel : inImage) {
            r += Color.red(pixel);
            g += Color.green(pixel);
            b += Color.blue(pixel);
        }

        int avrgb = Color.rgb(r / inImage.length, g / inImage.length, b / inImage.length);
        Log.d(tag, "average rgb of image is: " + Util.color(avrgb));

        Color.colorToHSV(avrgb, returnMe);

        Log.d(tag, "hue average is " + returnMe[0]);

        // Rotates the hue half a turn, wrapping at 360, so an average hue of 300 becomes 120.
        returnMe[0] += 180;
        if (returnMe[0] >= 360) returnMe[0] -= 360;

        Log.d(tag, "hue converted to " + returnMe[0]);

        return Color.HSVToColor(returnMe);

    }

    /**
     * One byte per pixel holding the 0 to 255 channel mean from ColorTo8bitLuma. Values above 127
     * are stored as negative bytes, so readers need & 0xff.
     */
    public static byte[] constructHiDetailLumaFromPixels(int[] inputPixels) {
        byte returnMe[] = new byte[inputPixels.length];

        for (int i = 0; i < inputPixels.length; i++) {
            int highValue = ColorTo8bitLuma(inputPixels[i]);
            returnMe[i] = (byte) highValue;


        }
        return returnMe;
    }

    /**
     * Works on any channel scale; v is returned on the same scale as the inputs and h is in
     * degrees. Example: (1, 0.5, 0) gives max 1, delta 1, s 1, h 0.5*60 = 30.
     */
    public static double[] RGBtoHSV(double rin, double gin, double bin) {
        double h, s;

        double r = rin, g = gin, b = bin;


        double min = Util.min(r, g, b);
        double max = Util.max(r, g, b);

        double v = max;
        double delta = max - min;

        // A zero maximum means black, which is reported with saturation 0 and hue -1.
        if (max != 0)
            s = delta / max;
        else {
            s = 0;
            h = -1;
            return new double[]{h, s, v};
        }

        if (r == max) h = (g - b) / delta * 1; // between yel & mag
        else if (g == max) h = 2 + (b - r) / delta; // between cyan & yel
        else h = 4 + (r - g) / delta; // between magenta & cyan

        h *= 60; // degrees

        // The red-sector formula gives negative hues for magenta-to-red colours, so they are
        // brought back into 0 to 360.
        if (h < 0) h += 360;

        return new double[]{h, s, v};

    }

    /**
     * H is in degrees, S runs 0 to 1, and the result is on V's scale. Example: H 30, S 1, V 255
     * gives sector 0, f 0.5, p 0 and t 127.5, so the result is (255, 127.5, 0).
     */
    public static double[] HSVtoRGB(double H, double S, double V) {
        double r, g, b;

        if (S == 0) {
            // achromatic (grey)
            r = g = b = V;

            return new double[]{r, g, b};
        }

        // The wheel is split into six 60-degree sectors; i picks the sector and f is how far into
        // it the hue lies.
        H /= 60; // sector 0 to 5
        int i = (int) Math.floor(H);
        double f = H - i; // fractional part of h
        double p = V * (1 - S);
        double q = V * (1 - S * f);
        double t = V * (1 - S * (1 - f));

        switch (i) {
            case 0:
                r = V;
                g = t;
                b = p;
                break;

            case 1:
                r = q;
                g = V;
                b = p;
                break;

            case 2:
                r = p;
                g = V;
                b = t;
                break;

            case 3:
                r = p;
                g = q;
                b = V;
                break;

            case 4:
                r = t;
                g = p;
                b = V;
                break;

            // Sector 5 (magenta to red) falls into the default branch.
            default:
                r = V;
                g = p;
                b = q;
                break;

        }

        return new double[]{r, g, b};
    }

    /**
     * V must be on the 0 to 255 scale, since the components go straight into Color.rgb after
     * rounding; the 127.5 green in the example above becomes 128.
     */
    public static int HSVToColour(double H, double S, double V) {


        double RGB[] = HSVtoRGB(H, S, V);

        int r = (int) Math.round(RGB[0]);
        int g = (int) Math.round(RGB[1]);
        int b = (int) Math.round(RGB[2]);

        return Color.rgb(r, g, b);
    }

    /**
     * Leaves values below 240 unchanged and pushes higher ones up by five times their excess over
     * 240, capped at 15. For example 242 becomes 252 and 250 becomes 265. Results can exceed 255.
     */
    public static int ReverseGamma(int in) {

        int bright = 240;

        if (in >= bright) {
            int diff = (in - bright) * 5;

            int toAdd = diff;

            if (toAdd > 15) toAdd = 15;

            in += toAdd;
        }

        return in;
    }

    /**
     * Double twin of the int version with the same threshold, factor and cap; 241.0 becomes 246.0.
     */
    public static double ReverseGamma(double in) {

        double bright = 240;

        if (in < bright)
            return in;

        double diff = (in - bright) * 5;

        double toAdd = diff;

        if (toAdd > 15) toAdd = 15;

        return in + toAdd;

    }

    /**
     * Compresses everything above 240 to a fifth of its excess, so 255.0 maps to 243.0 and the
     * range 240 to 255 shrinks to 240 to 243.
     */
    public static double GammaCorrection(double in) {

        double bright = 240;

        if (in < bright) return in;

        double diff = (in - bright) / 5;
        double output = bright + diff;

        return output;
    }

    /**
     * Integer form of the compression; division truncates, so 242 gives 240 and 255 gives 243.
     */
    public static int GammaCorrection(int in) {

        int bright = 240;

        if (in >= bright) {
            int diff = (in - bright) / 5;
            in = bright + diff;
        }

        return in;
    }

    /**
     * Same compression on a 0 to 1 scale; the threshold equals 240/255, so 1.0 maps to about
     * 0.953.
     */
    public static float GammaCorrectionFloat(float in) {

        float bright = 0.94117647f;

        if (in < bright) return in;

        float diff = (in - bright) / 5;
        in = bright + diff;

        return in;
    }

    /**
     * percent is a plain multiplier (0.5 halves each channel, 1.0 keeps it) applied to R, G and B,
     * truncating toward zero; alpha is carried over unchanged.
     */
    public static int setBrightness(int in, double percent) {
        int newRed = (int) (Color.red(in) * (percent));
        int newGreen = (int) (Color.green(in) * (percent));
        int newBlue = (int) (Color.blue(in) * (percent));


        int a = Color.alpha(in);

        return Color.argb(a, newRed, newGreen, newBlue);
    }

    /**
     * Replaces only the alpha byte; a is expected in 0 to 255.
     */
    public static int setAlpha(int in, int a) {

        int r = Color.red(in);
        int g = Color.green(in);
        int b = Color.blue(in);

        return Color.argb(a, r, g, b);
    }

    /**
     * Row-major index: x 3, y 2 and row width 10 give 23. conv, pixel and convert2Dto1D use the
     * same layout.
     */
    static int TwoDtoOneD(int x, int y, int size_x) {

        return (y * size_x + x);

    }

    /**
     * options must already hold outWidth and outHeight from a bounds-only decode. The ratio is
     * taken on the shorter side: for 4000x3000 against 1000x1000, width is larger, so
     * round(3000/1000) gives 3.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * Two decodes: the first only reads the dimensions into options, and the second decodes pixels
     * at the computed sample size. Clearing inJustDecodeBounds between them is what makes the
     * second call return a bitmap.
     */
    public Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Histogram of 0 to 255 values, such as the channel means from
     * sobelColorIntArrayTo256IntArray; entries outside that range are skipped rather than indexing
     * out of bounds.
     */
    public int[] countColorsInIntAray(int[] inArray) {
        Log.d(tag, "generating histogram from input size" + inArray.length);

        int howManyColoursNeedToBeCounted = 256;
        int[] colourCount = new int[howManyColoursNeedToBeCounted];

        for (int i = 0; i < colourCount.length; i++) {
            colourCount[i] = 0;
        }

        for (int i : inArray) {

            if (i <= -1 || i >= 256) continue;
            colourCount[i]++;

        }

        return colourCount;

    }

    /**
     * Maps each colour to the integer mean of its R, G and B, giving 0 to 255 with alpha ignored.
     */
    public int[] sobelColorIntArrayTo256IntArray(int inTable[]) {
        int returnme[] = new int[inTable.length];

        for (int index = 0; index < inTable.length; index++) {
            returnme[index] = ((Color.red(inTable[index]) + Color.green(inTable[index]) + Color.blue(inTable[index])) / 3);
        }
        return returnme;
    }

    /**
     * The cast keeps only the low 8 bits, so 200 is stored as -56 and must be read back with &
     * 0xff.
     */
    public byte[] sobelIntArrayToByteArray(int[] sobelIntArray) {
        byte[] sobelByteArray = new byte[sobelIntArray.length];

        for (int index = 0; index < sobelIntArray.length; index++) {
            sobelByteArray[index] = (byte) sobelIntArray[index];
        }
        return sobelByteArray;
    }

    /**
     * url is a file path. The sample factor is the smaller of the two integer ratios: a 4000x3000
     * photo with a 1000x1000 target gives min(4, 3) = 3. A target larger than the photo gives 0,
     * and a target size of 0 makes the division throw.
     */
    public static Bitmap fetchImageFromUrlAndScale(String url, int targetW, int targetH) throws FileNotFoundException {

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(url, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        Log.d(tag, "fetch image from url. target size:" + Util.coord(targetW, targetH) + " source size:" + Util.coord(photoW, photoH));

        // Determine how much to scale down the image

        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);
        Log.d(tag, "fetch image from url. scale value:" + scaleFactor);

        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        // Decode the image file into a Bitmap sized to fill the view
        Bitmap returnme = BitmapFactory.decodeFile(url, bmOptions);

        // decodeFile returns null when the path cannot be decoded, which surfaces here as
        // FileNotFoundException.
        if (returnme == null) {
            throw new FileNotFoundException("fetchimagefromurl screwed up. url:" + url);
        }
        Log.d(tag, "fetch image from url. final size:" + Util.coord(returnme.getWidth(), returnme.getHeight()));
        return returnme;
    }


    /**
     * Shrinks b, keeping its aspect ratio, until the pixel count fits within mw*mh. Dividing both
     * sides by the square root of the area ratio scales the area by that ratio: 4000x3000 (12M)
     * against 2000x1500 (3M) gives ratio 4 and divisor 2, so the result is 2000x1500.
     */
    public static Bitmap ensureImageIsWithinSize(Bitmap b, int mw, int mh) {

        long totalAllowedPixels = mw * mh;
        try {


            Log.d(tag, "ensuring image is not over " + mw + "x" + mh + "  =" + totalAllowedPixels + " pixels. Given bitmap:" + b.toString());


            int w = b.getWidth();
            int h = b.getHeight();

            long totalPixelCount = w * h;

            Log.d(tag, "provided image dimensions are:" + w + "x" + h + " =" + totalPixelCount + " pixels");


            // Images already within the limit are returned as the same object.
            if (totalPixelCount > totalAllowedPixels) {

                double divideBy = (float) 1.0 * Math.sqrt((float) 1.0 * totalPixelCount / totalAllowedPixels);

                Log.d(tag, "scaling down by.." + divideBy);

                b = Bitmap.createScaledBitmap(b, (int) (w / divideBy), (int) (h / divideBy), true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(tag, "resized. returning image:" + b.toString() + "new image size is:" + b.getWidth() + "x" + b.getHeight());

        return b;

    }

    /**
     * Overwrites the ring at depth d from the edge with the pixel one step further inward: column
     * d takes column d+1, column w-1-d takes w-2-d, and the top and bottom rows do the same.
     * pixels must be laid out row-major with g's width.
     */
    static void smudgeOutward(int[] pixels, Bitmap g, int d) {
        Log.d(tag, "smudge outward " + d + " pixels..");
        int h = g.getHeight();
        int w = g.getWidth();

        int y = 0;
        int x = 0;

        try {


            for (; y < h; y++) {
                pixels[convert2Dto1D(0 + d, y, g)] = pixels[convert2Dto1D(0 + d + 1, y, g)];
                pixels[convert2Dto1D(w - 1 - d, y, g)] = pixels[convert2Dto1D((w - 1 - d - 1), y, g)];
            }

            // Rows are copied after columns, so the four corner pixels of the ring end with the
            // row copy's value.
            for (x = 0; x < w; x++) {
                pixels[convert2Dto1D(x, 0 + d, g)] = pixels[convert2Dto1D(x, (0 + d + 1), g)];
                pixels[convert2Dto1D(x, h - 1 - d, g)] = pixels[convert2Dto1D(x, (h - 1 - d - 1), g)];
            }

        } catch (Exception e) {
            Log.e(tag, "error smudging outwards: info: w/h:" + Util.coord(w, h) + " at coord:" + Util.coord(x, y) + " depth:" + d);
            e.printStackTrace();
        }
    }

    static int conv(int x, int y, int w) {
        return (y * w + x);
    }

    static int pixel(int[] pix, int x, int y, int w) {
        return (pix[y * w + x]);
    }

    /**
     * Writes the whole array back with stride equal to the bitmap width; b must be mutable and the
     * array must hold at least width*height entries.
     */
    public static void putPixelsTo(int[] pixels, Bitmap b) {
        b.setPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
    }

    /**
     * Row-major copy of every pixel, the layout all the index helpers here expect.
     */
    public static int[] pullPixelsFrom(Bitmap in) {
        int[] pixels = new int[in.getWidth() * in.getHeight()];
        in.getPixels(pixels, 0, in.getWidth(), 0, 0, in.getWidth(), in.getHeight());
        return pixels;
    }

    /**
     * Each byte is read unsigned and written as an opaque grey with R, G and B all equal, so -1
     * (0xff) becomes white.
     */
    public static int[] byteArrayToColorIntArrayRed(byte a[]) {

        int returnme[] = new int[a.length];

        for (int index = 0; index < a.length; index++) {
            returnme[index] = (Color.argb(255, a[index] & 0xff, a[index] & 0xff, a[index] & 0xff));
        }
        return returnme;
    }

    /**
     * Every output pixel is pure red; only the alpha comes from the byte.
     */
    public static int[] byteArrayToColorIntArrayAlpha(byte a[]) {

        int returnme[] = new int[a.length];

        for (int index = 0; index < a.length; index++) {
            returnme[index] = (Color.argb(a[index], 255, 0, 0));
        }
        return returnme;
    }

    public static int convert2Dto1D(int x, int y, Bitmap image) {
        return y * image.getWidth() + x;
    }

    /**
     * Decodes the whole file at ARGB_8888; a missing file is logged and null is returned.
     */
    public static Bitmap LoadBitmapFromFile(File f) {

        Bitmap bitmap = null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inPreferredConfig = Bitmap.Config.ARGB_8888;
            o.inPurgeable = true;
            bitmap = BitmapFactory.decodeStream(new FileInputStream(f), null, o);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Subsamples by a power of two so the decoded image stays at or above the wanted size; passing
     * -1 for both sizes decodes at full size. If only one is -1, its halving test always holds, so
     * only the other dimension limits the factor.
     */
    public static Bitmap LoadSubSampledBitmapFromFile(File f, int wantedXsize, int wantedYsize) {

        Bitmap bitmap = null;

        try {

            BitmapFactory.Options o = new BitmapFactory.Options();
            // First pass fills only o.outWidth and o.outHeight; the pixel decode further down uses
            // the separate o2, whose only setting is inSampleSize.
            o.inJustDecodeBounds = true;
            o.inPurgeable = true;
            BitmapFactory.decodeStream(new FileInputStream(f), null, o);

            o.inPreferredConfig = Bitmap.Config.ARGB_8888;
            o.inDither = false;
            o.inScaled = true;
            BitmapFactory.Options o2 = new BitmapFactory.Options();

            if (wantedXsize != -1 || wantedYsize != -1) {

                float divideby = 1;

                try {
                    // halve the image until it would drop below the wanted size
                    while ((o.outWidth / 2.0 / divideby >= wantedXsize) && (o.outHeight / 2.0 / divideby >= wantedYsize)) {
                        divideby *= 2;
                    }
                } catch (ArithmeticException e) {
                    divideby = 1;
                }

                o2.inSampleSize = (int) divideby;
            } else {
                o2.inSampleSize = 1;
            }

            bitmap = BitmapFactory.decodeStream(new FileInputStream(f), null, o2);

        } catch (FileNotFoundException e) {
            Log.e("RoomMaker", "load bitmap as file with wanted height failure:");
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
        }

        return bitmap;
    }

    /**
     * Returns the input itself when it is already mutable. Otherwise the raw pixels are parked in
     * a memory-mapped temp file so the original can be recycled before the mutable copy is
     * allocated, and only one full-size pixel buffer is on the heap at a time.
     */
    public static Bitmap convertToMutable(Bitmap imgIn) {

        Log.d(tag, "convert to mutable bitmap provided to convert:" + imgIn.toString());

        if (imgIn.isMutable()) {
            Log.d(tag, " conver to mutable, bitmap already mutible");
            return imgIn;
        }

        int start = (int) (System.currentTimeMillis());

        //this is the file going to use temporally to save the bytes.
        // This file will not be a image, it will store the raw image data.
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "temp_immutable.tmp");

        try {
            //Open an RandomAccessFile
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");

            // get the width and height of the source bitmap.
            int width = imgIn.getWidth();
            int height = imgIn.getHeight();
            Bitmap.Config type = imgIn.getConfig();

            //Copy the byte to the file
            FileChannel channel = randomAccessFile.getChannel();
            // The mapping is sized to rowBytes times height, the exact byte count
            // copyPixelsToBuffer writes.
            MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, imgIn.getRowBytes() * height);
            // The pixels must be copied out before recycle, which releases the source's pixel
            // data.
            imgIn.copyPixelsToBuffer(map);
            //recycle the source bitmap, this will be no longer used.
            imgIn.recycle();
            System.gc();// try to force the bytes from the imgIn to be released

            //Create a new bitmap to load the bitmap again. Probably the memory will be available.
            imgIn = Bitmap.createBitmap(width, height, type);
            // copyPixelsToBuffer left the position at the end of the data; rewinding lets
            // copyPixelsFromBuffer read from the first byte.
            map.position(0);
            //load it back from temporary
            imgIn.copyPixelsFromBuffer(map);
            //close the temporary file and channel , then delete that also
            channel.close();
            randomAccessFile.close();

            // delete the temp file
            file.delete();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Without the temp file the source was kept, so a plain mutable copy is made instead.
        if (!imgIn.isMutable()) {
            imgIn = imgIn.copy(imgIn.getConfig(), true);
        }

        int end = (int) (System.currentTimeMillis());

        // Millisecond difference divided by 1000 in integer arithmetic, so a 1500 ms conversion
        // logs as 1 second.
        Log.d(tag, "time taken to convert to mutable:" + ((end - start) / 1000) + " seconds");

        return imgIn;

    }


    /**
     * Compares only with the last stored point, so an (x, y) seen earlier is appended again if
     * another point came after it. Returns a unchanged, except that it returns 255 when the list
     * was empty and this is the first point.
     */
    static int onlyAddNewPointIfNotInTheArrayList(ArrayList<Point> allPoints, int x, int y, int a, boolean OnlyAddingIfAlphaRemaining) {

        if (!allPoints.isEmpty()) {
            Point lastAdded = allPoints.get(allPoints.size() - 1);
            if (!lastAdded.equals(x, y)) allPoints.add(new Point(x, y));
        } else {
            a = 255;
            allPoints.add(new Point(x, y));

        }

        return a;

    }

    /**
     * Linear scale with l = 3.7 mapping to 255; l = 1 gives 68 after truncation.
     */
    static int lumaTo255(double l) {
        return (int) ((l * 255) / 3.7);
    }

    /**
     * Shifts a signed byte into 0 to 255 (-128 becomes 0, 127 becomes 255); intToByte undoes it,
     * so 200 becomes 72.
     */
    static int byteToInt(byte b) {
        return (b + 128);
    }

    static byte intToByte(int i) {
        return (byte) (i - 128);
    }

    /**
     * Mean absolute channel difference from 0 to 255, ignoring alpha; pure red against black gives
     * 255/3 = 85.0.
     */
    public static float diffColoursFloat(int colour1, int colour2) {

        int r1 = Color.red(colour1);
        int r2 = Color.red(colour2);

        int g1 = Color.green(colour1);
        int g2 = Color.green(colour2);


        int b1 = Color.blue(colour1);
        int b2 = Color.blue(colour2);

        int rd = Math.abs(r1 - r2);
        int gd = Math.abs(g1 - g2);
        int bd = Math.abs(b1 - b2);

        return (rd + gd + bd) / 3f;

    }

    /**
     * Absolute differences of hue, saturation and value. The hue is subtracted directly rather
     * than around the wheel, so hues 350 and 10 give 340.
     */
    public static float[] HSVDiff(int colour1, int colour2) {

        float a[] = {0, 0, 0};
        float b[] = {0, 0, 0};

        Color.colorToHSV(colour1, a);
        Color.colorToHSV(colour2, b);

        float c[] = new float[]{Math.abs(a[0] - b[0]), Math.abs(a[1] - b[1]), Math.abs(a[2] - b[2])};
        return c;
    }

    /**
     * Sum of absolute R, G and B differences, 0 to 765, without the division diffColoursFloat
     * applies.
     */
    public static int diffColours712(int colour1, int colour2) {

        int r1 = Color.red(colour1);
        int r2 = Color.red(colour2);

        int g1 = Color.green(colour1);
        int g2 = Color.green(colour2);


        int b1 = Color.blue(colour1);
        int b2 = Color.blue(colour2);

        int rd = Math.abs(r1 - r2);
        int gd = Math.abs(g1 - g2);
        int bd = Math.abs(b1 - b2);

        return (rd + gd + bd);

    }

    /**
     * Compares R+G+B sums and ignores alpha; equal sums make both this and DarkerThan return
     * false.
     */
    public static boolean BrighterThan(int c, int other) {

        return ((c >> 16) & 0xFF) + ((c >> 8) & 0xFF) + (c & 0xFF)
                > ((other >> 16) & 0xFF) + ((other >> 8) & 0xFF) + (other & 0xFF);
    }


    public static boolean DarkerThan(int c, int other) {

        return ((c >> 16) & 0xFF) + ((c >> 8) & 0xFF) + (c & 0xFF)
                < ((other >> 16) & 0xFF) + ((other >> 8) & 0xFF) + (other & 0xFF);
    }


    /**
     * Near-equal weighting of the three channels whose weights sum just under 1, so white gives
     * 254.83, truncated to 254.
     */
    public static int targetColour(int c) {
        return (int) (Color.red(c) * 0.333 + Color.green(c) * 0.333 + Color.blue(c) * 0.33334);
    }


    /**
     * Channel mean on a 0 to 1 scale; white gives 765/255/3 = 1.0.
     */
    public static double ColorToLuma(int input) {
        return (((Color.red(input) + Color.green(input) + Color.blue(input)) / 255.0) / 3.0);
    }


    /**
     * White maps to exactly 255; other values are truncated toward zero.
     */
    public static int ColorTo8bitLuma(int input) {
        return (int) (ColorToLuma(input) * 255.0);
    }


    /**
     * Math.random() is below 1, so the result runs from 0 to 254.
     */
    public static int random8bit() {
        return (int) (Math.random() * 255);
    }

    public static int randomRGB() {
        return Color.rgb(random8bit(), random8bit(), random8bit());
    }

    /**
     * Alpha is random too, so results range from almost fully transparent to opaque.
     */
    public static int randomARGB() {
        return Color.argb(random8bit(), random8bit(), random8bit(), random8bit());
    }

    /**
     * Four colours repeated three times; the median filter chunks pick entries by chunk number
     * modulo the length.
     */
    static final int[] tColours =
            {Color.RED, Color.BLUE, Color.GREEN, Color.GRAY, Color.RED, Color.BLUE, Color.GREEN, Color.GRAY,
                    Color.RED, Color.BLUE, Color.GREEN, Color.GRAY};

    /**
     * Splits the rows 1 to SIZE_Y-2 into CHUNKS bands, filters each band on the pool, and blocks
     * until every band is done. outPixels is written only inside the one-pixel border, so border
     * values there are left as the caller set them.
     */
    public static void medianFilter_multithreaded(final int THREADS, final int CHUNKS, final int SIZE_X, final int SIZE_Y, final int inPixels[], final int outPixels[], final int id, final percentTaker p) {

        int ROWS_PER_CHUNK = (SIZE_Y / CHUNKS);

        // Bands start ROWS_PER_CHUNK-2 rows apart but span ROWS_PER_CHUNK rows, so neighbours
        // overlap. With SIZE_Y 100 and 4 chunks the bands are rows 1 to 26, 24 to 49, 47 to 72,
        // and 70 to 98. Overlapping rows get identical values, since every band reads only
        // inPixels.
        final int ROW_STRIDE = ROWS_PER_CHUNK - 2;
        ExecutorService executor = Executors.newFixedThreadPool(THREADS);

        TrackableRunnable[] all = new TrackableRunnable[CHUNKS];

        for (int ic = 0; ic < CHUNKS; ic++) {
            final int c = ic;
            all[c] = new TrackableRunnable(new Runnable() {
                @Override
                public void run() {

                    int startY = c * ROW_STRIDE + 1;
                    int endY = (startY + ROWS_PER_CHUNK);

                    // The last band is stretched or trimmed to SIZE_Y-2, the bottom row that still
                    // has a row below it for the 3x3 window.
                    if (c == CHUNKS - 1) endY = SIZE_Y - 2;
                    int stride = SIZE_X;

                    // Reported when a band starts, scaled into the first quarter: band 2 of 4
                    // reports 50/4 = 12. id+1 is shown as the pass number out of 3.
                    int percentageDone = (c * 100) / CHUNKS;
                    percentageDone /= 4;

                    if (p != null)
                        p.onPercent(percentageDone, "Cleaning (" + (id + 1) + "/3)");


                    Rimmer.MedianFilterPixels(1, startY, (SIZE_X - 2), endY, inPixels, outPixels, stride, tColours[c % tColours.length]);

                }


            });

            executor.submit(all[ic]);

        }


        // poll until every chunk reports completion
        while (true) {
            Util.sleep(100);

            boolean stillGoing = false;
            for (TrackableRunnable tr : all) {
                if (!tr.COMPLETED) stillGoing = true;
            }

            if (!stillGoing) break;
        }

        try {
            executor.shutdown();
            executor.awaitTermination(100000, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        }


    }

    /**
     * HSV saturation runs 0 to 1, so with an int argument 0 gives grey and 1 gives full
     * saturation; hue and value are kept.
     */
    public static int ChangeSaturationOfColour(int colour, int newSaturation) {

        float hsv[] = new float[3];
        Color.colorToHSV(colour, hsv);

        hsv[1] = newSaturation;

        return Color.HSVToColor(hsv);

    }

    /**
     * Sets the HSV value component; 0 gives black and 1 gives full brightness at the original hue
     * and saturation.
     */
    public static int ChangeLightnessOfColour(int colour, int newLightness) {

        float hsv[] = new float[3];
        Color.colorToHSV(colour, hsv);
        hsv[2] = newLightness;

        return Color.HSVToColor(hsv);

    }

    /**
     * Integer percentages, truncated: a channel of 128 shows as 50%.
     */
    public static String percentRGB(int colour) {
        int r = (Color.red(colour) * 100) / 255;
        int g = (Color.green(colour) * 100) / 255;
        int b = (Color.blue(colour) * 100) / 255;

        return "red " + r + "%  green " + g + "%  blue " + b + "%";

    }



    /**
     * Weights the channels 0.299, 0.587 and 0.114 to get perceived brightness, then returns black
     * for light colours and white for dark ones. Yellow gives 225.9/255 = 0.886, so 1-t is 0.114
     * and the result is black; pure blue gives 0.114 and the result is white.
     */
    public static int ContrastColor(int color) {

        double y = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);

        double t = y / 255;
        y = 1 - t;
        int d;

        if (y < 0.5)
            d = 0; // bright colors - black font
        else
            d = 255; // dark colors - white font
        return Color.rgb(d, d, d);
    }



    /**
     * Each colour i varies home using random pool entries i, i+1 and i+2, so neighbouring colours
     * share two of their three pool values.
     */
    public static int[] SimilarColours(int home, int quantity, int variance) {

        int homeColours[] = new int[quantity];
        for (int i = 0; i < homeColours.length; i++) {
            homeColours[i] = VaryColourRandomly(home, variance, i);
        }
        return homeColours;
    }

    /**
     * The varied colours from SimilarColours, each turned half way round the hue wheel.
     */
    public static int[] ComplementaryColours(int home, int quantity, int variance) {
        int homeColours[] = SimilarColours(home, quantity, variance);

        for (int i = 0; i < homeColours.length; i++)
            homeColours[i] = ComplementaryColour(homeColours[i]);

        return homeColours;
    }

    /**
     * Each channel starts variance below its value and adds the pool value times twice the
     * variance, so a pool value of 0.5 leaves it unchanged. Red 100 with variance 20 and pool
     * value 0.25 gives 80 + 10 = 90, which Util.limit then clamps.
     */
    static int VaryColourRandomly(int currentColour, int variance, int randomOffset) {

        Util.quickRandom();


        int r = Color.red(currentColour) - variance;
        int g = Color.green(currentColour) - variance;
        int b = Color.blue(currentColour) - variance;

        r += (int) (((Util.randompool[randomOffset + 0]) * variance * 2.0));
        g += (int) (((Util.randompool[randomOffset + 1]) * variance * 2.0));
        b += (int) (((Util.randompool[randomOffset + 2]) * variance * 2.0));

        r = Util.limit(r);
        g = Util.limit(g);
        b = Util.limit(b);

        return Color.rgb(r, g, b);

    }

    /**
     * Adds 180 degrees of hue and wraps, so 200 becomes 20; the result is always opaque, whatever
     * the input alpha.
     */
    static int ComplementaryColour(int home) {
        float[] hsv = new float[]{0, 0, 0};
        Color.colorToHSV(home, hsv);
        hsv[0] += 180;
        if (hsv[0] > 359) hsv[0] -= 360;
        return Color.HSVToColor(255, hsv);
    }

    /**
     * Vector median over each 3x3 window: the output is the neighbourhood pixel whose summed R, G
     * and B distance to all nine is smallest, so every output is an existing input colour. Bounds
     * are inclusive and need a one-pixel margin on every side. source and target must be separate
     * arrays, or filtered pixels would feed into later windows.
     */
    public static void MedianFilterPixels(int SegXstart, int SegYstart, int SegXstop, int SegYstop, int source[], int target[], int stride, int dummyColour) {

        int[] argb = new int[9];
        int[] r = new int[9];
        int[] g = new int[9];
        int[] b = new int[9];

        for (int y = SegYstart; y <= SegYstop; y++) {

            for (int x = SegXstart; x <= SegXstop; x++) {

                int externalIndex = y * stride + x;


                // Find median pel
                short k = 0;
                int rgb;
                // Fills slots 0 to 8 row by row, top-left to bottom-right, keeping the full ARGB
                // value so the winner's alpha is copied even though alpha takes no part in the
                // distance.
                for (short dy = -1; dy <= 1; dy++) {
                    int yIndex = (y + dy) * stride;
                    rgb = source[x - 1 + yIndex];
                    argb[k] = rgb;
                    r[k] = (rgb >> 16) & 0xff;
                    g[k] = (rgb >> 8) & 0xff;
                    b[k] = rgb & 0xff;
                    k++;

                    rgb = source[x + 0 + yIndex];
                    argb[k] = rgb;
                    r[k] = (rgb >> 16) & 0xff;
                    g[k] = (rgb >> 8) & 0xff;
                    b[k] = rgb & 0xff;
                    k++;

                    rgb = source[x + 1 + yIndex];
                    argb[k] = rgb;
                    r[k] = (rgb >> 16) & 0xff;
                    g[k] = (rgb >> 8) & 0xff;
                    b[k] = rgb & 0xff;
                    k++;

                }
                //Find closest value

                int index = 0;
                int min = Integer.MAX_VALUE;
                for (int i = 0; i < 9; i++) {
                    int sum = 0;
                    sum += Math.abs(r[i] - r[0]);
                    sum += Math.abs(g[i] - g[0]);
                    sum += Math.abs(b[i] - b[0]);
                    sum += Math.abs(r[i] - r[1]);
                    sum += Math.abs(g[i] - g[1]);
                    sum += Math.abs(b[i] - b[1]);
                    sum += Math.abs(r[i] - r[2]);
                    sum += Math.abs(g[i] - g[2]);
                    sum += Math.abs(b[i] - b[2]);
                    sum += Math.abs(r[i] - r[3]);
                    sum += Math.abs(g[i] - g[3]);
                    sum += Math.abs(b[i] - b[3]);
                    sum += Math.abs(r[i] - r[4]);
                    sum += Math.abs(g[i] - g[4]);
                    sum += Math.abs(b[i] - b[4]);
                    sum += Math.abs(r[i] - r[5]);
                    sum += Math.abs(g[i] - g[5]);
                    sum += Math.abs(b[i] - b[5]);
                    sum += Math.abs(r[i] - r[6]);
                    sum += Math.abs(g[i] - g[6]);
                    sum += Math.abs(b[i] - b[6]);
                    sum += Math.abs(r[i] - r[7]);
                    sum += Math.abs(g[i] - g[7]);
                    sum += Math.abs(b[i] - b[7]);
                    sum += Math.abs(r[i] - r[8]);
                    sum += Math.abs(g[i] - g[8]);
                    sum += Math.abs(b[i] - b[8]);
                    // A strict comparison keeps the earliest slot on ties, so with equal sums the
                    // top-left pixel wins.
                    if (sum < min) {
                        min = sum;
                        index = i;
                    }
                }
                target[externalIndex] = argb[index];
            }
        }
    }


    /**
     * Rotates about the origin, and createBitmap then fits the result to its bounds, so a
     * 90-degree turn swaps width and height; the true flag turns on bilinear filtering.
     */
    public static Bitmap rotateImage(Bitmap b, int degrees) {

        Matrix matrix = new Matrix();

        matrix.postRotate(degrees);

        Log.d(tag, "before fixrotate dimensions:" + Util.coord(b));

        Bitmap returnMe = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);

        Log.d(tag, "post fixrotate dimensions:" + Util.coord(returnMe));

        return returnMe;


    }


    private static final int MATRIX_SIZE = 3;

    float[] hsv = new float[3];
    float[] hsvLast = new float[3];


}
