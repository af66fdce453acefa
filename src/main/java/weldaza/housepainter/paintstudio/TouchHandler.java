/*
 * Turns raw touch events on the painting view into painting and view-navigation calls on
 * PaintStudio. A single finger's screen position is mapped to image coordinates through the
 * inverse of the viewport matrix and reported as a start, moves and a release. When a second
 * finger lands, the fingers' centroid and average span are recorded, and each later move pans by
 * the centroid's shift and zooms by a smoothed span ratio. After a finger lifts out of a
 * multi-touch gesture, remaining moves keep panning and the final lift is not reported. The
 * ignoreMoves counter, shared by softZoom and softMove, drops the first pan and zoom steps after
 * fingers are added or removed.
 */
package weldaza.housepainter.paintstudio;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import weldaza.housepainter.Util;

public class TouchHandler {

    public static String tag  ="TouchHandler";
    /**
     * Span of the previous multi-touch event; each move divides the new span by it to get a zoom
     * ratio.
     */
    float lastSpanSeen = 1;
    /**
     * Centroid of the previous event in screen pixels, or null before one is recorded, in which
     * case panDelta yields no movement.
     */
    float[] lastFocalSeen = null;
    public static final int X = 0;
    public static final int Y = 1;
    /**
     * Number of upcoming pan or zoom steps to drop; softZoom and softMove each consume one, so a
     * two-finger move uses up two.
     */
    int ignoreMoves = 0;
    PaintStudio parent;

    public TouchHandler(PaintStudio parent) {
        this.parent = parent;
        this.sgd = new ScaleGestureDetector(parent, new ScaleListener());
    }

    public boolean onTouch(View v, MotionEvent event) {
        PaintStudio parent = Util.getPaintStudio(v);
        switch (event.getActionMasked()) {
            case (MotionEvent.ACTION_DOWN):
                // The first finger reports its start point in image coordinates, and the skip
                // counter is reset for the new gesture.
                parent.initialFingerAt(s2gx(event.getX()), s2gy(event.getY()));
                ignoreMoves = 0;
                break;
            case (MotionEvent.ACTION_MOVE):
                int pc = event.getPointerCount();
                // A second finger, or a gesture where a finger has already lifted, turns moves
                // into view navigation instead of painting.
                if (pc > 1 || WAIT_FOR_PRIMARY_UP) {
                    // handle a multi-touch move
                    if (pc > 1) {
                        // Zoom needs at least two fingers; the span baseline is replaced every
                        // move so ratios are per step, e.g. spans 200 then 220 give 1.1.
                        float span = this.span(event);
                        float thisRatio = span / lastSpanSeen;
                        softZoom(thisRatio);
                        lastSpanSeen = span;
                    }
                    // With one finger left after a lift, the centroid is that finger, so the view
                    // keeps following it.
                    float[] focalpoint = focalPoint(event);
                    float[] delta = panDelta(focalpoint, lastFocalSeen);
                    softMove(delta);
                    lastFocalSeen = focalpoint;
                    break;
                }

                if (WAIT_FOR_PRIMARY_UP) {
                    // ignore all moves after the zoom ends, until the final finger is lifted up
                } else {
                    // handle a single touch move
                    float x = event.getX();
                    float y = event.getY();
                    float[] focalpoint = focalPoint(event);
                    float[] delta = panDelta(focalpoint, lastFocalSeen);
                    // Single-finger moves are reported as painting positions; the centroid is
                    // still tracked so a later switch to panning starts from it.
                    parent.concurrentFingerAt(s2gx(x), s2gy(y));
                    lastFocalSeen = focalpoint;
                }

                break;
            case (MotionEvent.ACTION_UP):
                if (WAIT_FOR_PRIMARY_UP) {                                                            /* don't run click handlers after a zoom*/
                } else {
                    // Only a plain single-finger gesture reports its release point.
                    parent.abortFinger(s2gx(event.getX()), s2gy(event.getY()));
                }

                // Clearing the flag here and on cancel returns the next gesture to painting mode.
                WAIT_FOR_PRIMARY_UP = false;
                ignoreMoves = 0;                                                        /* for safety */
                break;
            case (MotionEvent.ACTION_CANCEL):

                WAIT_FOR_PRIMARY_UP = false;
                ignoreMoves = 0;
                // abort
                break;

            case (MotionEvent.ACTION_POINTER_DOWN):
                // A second finger ends painting: the finger-down state is cleared and
                // sv.postMoveZoom is called.
                parent.FINGER_DOWN = false;
                parent.sv.postMoveZoom();
                int count = event.getPointerCount();
                // Baselines come from the new finger set so the first move's ratio and shift
                // compare like with like; the steps of the first two-finger move are still
                // dropped.
                lastFocalSeen = focalPoint(event);
                lastSpanSeen = span(event);

                /* Ignore two moves */

                ignoreMoves = ignoreMoves + 2;
                break;

            case (MotionEvent.ACTION_POINTER_UP):                                                   // one of the fingers being pressed, got up
                count = event.getPointerCount();
                // getPointerCount still includes the lifting finger, so lifting one of two adds
                // two skips, which absorb the centroid jump from two fingers to one.
                ignoreMoves = ignoreMoves + count;
                WAIT_FOR_PRIMARY_UP = true;
                // wait for only the primary finger now
                break;
        }
        return true;
    }

    /**
     * Averages this step's ratio with the previous one, then halves the change, e.g. previous 1.0
     * and current 1.2 give 1.1 and zoom(1.05). The previous ratio is updated even when the step is
     * skipped.
     */
    private void softZoom(float thisRatio) {
        // average with the previous ratio to smooth the zoom
        float softRatio = (lastSpanRatio + thisRatio) / 2;
        float diff = softRatio - 1;
        if (ignoreMoves == 0) parent.zoom(1 + diff / 2);
        if (ignoreMoves > 0) ignoreMoves--;
        lastSpanRatio = thisRatio;
    }

    /**
     * Applies a pan unless a skip is pending, in which case it consumes one skip instead.
     */
    private void softMove(float[] delta) {
        if (ignoreMoves == 0) parent.move(delta[X], delta[Y]);
        if (ignoreMoves > 0) ignoreMoves--;
    }

    float[] panDelta(float[] newfocus, float[] oldfocus) {
        if (newfocus == null || oldfocus == null) return new float[]{0, 0};
        return new float[]{newfocus[0] - oldfocus[0], newfocus[1] - oldfocus[1]};
    }

    /**
     * Mean of all pointer positions, e.g. fingers at (0,0) and (100,50) give (50,25).
     */
    float[] focalPoint(MotionEvent event) {
        int count = event.getPointerCount();
        if (count == 1) return new float[]{event.getX(), event.getY()};
        float sumx = 0;
        float sumy = 0;
        for (int i = 0; i < count; i++) {
            sumx += event.getX(i);
            sumy += event.getY(i);
        }
        sumx = sumx / count;
        sumy = sumy / count;
        return new float[]{sumx, sumy};
    }

    /**
     * Every ordered pair, including each finger with itself, is summed and divided by the finger
     * count, so two fingers 100 apart give (0+100+100+0)/2 = 100.
     */
    float span(MotionEvent event) {
        float span = 0;

        float d;
        for (int i = 0; i < event.getPointerCount(); i++) {
            for (int j = 0; j < event.getPointerCount(); j++) {
                d = distance(event.getX(j), event.getY(j), event.getX(i), event.getY(i));
                span += d;
            }
        }
        return span / (1f * event.getPointerCount());
    }

    float distance(float x1, float y1, float x2, float y2) {
        float ret;
        ret = distance(new float[]{x1, y1}, new float[]{x2, y2});
        return ret;
    }

    float distance(float[] p1, float[] p2) {
        float ret;
        ret = (float) Math.sqrt(sq(p1[X] - p2[X]) + sq(p1[Y] - p2[Y]));
        return ret;
    }


    float sq(float arg) {
        return arg * arg;
    }

    /**
     * Single-axis helpers pass zero for the other coordinate and read back one component of the
     * mapped point.
     */
    public float s2gx(float x) {
        return s2g(x, 0)[X];
    }

    public float g2sx(float x) {
        return g2s(x, 0)[X];
    }

    public float s2gy(float y) {
        return s2g(0, y)[Y];
    }

    public float g2sy(float y) {
        return g2s(0, y)[Y];
    }

    /**
     * Inverts the viewport matrix on every call, then maps the point. It returns the shared point
     * buffer, so callers must read the result before the next conversion overwrites it.
     */
    public float[] s2g(float x, float y) {
        synchronized (inverse) {
            parent.viewportMatrix.invert(inverse);
            point[0] = x;
            point[1] = y;
            inverse.mapPoints(point);
            return point;
        }
    }

    /**
     * Scratch objects shared by every conversion; s2g locks on inverse while using them.
     */
    final Matrix inverse = new Matrix();
    final float[] point = new float[2];

    public float[] g2s(float x, float y) {
        point[0] = x;
        point[1] = y;
        parent.viewportMatrix.mapPoints(point);
        return point;
    }

    ScaleGestureDetector sgd;

    /**
     * Set when a finger lifts out of a multi-touch gesture; while true, moves pan and the final
     * lift is not reported.
     */
    boolean WAIT_FOR_PRIMARY_UP = false;

    float lastSpanRatio = 1;

    class ScaleListener extends android.view.ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            return super.onScale(detector);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {

            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
        }
    }
}
