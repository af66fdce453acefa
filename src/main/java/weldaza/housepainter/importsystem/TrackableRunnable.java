/*
 * Wraps a Runnable and sets STARTED before and COMPLETED after delegating to it, so callers can
 * poll its state; COMPLETED stays false if the wrapped run throws.
 */
package weldaza.housepainter.importsystem;

public class TrackableRunnable
        implements Runnable {

    public Runnable r;
    public boolean STARTED = false;
    public boolean COMPLETED = false;

    public TrackableRunnable(Runnable r) {
        this.r = r;
    }

    public void run() {
        this.STARTED = true;
        this.r.run();
        this.COMPLETED = true;
    }
}
