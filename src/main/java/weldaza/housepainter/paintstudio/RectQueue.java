/*
 * Ring buffer of 500 reusable Rects filled by the synchronized add methods. copyInto hands them to
 * a list and resets the buffer.
 */
package weldaza.housepainter.paintstudio;

import android.graphics.Rect;

import java.util.ArrayList;

public class RectQueue {

	static String tag = "RectQueue";

	int head = 0;
	Rect [] database = new Rect[500];

	public synchronized void add(int l, int t, int r, int b) {
		if ( database[head] == null )
			database[head] = new Rect();
		database[head].set(l,t,r,b);

		head++;
		// After 500 adds, head wraps to 0 and the next adds overwrite the oldest slots.
		if ( head == database.length )
			head = 0;
	}

	public synchronized void add( Rect r) { // Cannot use reference. otherwise changing r afterwards changes the one in database
		if ( database[head] == null )
			database[head] = new Rect();

		database[head].set(r);

		head++;

		if ( head == database.length )
			head = 0;
	}

	
	
	/**
	 * Moves only slots below head, so after a wrap, slots head..499 are not copied. The Rect
	 * objects themselves are handed over and their slots nulled, so later adds allocate new ones.
	 */
	public void copyInto( ArrayList<Rect> dest ) {
		for ( int i = 0; i < head; i++ ) {
			dest.add(database[i]);
			database[i] = null;
		}
		head = 0;
	}

}
