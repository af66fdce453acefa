/*
 * A vertical list of rooms that keeps one selected position, highlights the tapped row and reports
 * the selected room id to the painting gallery of the enclosing MultiBrowser. A tap or a long tap
 * sets selectedPosition, clears the highlight on every attached row, highlights the tapped row and
 * then calls notifyPaintingGallery; a long tap also hands the room to the browser. When a scroll
 * comes to rest, the list smooth-scrolls to a middle row. A flag shared by the scroll callbacks
 * ignores the idle event caused by that scroll for 200 ms.
 */
package weldaza.housepainter.browsesystem;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

public class StripeRoomLister extends ListView {
	/**
	 * Adapter position of the selected row, or -1 for none; the click listeners set it and
	 * notifyPaintingGallery resets it when it is past the end.
	 */
	public int selectedPosition = -1;
	
	public StripeRoomLister(Context context) {
		super(context);
		construct(context);
	}
	public StripeRoomLister(Context context, AttributeSet attrs) {
		super(context,attrs);
		construct(context);
	}
	public StripeRoomLister(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		construct(context);
	}
	public int selectedRid() {
		return positionToRid(selectedPosition);		
	}
	
	/**
	 * Positions run in reverse of rids, counted against the browser's rla adapter: with 5 rooms,
	 * rid 0 maps to position 4 and rid 4 to position 0.
	 */
	public int ridToPosition(int rid) {
		return MultiBrowser.find(StripeRoomLister.this).rla.getCount()-rid-1;
	}
	public int positionToRid(int position) {
		// Gives -1 for no selection or an empty adapter, so callers can pass -1 straight through.
		if (position == -1 || getAdapter().getCount() == 0) return -1;
		RoomEntry r = (RoomEntry) getAdapter().getItem(position);
		if (r == null) return -1;
		return r.rid();
	}
	public void notifyPaintingGallery() {
		// If the adapter has shrunk so the selection is past the last row (for example selection 3
		// with 3 items), the selection is dropped and the gallery is told rid -1.
		if (selectedPosition > getAdapter().getCount()-1) {
			selectedPosition = -1;
		}
		MultiBrowser.find(StripeRoomLister.this).paintingGallery.roomChanged(MultiBrowser.find(StripeRoomLister.this).houseId, positionToRid(selectedPosition));
	}
	
	
	/**
	 * Returning false without calling super means the list never runs its own key handling, such
	 * as moving the selection with the D-pad.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		//key events are not handled here
		return false;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	public void unselectAllRoomViews() {
		Log.d("srl","unselect all rooms and select selected called on "+super.getChildCount()+" children");
		// Only attached child views are visited, and each one must be a RoomEntryView for the cast
		// to succeed.
		for (int i=0; i<super.getChildCount(); i++) {
			((RoomEntryView) getChildAt(i)).select(false);
		}
	}
	public void construct(Context context) {
		setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				RoomEntryView r = (RoomEntryView) view;
				Log.d("srl onitemLONGclick"," view 's areaEntity.rid():" + r.areaEntity.rid());
				selectedPosition = position;
				// Clearing every row before highlighting the tapped one leaves exactly one visible
				// row highlighted.
				unselectAllRoomViews();
				r.select(true);
				
				
				
				StripeRoomLister.this.notifyPaintingGallery();
				
				MultiBrowser.find(view).longClickRoom(r.areaEntity);
				
				// Returning true consumes the long press, so the normal click listener does not
				// also fire.
				return true;
			}
			
		});
		setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				RoomEntryView r = (RoomEntryView) view;
				Log.d("srl onitemclick"," view 's areaEntity.rid():" + r.areaEntity.rid());
				selectedPosition = position;
				unselectAllRoomViews();
				r.select(true);
				notifyPaintingGallery();
			}
			
		});
	    setOnScrollListener(new AbsListView.OnScrollListener() {
	    	//ignores the idle state caused by our own smooth scroll for a moment
	    	private boolean handleScrollChange = true;

            public void onScroll(AbsListView view, int firstVisibleItem,
                              int visibleItemCount, int totalItemCount) {
              
            }
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            	if (!handleScrollChange || scrollState != SCROLL_STATE_IDLE) {
            		return;
            	}
                try {
              	  
                	int last = view.getLastVisiblePosition();
                	int first = view.getFirstVisiblePosition();
                	int center;
                	// With more than two rows visible, the middle one is chosen: first 3 and last
                	// 7 give center 5.
                	if (last-first>1) {
	                	center = Math.round((last+first)/2);
                	} else {
                		/*
                		 * try and show most of the pic.
                		 * if the one at the top is showing more than half, show it, or show the next one.
                		 */
                      	View bottomview = view.getChildAt(view.getChildCount()-1);
                      	// With one or two rows visible, the bottom row wins when its top is less
                      	// than half its own height; for example, top 100 and height 300 picks
                      	// last.
                      	if (bottomview.getTop()<bottomview.getHeight()/2) {
                      		center = last;
                      	} else {
                      		center = first;
                      	}
                	}
                	
                	view.smoothScrollToPosition(center);
                	// Clearing the flag makes the idle state that ends this smooth scroll be
                	// ignored, so it does not trigger another snap; the posted runnable sets the
                	// flag back after 200 ms.
                	handleScrollChange = false;
                	view.postDelayed(new Runnable() {
                		public void run() {
                			handleScrollChange = true;
                		}
                	}, 200L);

                } catch (Exception e) {
                }
          }
		
		
    });

	}
}
