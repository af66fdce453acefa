/*
 * SurfaceView that draws the studio's originalBitmap and overlayBitmap through its viewportMatrix,
 * then the gui box, and forwards every touch to PaintStudio.onTouch. The studio is found through
 * getContext(). Three single-thread executors handle full-screen colour changes, tool strokes and
 * move/zoom repaints. Each executor is paired with an AtomicInteger that counts queued and running
 * tasks, so tasks can tell when newer ones are waiting. Tasks end with postInvalidate, either
 * directly or via postMoveZoom, which leads to dispatchDraw and drawBitmaps on the ui thread.
 */
package weldaza.housepainter.paintstudio;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * View that draws the painting and its overlay layer for the paint studio.<br>
 * Redraw work is queued on single-thread executors so the ui is not blocked.
 * */
public class SexyView extends SurfaceView {

    public interface SexyLayoutChangeListener {
        void onLayoutChange(View v, int left, int top, int right, int bottom);
    }

    static String tag ="SexyView";

    static final int	YES_DRAWING_INVOLVED	= 1;
    static final int 	NO_MOVINGONLY = 0;
    /**
     * Shares the value 0 with NO_MOVINGONLY; the constants differ only within each YES/NO pair.
     */
    static final int 	YES_TRANSPARENCY = 0;

    static final int 	NO_TRANSPARENCY = 1;




    /**
     * Stays -1 until the first onMeasure.
     */
    public int SCREEN_WIDTH = -1;
    public int SCREEN_HEIGHT = -1;

    Paint overlayPaint = new Paint();

    int drawX=0;
    int drawY=0;



    public Executor fullScreenColourChangeExecutor = Executors.newFixedThreadPool(1);
    AtomicInteger colourChanges = new AtomicInteger(0);
    public void postFullScreenColourChange() {

        // Nothing is rebuilt before an original bitmap is loaded, and the counter is left
        // untouched.
        if ( parent().originalBitmap == null )
            return;

        // Counted before queueing, so only the last of a burst runs. With three quick calls the
        // counter is 3: the first task sees 3 and skips, the second sees 2 and skips, and the
        // third sees 1 and rebuilds.
        colourChanges.incrementAndGet();

        Runnable change = new Runnable() { public void run() {
            try {

                // skip the redraw while another full screen change is already queued
                if ( colourChanges.get() < 2  ) {

                    // Order matters: mark the whole image dirty, refresh the layer luma stats, mix
                    // the dirty rects, copy the mix into the overlay bitmap, then repaint through
                    // postMoveZoom.
                    parent().displayBuilder.encueEntireImageIntoDirtyRects();

                    parent().displayBuilder.generateLumaStatsForLayers();

                    parent().displayBuilder.drawDirtyRectsIntoMixingPixels(false,-1);

                    parent().displayBuilder.pushMixingPixelsIntoOverlayBitmap();

                    postMoveZoom();
                }

                // Decremented on both the normal and the exception path. A counter left high would
                // make every later colour change skip.
                colourChanges.decrementAndGet();

            } catch ( Exception e ){ e.printStackTrace(); colourChanges.decrementAndGet(); }
        }};

        fullScreenColourChangeExecutor.execute(change);
    }
    public Executor moveZoomExecutor = Executors.newFixedThreadPool(1);
    AtomicInteger moveZooms = new AtomicInteger(0);
    public void postMoveZoom() {
        // Same skip rule as colour changes: in a burst of repaint requests only the last queued
        // task calls postInvalidate.
        moveZooms.incrementAndGet();
        Runnable moveZoom = new Runnable() { public void run() {

            if ( moveZooms.get() <= 1 ) {
                postInvalidate();
            }
            moveZooms.decrementAndGet();
        }};
        moveZoomExecutor.execute( moveZoom );
    }


    public Executor toolExecutor = Executors.newFixedThreadPool(1);

    AtomicInteger tools = new AtomicInteger(0);
    int counter;
    long lastSecondSeen;


    public void postTool( final boolean putTransparencyFirst, final int onlyLayer ) {
        counter++;
        // Runs on the caller's thread and counts 500 ms steps. The first call in a new step marks
        // the whole image dirty: calls at 1000 ms and 1499 ms share step 2, and a call at 1500 ms
        // starts step 3.
        long thisSecond = System.currentTimeMillis() / 500;
        if ( lastSecondSeen != thisSecond ) {
            counter=0;
            parent().displayBuilder.encueEntireImageIntoDirtyRects();
        }
        lastSecondSeen = thisSecond;

        tools.incrementAndGet();
        Runnable draw = new Runnable() { public void run() {

            // Luma stats are refreshed only when no other tool task is queued. Every task still
            // mixes its dirty rects, so no stroke is dropped.
            if ( tools.get() == 1 ) {
                parent().displayBuilder.generateLumaStatsForLayers();
            }

            parent().displayBuilder.drawDirtyRectsIntoMixingPixels(putTransparencyFirst,onlyLayer);

            parent().displayBuilder.pushMixingPixelsIntoOverlayBitmap();

            postInvalidate();

            tools.decrementAndGet();
        }};

        toolExecutor.execute(draw);
    }

    /**
     * AA comes from dispatchDraw and is true while no finger is down. That selects the smoothed
     * path; while touching, the plain two-bitmap path is used.
     */
    void drawBitmaps( Canvas c, boolean AA ) {
        if ( parent() == null || parent().originalBitmap == null )
            return;

        c.drawColor(0xff000000);

        final int w = parent().IMAGE_WIDTH;
        final int h = parent().originalBitmap.getHeight();

        c.setDensity(Bitmap.DENSITY_NONE);

        if ( AA ) {
            c.save();
            overlayPaint.setAntiAlias(true);

            overlayPaint.setDither(true);
            overlayPaint.setFilterBitmap(true);

            // viewportMatrix maps image coordinates to the screen, so both bitmaps are drawn at
            // the image origin.
            c.concat(parent().viewportMatrix);
            overlayPaint.setAlpha(255);
            c.drawBitmap(parent().originalBitmap, 0,0,overlayPaint);
            c.drawBitmap(parent().overlayBitmap,0,0,overlayPaint);

            // faint copies of the overlay around each neighbouring pixel to soften its edges
            overlayPaint.setAlpha(70);
            // The translations accumulate, giving offsets (-1,-1), (1,-1), (-1,1), (1,1), (0,-1),
            // (-1,0), (1,0) and (0,1), which are all eight neighbours. They apply after the
            // viewport matrix, so they are in image pixels.
            c.translate(-1, -1);
            c.drawBitmap( parent().overlayBitmap,0,0,overlayPaint);
            c.translate(2, 0);
            c.drawBitmap( parent().overlayBitmap,0,0,overlayPaint);
            c.translate(-2, 2);
            c.drawBitmap( parent().overlayBitmap,0,0,overlayPaint);
            c.translate(2, 0);
            c.drawBitmap( parent().overlayBitmap,0,0,overlayPaint);
            c.translate(-1, -2);
            c.drawBitmap( parent().overlayBitmap,0,0,overlayPaint);
            c.translate(-1, 1);
            c.drawBitmap(parent().overlayBitmap,0,0,overlayPaint);
            c.translate(2, 0);
            c.drawBitmap( parent().overlayBitmap,0,0,overlayPaint);
            c.translate(-1, 1);
            c.drawBitmap( parent().overlayBitmap,0,0,overlayPaint);

            // Undoes the viewport concat and all translations before the gui box gets its own
            // matrix.
            c.restore();

        } else {
            c.save();
            overlayPaint.setAlpha(255);
            c.concat(parent().viewportMatrix);

            c.drawBitmap( parent().originalBitmap,0,0,overlayPaint);

            c.drawBitmap( parent().overlayBitmap,0,0,overlayPaint);

            c.restore();
        }

        c.save();
        c.concat(parent().viewportMatrix);
        // The box is drawn in image coordinates, so it pans and zooms with the painting.
        parent().gui.drawBox(c);

        c.restore();
        drawX++;
        if ( drawX == 500 ) {
            drawX = 0;
            drawY++;
            if ( drawY == 500 ) {
                drawY = 0;
            }
        }
        // Leaves overlayPaint as a 1 px blue stroke. The next frame sets alpha again before
        // drawing any bitmap.
        overlayPaint.setColor(0xff0000ff);
        overlayPaint.setStyle(Paint.Style.STROKE);
        overlayPaint.setStrokeWidth((float) 1.0);

    }



    @Override
    protected void dispatchDraw( Canvas c ) {

        c.drawColor(0xff000000);
        if ( isInEditMode() ) { // layout editor preview: there is no studio to draw
            super.dispatchDraw(c);
            return;
        }

        try {
            // Any exception while drawing is swallowed, so super.dispatchDraw still runs and the
            // frame finishes on the black fill.
            drawBitmaps(c, !parent().FINGER_DOWN );
        } catch (Exception e ) {
        }

        super.dispatchDraw(c);



    }




    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Records the size that super.onMeasure settled on.
        SCREEN_WIDTH = super.getMeasuredWidth();
        SCREEN_HEIGHT = super.getMeasuredHeight();
    }





    // Constructor
    public SexyView(Context context) {
        super(context);
        construct(context);
    }

    public SexyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        construct(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SexyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        construct(context);
    }

    /**
     * No touch listener in the layout editor, where there is no studio. Otherwise
     * PaintStudio.onTouch's return value decides whether each event is consumed.
     */
    private void construct( Context context ) {

        if ( !isInEditMode() ) {

            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return parent().onTouch(view,motionEvent);
                }
            });

        }
    }

    /**
     * Returns the context cast to PaintStudio. Every other case, edit mode or not, returns null.
     */
    public PaintStudio parent() {

        if ( getContext() instanceof PaintStudio )
            return (PaintStudio)getContext();

        if ( isInEditMode() )
            return null;

        return null;
    }




    SexyLayoutChangeListener listener =null;

    public void setOnSexyLayoutChangeListener(SexyLayoutChangeListener vl) {
        listener = vl;
    }
    /**
     * The listener is told after every layout pass, whether or not changed is true, with the
     * bounds super.onLayout received.
     */
    protected void onLayout (boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if ( listener != null )
            listener.onLayoutChange(this,l,t,r,b);
    }
}
