/*
 * Fixed-capacity LIFO stack of (x,y) short pairs in a preallocated two-dimensional array. push
 * silently drops points once full, and pull returns null when empty. allocateMemory sizes the
 * array from the image area. tryAllocate shrinks the request until the allocation succeeds.
 */
package weldaza.housepainter.paintstudio;

import android.util.Log;

import weldaza.housepainter.Util;

public class PointStack {
		public static String tag = "PointStack";
		private int headPosition;
		private int maxPoints;
		private short [][] allPoints;


		/**
		 * Sets the capacity but allocates no array, so allocateMemory or tryAllocate must run
		 * before push.
		 */
		public PointStack() {
			headPosition	= -1;
			maxPoints 		= 640;

		}
		
		public PointStack(int sizex, int sizey) {
			headPosition	= -1;
			maxPoints 		= sizex * sizey;
			// One extra row because headPosition may reach maxPoints, so the stack holds
			// maxPoints+1 points.
			allPoints		= new short[maxPoints+1][2];

		}

		public void allocateMemory(PaintStudio ps) {
			final long start = System.currentTimeMillis();

			if ( Util.API() >= 11 ) 
				tryAllocate(ps.IMAGE_HEIGHT*ps.IMAGE_WIDTH / 3);
			else
				tryAllocate(40000);

			final long taken = System.currentTimeMillis() - start ;
			
			Log.d(tag,"Allocation successful. size of PointStack:" + maxPoints + "time taken to allocate:"+taken+"ms");
		}

		public void tryAllocate(int size) {
			maxPoints = size;
			boolean allocated = false;
			while ( !allocated ) {
				try {
					// A trial allocation proves the size fits. It is then released and replaced by
					// one about 1/1.1 smaller to leave headroom, so 30000 becomes 27272.
					allPoints		= new short[maxPoints+1][2];
					allPoints = null;
					System.gc();
					Util.sleep(50);
					maxPoints = (int)(maxPoints / 1.1);
					allPoints		= new short[maxPoints+1][2];
					allocated = true;
				} catch ( OutOfMemoryError e ) {
					Log.d(tag, "failure to allocate");
					// On failure the request shrinks by a factor of 1.5 and the loop retries until
					// some size fits.
					maxPoints = (int)(maxPoints / 1.5);
					System.gc();
					Util.sleep(100);
				}
			}
		}

		public void push( short x, short y ) {
			if ( headPosition < maxPoints ) {
				headPosition++;
				allPoints[headPosition][0] = x;
				allPoints[headPosition][1] = y;
			}
		}

		public short [] pull() {
			short [] result;

			if ( headPosition == -1 )
				result = null;
			else {
				// Returns the stored row itself, not a copy, so a later push into this slot
				// overwrites the values the caller holds.
				result = allPoints[headPosition];
				headPosition--;
			}

			return result;
		}

		public boolean isEmpty() {
			return headPosition == -1;
		}

		public boolean isFull() {
			return headPosition == maxPoints;
		}

		public void clear() {
			headPosition = -1;
		}
		
		public int size() {
			return headPosition+1;
		}
		
	}
