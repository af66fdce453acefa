/*
 * Imports one picture from the camera, the gallery or a web download into room rid of house hid,
 * where rid is Path.totalRooms(hid), writing the scaled original, a thumbnail and a
 * median-filtered cleaned PNG into that room's folder. onCreate starts an AsyncImport task, which
 * is kept in a static field so it survives the activity being recreated. The task picks a decode
 * divider from the image header and the free memory, then decodes, scales to importResolution,
 * rotates by EXIF, shows a small preview, writes the files and runs three median passes. The user
 * may open a naming dialog while this runs. Two static flags, one cleared while the dialog is open
 * and one set when the import ends, gate tryToFinish, which names the room and returns the room
 * and house ids as the result.
 */
package weldaza.housepainter.importsystem;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

import weldaza.housepainter.R;
import weldaza.housepainter.Rimmer;
import weldaza.housepainter.Util;
import weldaza.housepainter.browsesystem.Path;
import weldaza.housepainter.browsesystem.RoomEntry;
import weldaza.housepainter.browsesystem.RoomMaker;

public class RoomImporterTNG extends Activity {

    /**
     * hid is the house written to; rid stays -1 until doInBackground sets it, and both go into
     * every path and into the result intent.
     */
    int hid = 0, rid = -1;
    TextView tv;
    String finalName = null;
    static String tag = "RoomImporterTNG";
    /**
     * Values of the importtype intent extra; NOTHING, which is also the default when the extra is
     * absent, makes onCreate cancel at once.
     */
    public static final int NOTHING = 0, CAMERA = 1, GALLERY = 2, WEB = 3;
    /**
     * Pixel count added on top of the free-memory estimate in pixelMemoryAvailable; it starts at
     * 0.
     */
    long errorAllocation = 0;
    /**
     * Pixel allowance added for the background preview when
     * findPowerOf2ThatScalesBitmapToFitInMemory sizes the decode.
     */
    static int bgSize = 13000;

    /**
     * Static so they survive the activity being recreated. tryToFinish needs both to be true.
     * Each import starts with FINISHED_IMPORTING false and FINISHED_DIALOG true; an open naming
     * dialog holds FINISHED_DIALOG false until it closes. The end of the import sets the default
     * name when none was given.
     */
    static boolean FINISHED_IMPORTING = false;
    static boolean FINISHED_DIALOG = false;
    /**
     * tryToFinish sets this back to null, so the next launch starts a new import.
     */
    static AsyncImport as;
    /**
     * Small preview made by getBackground; the worker thread writes it before publishing "setbg",
     * and onProgressUpdate then reads it on the UI thread.
     */
    static Bitmap backGround;
    static RoomEntry finalRoomEntry;

    /**
     * Opens the URI read-only through the content resolver; returns null, after printing the
     * trace, when the provider reports FileNotFoundException.
     */
    private FileDescriptor uriToFileDescriptor(Uri chosenUri) {
        FileDescriptor fileDescriptor = null;
        try {
            AssetFileDescriptor assetFileDescriptor =
                    getContentResolver().openAssetFileDescriptor(chosenUri, "r");
            fileDescriptor = assetFileDescriptor.getFileDescriptor();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return fileDescriptor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        this.requestWindowFeature(128);

        // Zero resource ids turn off the transition animation for this activity.
        overridePendingTransition(0, 0);
        setContentView(R.layout.importroomtng);

        tv = (TextView) findViewById(R.id.importextview);
        Log.d(tag, "oncreate. getintent:" + getIntent() + "Current time is: " + System.currentTimeMillis());

        // Only prints the current call stack to the log; nothing is thrown.
        new RuntimeException("showing stack..").printStackTrace();

        // The task starts on a fresh launch, or when no task survived (a new process). After
        // recreation a surviving static task keeps running and is rebound to this activity below.
        if (savedInstanceState == null || as == null) {
            int importType = getIntent().getIntExtra("importtype", NOTHING);
            if (importType == NOTHING) {
                Log.d("room importer", "cant determine if camera or gallery import");
                setResult(RESULT_CANCELED);
                finish();
                return;
            }

            FINISHED_IMPORTING = false;
            FINISHED_DIALOG = true;
            as = new AsyncImport(this);
            as.execute();
        }

        // The button opens the naming dialog and can be pressed before or after the import ends,
        // since tryToFinish waits for both.
        findViewById(R.id.importrbuttontng).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptForName();
            }
        });
        // Progress and result callbacks find views through parent, so after recreation they update
        // the new activity's layout rather than the destroyed one.
        as.parent = this;

        Log.d(tag, "oncreate. as is" + RoomImporterTNG.as + ", savedinstancebundle is:" + savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Background half of the import: doInBackground does all decoding, filtering and writing, and
     * progress returns to the UI thread either as one value ("setbg", show the preview) or as two
     * (percent, label).
     */
    public class AsyncImport extends AsyncTask<Integer, String, Void> {
        Bitmap b;
        boolean completed = false;
        /**
         * Atomic because both the ticker thread and the worker thread add to it.
         */
        AtomicInteger percentDone = new AtomicInteger(0);
        String lastProgressNameSeen;

        public AsyncImport(Activity p) {
            parent = p;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // A single value is only ever sent as "setbg", meaning backGround is ready to display.
            if (values.length == 1) {
                Log.d(tag, "interpreting setbg..");

                ImageView iv = (ImageView) parent.findViewById(R.id.importiv);
                iv.setImageBitmap(backGround);
            }else{
                ((ProgressBar) parent.findViewById(R.id.irprogress)).setProgress(Integer.parseInt(values[0]));
                // The ticker sends a null label, so the previous label is kept and only the bar
                // moves.
                if (values[1] == null) {
                    values[1] = lastProgressNameSeen;
                }
                lastProgressNameSeen = values[1];
                ((TextView) parent.findViewById(R.id.importextview)).setText(values[1]);
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // no picture could be read: the import ends as cancelled
            if (b == null) {
                setResult(RESULT_CANCELED);
                finish();
            }
            // On success b still references the recycled cleaned bitmap, so it is not null here
            // and only this call runs; it acts only when both flags are set.
            tryToFinish();
        }

        Activity parent;

        @Override
        protected Void doInBackground(Integer... integers) {

            // The room index for this import; every path below and the result use it.
            rid = Path.totalRooms(hid);
            // Each step reports its own increment, and the running total goes to onProgressUpdate
            // with the label. Example: after the 1 for the raw image and three ticker ticks, the
            // bar shows 4.
            percentTaker p = new percentTaker() {
                @Override
                public void onPercent(int increment, String task) {
                    percentDone.addAndGet(increment);

                    publishProgress(percentDone.get() + "", task);
                    Log.d(tag, "p(" + increment + ") " + task);
                }
            };

            try {


                p.onPercent(1, "Importing Raw Image");

                // keeps the progress bar moving while the raw image is pulled
                Thread ticky = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean oktoRun = true;
                        // Adds 1 per second for at most 40 seconds and stops early once the total
                        // passes 50 or the thread is interrupted; the check comes after the add,
                        // so the tick that crosses 50 still counts.
                        for (int i = 0; i < 40; i++) {
                            if (oktoRun) {
                                p.onPercent(1, null);
                                if (percentDone.get() > 50) {
                                    oktoRun = false;
                                }
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    oktoRun = false;
                                }

                            }
                        }
                    }
                });
                ticky.start();

                // Decodes at a power-of-2 divider chosen to fit in memory; null means no picture
                // could be read.
                b = pullMainImage(p);

                if (b == null) {
                    return null;
                }

                int[] imRes = importResolution();
                p.onPercent(5, "Soft-scaling to " + imRes[0] * imRes[1] + " Megapixels " + Util.coord(imRes));
                // Scales to about imRes[0] x imRes[1] pixels while keeping the aspect ratio, which
                // also enlarges smaller pictures.
                b = createScaledBitmapKeepAspectRatio(b, imRes[0], imRes[1], false);
                System.gc();
                // Rotation is applied after scaling; the EXIF tag is read from the source file,
                // not from b.
                b = fixRotation(b, p);

                Log.d(tag, "creating background and setting BG:");
                // The preview is made from the rotated image, so it matches what is saved.
                backGround = getBackground(b);
                publishProgress("setbg");

                // original.jpg and thumb.jpg hold this scaled, rotated image, not the raw decode.
                writeOriginalAndThumbnail(b, p);
                p.onPercent(10, "Ensuring Mutable Bitmap.");
                b = Rimmer.convertToMutable(b);

                int width = b.getWidth();
                int height = b.getHeight();
                p.onPercent(2, "Allocating memory for clean");
                // One int of 4 bytes per pixel; 850x630 gives 535,500 entries.
                int[] inPixels = new int[width * height];
                b.getPixels(inPixels, 0,
                        width, 0, 0,
                        width, height);
                // The bitmap is released once its pixels are in the array, so the two int arrays
                // are the only large allocations during filtering.
                b.recycle();

                b = null;
                int[] outPixels = Util.CopyArray(inPixels);

                // Each filter pass uses one thread per processor and splits the image into twice
                // as many chunks.
                int THREADS = Runtime.getRuntime().availableProcessors();
                int CHUNKS = THREADS * 2;
                long micro = System.currentTimeMillis(), started;

                started = System.currentTimeMillis();
                // Each pass reads the last pass's pixels and writes into the other array.
                int[] spare;
                Rimmer.medianFilter_multithreaded(THREADS, CHUNKS, width, height, inPixels, outPixels, 0, p);
                spare = inPixels;
                inPixels = outPixels;
                outPixels = spare;
                Rimmer.medianFilter_multithreaded(THREADS, CHUNKS, width, height, inPixels, outPixels, 1, p);
                spare = inPixels;
                inPixels = outPixels;
                outPixels = spare;
                // No swap follows the third pass, so outPixels, its target, holds the result used
                // below.
                Rimmer.medianFilter_multithreaded(THREADS, CHUNKS, width, height, inPixels, outPixels, 2, p);
                float taken = ((float) (System.currentTimeMillis() - started)) / 1000;
                Log.d(tag, "3x sequental taken THREADS/CHUNKS/MILLIS: \t" + THREADS + " \t" + CHUNKS + " \t" + taken);

                // A fresh ARGB_8888 bitmap receives the filtered pixels.
                b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                b.setPixels(outPixels, 0, width, 0, 0, width, height);

                micro = System.currentTimeMillis();

                // cleaned.png sits beside original.jpg and thumb.jpg; the folder exists because
                // writeOriginalAndThumbnail created it.
                final FileOutputStream prethreaddisk = new FileOutputStream(Path.Room(hid, rid) + "/original/cleaned.png");

                b.compress(Bitmap.CompressFormat.PNG, 100, prethreaddisk);
                prethreaddisk.close();
                float takendisk = ((float) (System.currentTimeMillis() - micro)) / 1000;
                Log.d(tag, "time taken to write PNG to disk:" + takendisk);

                // Adds 100 to the running total for the closing label.
                p.onPercent(100, Util.FinalTaskName());


                b.recycle();
                System.gc();

                // The default name leaves FINISHED_DIALOG alone, so an open naming dialog still
                // holds the import until it closes.
                if (finalName == null) {
                    finalName = "unnamed";
                }
                // Stops the ticker if it is still adding ticks.
                ticky.interrupt();

            } catch (Exception e) {

                Log.d(tag, "exception.:" + e);
                throw new RuntimeException(e);
            }
            // Set only after every file is written and finalName is non-null, so tryToFinish has a
            // name to give the room.
            FINISHED_IMPORTING = true;
            tryToFinish();
            return null;
        }
    }

    /**
     * Creates the edits and original folders, then writes the image as a full-quality JPEG and as
     * a 250-pixel-high thumbnail at quality 90. Only the thumbnail is recycled, because the caller
     * still uses original.
     */
    public void writeOriginalAndThumbnail(Bitmap original, percentTaker p) throws Exception {
        new File(Path.Room(hid, rid) + "/edits").mkdirs();
        new File(Path.Room(hid, rid) + "/original").mkdirs();

        p.onPercent(3, "Writing original image");

        final FileOutputStream outjpg = new FileOutputStream(Path.Room(hid, rid) + "/original/original.jpg");
        original.compress(Bitmap.CompressFormat.JPEG, 100, outjpg);
        safeFlush(outjpg);
        outjpg.close();

        p.onPercent(3, "Scaling thumbnail");
        int dimensions[] = ThumbnailDimensions(original);
        Bitmap b = createScaledBitmapKeepAspectRatio(original, dimensions[0], dimensions[1], false);

        p.onPercent(2, "Writing thumbnail.");
        final FileOutputStream outthumb = new FileOutputStream(Path.Room(hid, rid) + "/original/thumb.jpg");
        b.compress(Bitmap.CompressFormat.JPEG, 90, outthumb);
        safeFlush(outthumb);
        outthumb.close();
        b.recycle();
    }

    /**
     * Flush errors are only printed, so the caller still goes on to close the stream.
     */
    public static void safeFlush(FileOutputStream o) {
        try {
            o.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stretches to exactly 200x100, or 100x200 in portrait, ignoring the aspect ratio.
     */
    public Bitmap getBackground(Bitmap orig) {
        try {
            Log.d(tag, "trying to scale the orig down to 200x100 size");
            int w = 200, h = 100;
            if (Util.Portrait(this)) {
                w = 100;
                h = 200;
            }
            return createScaledBitmapKeepAspectRatio(orig, w, h, true);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Scales both sides by one factor so the area comes out near x*y; shrinkBy is the square root
     * of the area ratio. For 1700x1260 to 850x630, 2,142,000 / 535,500 = 4, so shrinkBy is 2 and
     * the result is 850x630. A factor below 1 enlarges. With ignoreAspectRatio set, the result is
     * exactly x by y.
     */
    public Bitmap createScaledBitmapKeepAspectRatio(Bitmap b, int x, int y, boolean ignoreAspectRatio) {
        float totalWantedPixels = x * y;
        float totalOriginalPixels = b.getWidth() * b.getHeight();
        double shrinkBy = Math.sqrt(totalOriginalPixels / totalWantedPixels);

        Log.d(tag, "createscaledbitmapkeepaspectRatio: scaling image by " + shrinkBy);
        Bitmap bitmap;
        try {
            if (!ignoreAspectRatio) {
                bitmap = Bitmap.createScaledBitmap(b, (int) (b.getWidth() / shrinkBy), (int) (b.getHeight() / shrinkBy), true);
            } else {
                bitmap = Bitmap.createScaledBitmap(b, x, y, true);
            }
        } catch (OutOfMemoryError e) {
            // Out of memory falls back to an exact x/10 by y/10 bitmap, whatever the aspect ratio;
            // for 850x630 that is 85x63.
            bitmap = Bitmap.createScaledBitmap(b, x / 10, y / 10, true);
        }
        return bitmap;
    }

    /**
     * Dividing bytes by 4 gives pixels, since ARGB_8888 holds 4 bytes per pixel.
     */
    long pixelMemoryAvailable() {
        return errorAllocation + Util.MemoryAvailableBytes(this) / 4;
    }

    /**
     * Chooses the divider against the destination size from importResolution and decodes with it.
     * On API 12 and up, where setHasAlpha exists, the result is marked as having alpha. Any
     * decoding exception is printed and rethrown unchecked after a one-second pause.
     */
    @TargetApi(12)
    Bitmap pullMainImage(percentTaker p) throws Exception {
        int imRes[] = importResolution();
        Log.d(tag, "Generic import. Memory available(in pixels):" + (pixelMemoryAvailable()) + ", selected res:" + Util.coord(imRes) + "(" + imRes[0] * imRes[1] + ")");

        int hardDivider = findPowerOf2ThatScalesBitmapToFitInMemory(p, imRes[0] * imRes[1]);
        Log.d(tag, "Found divider that fits orig and downscaled bitmaps in memory:" + hardDivider);

        try{
            Bitmap b = PullBitmapScaled(hardDivider);
            if(b != null && Util.API()>=12){
                b.setHasAlpha(true);
            }
            return b;
        }catch(Exception e){
            e.printStackTrace();
            Util.sleep(1000);
            throw new RuntimeException(e);
        }
    }

    /**
     * Starts at divider 1 and reads only the header each time, returning the first divider whose
     * predicted pixel count is strictly below the limit. The divider doubles, or quadruples when
     * the integer ratio exceeds 4, so it stays a power of 2. Example: 4000x3000 against a
     * 3,000,000 limit gives 12,000,000 and ratio 4, so 2; 3,000,000 is not below the limit, so 4;
     * 750,000 fits and 4 is returned.
     */
    int findPowerOf2ThatScalesBitmapToFitInSize(long wantedSizePixels) throws Exception {
        int p = 1;
        while (p < 200000) {
            Log.d(tag, "Attempting divider " + p);
            System.gc();
            int size[] = raw_get_empty(p);
            long pixelsPulled = size[0] * size[1];
            Log.d(tag, "with divider " + p + ", pixels pulled is:" + pixelsPulled + ". Limits :" + wantedSizePixels);
            if (pixelsPulled < wantedSizePixels) {
                Log.d(tag, "divider " + p + "is good enough. importing..");
                return p;
            } else {
                int ratio = (int) (pixelsPulled / wantedSizePixels);
                Log.d(tag, "divider " + p + " not enough. ratio:" + ratio);
                p *= 2;
                if (ratio > 4) {
                    p *= 2;
                }
            }
        }
        throw new RuntimeException("Cant find a power of 2 that divides memory. should never happen");
    }

    /**
     * The limit is the smaller of 4096*4096 = 16,777,216 pixels and the free pixel memory plus 1.6
     * times the destination and background sizes. For 850x630 that is (535,500 + 13,000) * 1.6 =
     * 877,600, added to pixelMemoryAvailable().
     */
    int findPowerOf2ThatScalesBitmapToFitInMemory(percentTaker pt, long destinationSize) throws Exception {

        long alreadyAllocated = destinationSize + bgSize; //also background
        // The compound assignment casts back to long, dropping any fraction.
        alreadyAllocated *= 1.6;

        long hardLimit = 4096 * 4096;
        long memoryLimit = alreadyAllocated + pixelMemoryAvailable();

        long limitToImport = Math.min(hardLimit, memoryLimit);
        Log.d(tag, "Attempting to find power of 2 that fits in memory Limits:" + (limitToImport) + " (effective), " + memoryLimit + " (mem), " + hardLimit + " (hard)");
        return findPowerOf2ThatScalesBitmapToFitInSize(limitToImport);
    }

    /**
     * Picks the target size: 850x630 by default, or 1066x800 with the allowhires preference. Later
     * checks override earlier ones, so a heap size of 24 or less gives 700x600, and 16 or less
     * gives 400x400, even with allowhires. The ultra-high-detail flag overrides everything with
     * 1280x960.
     */
    int[] importResolution() {

        int imW = 850, imH = 630;
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("allowhires", false)) {
            imW = 1066;
            imH = 800;
        }

        if (Util.getHeapSize() <= 24) {
            imW = 700;
            imH = 600;
        }
        if (Util.getHeapSize() <= 16) {
            imW = 400;
            imH = 400;
        }

        if (Util.ultra_high_detail) {
            Log.d("roommaker", "Ultra high detail images allowed! Sheeeeit");
            imW = 1280;
            imH = 960;
        }
        return new int[]{imW, imH};
    }

    /**
     * Reads importtype again on every call; the default 0 matches NOTHING.
     */
    int importType() {
        return getIntent().getIntExtra("importtype", 0);
    }

    /**
     * inSampleSize is the divider, so each side shrinks by that factor; inScaled false stops
     * density scaling.
     */
    private Bitmap PullBitmapScaled(int scale) throws Exception {

        BitmapFactory.Options bo = new BitmapFactory.Options();

        bo.inDither = false;
        bo.inScaled = false;
        bo.inJustDecodeBounds = false;


        bo.inSampleSize = scale;

        return raw_get(bo);
    }

    /**
     * Reads the EXIF orientation from whichever source the image came from. -666 marks an unknown
     * orientation and leaves b unchanged, as do any values other than the three rotations.
     */
    private Bitmap fixRotation(Bitmap b, percentTaker p) throws IOException {

        p.onPercent(5, "Determining rotation");

        int orientation = -666;

        if (importType() == CAMERA) {
            Log.d(tag, "Camera image. Path used for exif interface:" + getCameraFile().getAbsolutePath());
            orientation = new ExifInterface(getCameraFile().getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, -666);
        }
        if (importType() == WEB) {
            Log.d(tag, "web image. Path used for exif interface:" + Path.TempFile("downloadedfile.jpg").getAbsolutePath());
            orientation = new ExifInterface(Path.TempFile("downloadedfile.jpg").getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, -666);
        }
        if (importType() == GALLERY) {
            Log.d(tag, "gallery image. getting orientation from media store");
            try {
                // Gallery images need their file path; if the lookup finds no row, the exception
                // is caught and the orientation stays unknown.
                String path = getImagePathFromUri(getIntent().getData());
                orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, -666);
            } catch (CursorIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        Log.d(tag, "Rotation determined:" + orientation);

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                b = Rimmer.rotateImage(b, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                b = Rimmer.rotateImage(b, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                b = Rimmer.rotateImage(b, 270);
                break;
        }

        return b;
    }

    /**
     * Reads the ORIENTATION column of the first row for the intent's URI; returns 0 when the query
     * gives no cursor.
     */
    public int getRotationFromMediaStore() {
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION};

        Cursor imageCursor = getContentResolver().query(getIntent().getData(), columns, null, null, null);

        if (imageCursor == null) {
            return 0;
        } else {

            imageCursor.moveToFirst();

            int orientationColumnIndex = imageCursor.getColumnIndex(columns[1]);

            int orientation = imageCursor.getInt(orientationColumnIndex);

            return orientation;
        }
    }

    /**
     * Runs two queries. The first column of the URI's first row is cut after its last colon to get
     * an id, so "image:42" gives "42", and text without a colon stays whole. The media store's
     * external images are then searched for that _ID, and its DATA column is returned. An empty
     * result makes getString throw CursorIndexOutOfBoundsException.
     */
    public String getImagePathFromUri(Uri uri) throws CursorIndexOutOfBoundsException {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        String document_id = cursor.getString(0);
        document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
        cursor.close();

        cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        cursor.close();

        return path;
    }

    /**
     * Decodes at the options' divider from the source that matches the import type. Gallery
     * imports first try the content stream and fall back to the path from getImagePathFromUri when
     * it cannot be opened. A null decode then tries a file descriptor and finally MediaStore's
     * unscaled loader, throwing if all of these fail. Camera and web imports decode their temp
     * files directly and may return null.
     */
    private Bitmap raw_get(BitmapFactory.Options bo) throws Exception {


        long started = System.currentTimeMillis();
        Bitmap b = null;


        if (importType() == GALLERY) {

            InputStream is;
            try {

                is = getContentResolver().openInputStream(getIntent().getData());
            } catch (FileNotFoundException e) {
                Log.d(tag, "raw_get: filenotfound. trying alt method with filepath from uri:" + getImagePathFromUri(getIntent().getData()));
                is = new FileInputStream(new File(getImagePathFromUri(getIntent().getData())));
            }

            b = BitmapFactory.decodeStream(is, null, bo);

            // The fallbacks only apply to a full decode; a bounds-only decode always returns null.
            if (!bo.inJustDecodeBounds) {
                if (b == null) {
                    Log.d(tag, "Shit. file returned null. wuh oh. trying again via second method. (original house painter method using file descriptor)");
                    b = BitmapFactory.decodeFileDescriptor(uriToFileDescriptor(getIntent().getData()), null, bo);
                    Log.d(tag, "Still returned nothing. loading in very bad way (no scaling available).");
                    if (b == null) {
                        b = MediaStore.Images.Media.getBitmap(getContentResolver(), getIntent().getData());
                    }
                    if (b == null) {
                        throw new Exception("Cant haul in imported picture");
                    }

                }
            }

            is.close();
        }
        if (importType() == CAMERA) {
            b = BitmapFactory.decodeFile(getCameraFile().getPath(), bo);
        }

        if (importType() == WEB) {
            b = BitmapFactory.decodeFile(getWebFile().getPath(), bo);
        }

        if (b != null) {
            Log.d(tag, "PullBitmap Pulled res:" + b.getWidth() + "x" + b.getHeight() + "Using scaler of" + bo.inSampleSize);
        } else {
            Log.d(tag, "No bitmap Pulled res:" + bo.outWidth + "x" + bo.outHeight + "Using scaler of" + bo.inSampleSize);
        }

        long taken = System.currentTimeMillis() - started;
        Log.d(tag, "Time taken to fetch bitmap with scaller (" + bo.inSampleSize + ") was:" + taken + "ms");


        return b;

    }

    /**
     * Reads only the header, with inSampleSize forced to 1. Each branch divides the size by the
     * scaler to predict the decoded size, so 4000 / 3 gives 1333.
     */
    int[] raw_get_empty(int scaler) throws Exception {

        BitmapFactory.Options bo = new BitmapFactory.Options();
        bo.inJustDecodeBounds = true;
        bo.inSampleSize = 1;


        if (importType() == WEB) {
            Log.d(tag, "get raw empty. web file.");
            BitmapFactory.decodeFile(getWebFile().getPath(), bo);
            return new int[]{bo.outWidth / scaler, bo.outHeight / scaler};
        } else if (importType() == GALLERY) {
            Log.d(tag, "gallery import. intent.getdata.getpath:" + getIntent().getData().getPath());

            InputStream is;
            try {
                is = getContentResolver().openInputStream(getIntent().getData());
            } catch (FileNotFoundException e) {
                Log.d(tag, "raw_get_empty: filenotfound. trying alt method with filepath from uri:" + getImagePathFromUri(getIntent().getData()));
                is = new FileInputStream(new File(getImagePathFromUri(getIntent().getData())));
            }


            // Only outWidth and outHeight are filled; no bitmap is kept.
            BitmapFactory.decodeStream(is, null, bo);

            bo.outHeight = bo.outHeight / scaler;
            bo.outWidth = bo.outWidth / scaler;

            Log.d(tag, "raw get. given divider" + bo.inSampleSize + ", resulting size is:" + Util.coord(bo.outWidth, bo.outHeight));

            is.close();
            return new int[]{bo.outWidth, bo.outHeight};
        } else if (importType() == CAMERA) {
            BitmapFactory.decodeFile(getCameraFile().getPath(), bo);
            Log.d(tag, "outpixels got from decodefile:" + Util.coord(bo.outWidth, bo.outHeight));
            return new int[]{bo.outWidth / scaler, bo.outHeight / scaler};
        } else {
            throw new RuntimeException("no import type");
        }


    }

    /**
     * Height is fixed at 250 and width follows the aspect ratio: 850x630 gives 250/630*850 = 337,
     * so 337x250.
     */
    int[] ThumbnailDimensions(Bitmap original) {
        Log.d(tag, "acquiring dimensions for thumbnail...");
        int w, h;
        h = 250;
        w = (int) (((double) 250 / (double) original.getHeight()) * original.getWidth());
        return new int[]{w, h};
    }

    /**
     * Camera imports are read from the temp file importroom.jpg; Path is given the application
     * context before it resolves the file.
     */
    private File getCameraFile() {
        Path.setContext(getApplicationContext());
        return Path.TempFile("importroom.jpg");
    }

    /**
     * Web imports are read from the temp file downloadedfile.jpg, the same file fixRotation reads
     * EXIF from.
     */
    private File getWebFile() {
        Path.setContext(getApplicationContext());
        File returnMe = Path.TempFile("downloadedfile.jpg");
        Log.d(tag, "web tempfile found as:" + returnMe.getAbsolutePath());
        return returnMe;
    }

    /**
     * Clearing FINISHED_DIALOG holds the finish until the dialog closes. The field starts with the
     * unnamed-room text, and OK or the keyboard action stores whatever text it holds. Any
     * dismissal, named or not, sets FINISHED_DIALOG back and calls tryToFinish. Closing without
     * naming keeps finalName, which the import sets to "unnamed" if it is still null.
     */
    private void promptForName() {
        Log.d(tag, "button clicked to rename room");
        FINISHED_DIALOG = false;

        final EditText editText = new EditText(this);

        editText.setSingleLine();
        editText.setLines(1);
        editText.append(getResources().getString(R.string.unnamedroom));

        class RoomNamer implements DialogInterface.OnClickListener {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                setRoomName(editText.getText().toString());

                dialog.dismiss();
                tryToFinish();
            }
        }


        final AlertDialog dlgAlert = new AlertDialog.Builder(this)
                .setTitle(R.string.provideanameforthisroom)
                .setPositiveButton(R.string.ok, new RoomNamer())
                .setView(editText)
                .create();

        class RoomNamerFromEditText implements TextView.OnEditorActionListener {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                setRoomName(editText.getText().toString());
                // Dismissing fires the Dismisser, which calls tryToFinish, so no call is needed
                // here.
                dlgAlert.dismiss();


                return true;
            }
        }

        editText.setOnEditorActionListener(new RoomNamerFromEditText());

        // Registered only as the dismiss listener below; onDismiss runs after every close,
        // including OK and the editor action.
        class Dismisser implements DialogInterface.OnDismissListener, DialogInterface.OnClickListener {
            @Override
            public void onDismiss(DialogInterface dialog) {
                FINISHED_DIALOG = true;
                Log.d("alert a", "ondismiss");
                tryToFinish();
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                FINISHED_DIALOG = true;
                Log.d("alert a", "cancel button");
                tryToFinish();

            }
        }

        dlgAlert.setOnDismissListener(new Dismisser());
        dlgAlert.show();
    }

    /**
     * Acts only when both flags are true: it names room rid, clears the static task so a later
     * launch starts a new import, and returns RESULT_OK with roomcreated and houseused. It may run
     * more than once per import, since the OK button reaches it through setRoomName, its own call
     * and the dismiss listener.
     */
    void tryToFinish() {
        if (FINISHED_DIALOG && FINISHED_IMPORTING) {
            Log.d(tag, "trytofinish. dialogfinished:" + FINISHED_DIALOG + ", importfinished:" + FINISHED_IMPORTING + ". the room should be set to name:" + finalName);

            RoomMaker.setRoomName(hid, rid, finalName);

            as = null;

            Intent resultIntent = new Intent();
            resultIntent.putExtra("roomcreated", rid);
            resultIntent.putExtra("houseused", hid);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    void setRoomName(String newname) {
        // Concatenation yields a String even when newname is null, in which case it becomes
        // "null".
        finalName = "" + newname;
        FINISHED_DIALOG = true;
        tryToFinish();
    }

    /**
     * Runs the given Runnable; work_complete becomes true only after run returns normally and
     * stays false if it throws.
     */
    class WorkThread extends Thread {
        boolean work_complete = false;

        public WorkThread(Runnable runnable) {
            super(runnable);
        }

        @Override
        public void run() {
            work_complete = false;
            super.run();
            work_complete = true;
        }
    }
}
