/*
 * A room list used inside a colour picker. Tapping a room loads that room's paintings into the
 * linked painting list, hides this list, and shows the painting list and the picker's up button.
 * Both paintingLister and the picker, set through setOtherRoomsPicker, must be assigned before the
 * first tap. It snaps to a middle row after scrolling in the same way as the browse list, and it
 * consumes every key event and long press without acting on them.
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

import weldaza.housepainter.paintstudio.gui.colourpicker.OtherRoomsPicker;

public class StripeRoomPalette extends ListView {
	/**
	 * Painting list that receives the tapped room; the owner must assign it before any tap.
	 */
	public StripePaintingPalette paintingLister;
	/**
	 * Set to this view in construct so the anonymous listeners can hide the list.
	 */
	public StripeRoomPalette myself;
	/**
	 * In this class only the field initializer sets it, so selectedRid gives -1 unless code in the
	 * package assigns it.
	 */
	int selectedPosition = -1;
	public StripeRoomPalette(Context context, AttributeSet attrs) {
		super(context,attrs);
		construct(context);
	}
	public StripeRoomPalette(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		construct(context);
	}
	public StripeRoomPalette(Context context) {
		super(context);
		construct(context);
	}

	public int selectedRid() {
		return positionToRid(selectedPosition);		
	}
	public int positionToRid(int position) {
		if (position == -1 || getAdapter().getCount() == 0) return -1;
		RoomEntry r = (RoomEntry) getAdapter().getItem(position);
		if (r == null) return -1;
		return r.rid();
	}
	
	/**
	 * Returning true reports every key event as consumed while doing nothing with it, so the list
	 * ignores keys.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
        return true;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}
	public void construct(Context context) {
		myself=this;
		setPadding(0, 0, 0, 0);
        setClipToPadding(false);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Consuming the long press stops it from also firing a normal click.
				return true;
			}
			
		});
		setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				RoomEntry r = (RoomEntry) parent.getItemAtPosition(position);
				Log.d("striperoompalette","room selected was called:"+r.getName() + " and has rid:"+r.rid()+ " and was at position:"+position);
				//r stores the rid and name
				PaintingPaletteAdapter paintingAdapter = (PaintingPaletteAdapter) paintingLister.getAdapter();
				// The adapter is reloaded for the tapped room and notified before the views swap
				// visibility, so the painting list shows the new data when it appears.
				paintingAdapter.loadPaintingsFromDisk(r);
				
				paintingAdapter.notifyDataSetChanged();
				// Hides this list and shows the paintings and the picker's up button; masterPicker
				// stays null until setOtherRoomsPicker is called.
				myself.setVisibility(View.GONE);
				
				paintingLister.setVisibility(View.VISIBLE);
				masterPicker.upButton.setVisibility(View.VISIBLE);
				
				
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
	            	// Snaps as in the browse list: first 2 and last 6 give center 4, and with two
	            	// or fewer rows the bottom row wins when its top is less than half its height.
	            	if (last-first>1) {
	                	center = Math.round((last+first)/2);
	            	} else {
	            		/*
	            		 * try and show most of the pic.
	            		 * if the one at the top is showing more than half, show it, or show the next one.
	            		 */
	                  	View bottomview = view.getChildAt(view.getChildCount()-1);
	                  	if (bottomview.getTop()<bottomview.getHeight()/2) {
	                  		center = last;
	                  	} else {
	                  		center = first;
	                  	}
	            	}
	            	
	            	view.smoothScrollToPosition(center);
	            	// Ignores the idle event produced by this smooth scroll until the runnable
	            	// sets the flag back 200 ms later.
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
	
	OtherRoomsPicker masterPicker;
	
	/**
	 * Must be called before the first tap, because the click listener reads masterPicker.upButton.
	 */
	public void setOtherRoomsPicker(OtherRoomsPicker masterPicker) {
		this.masterPicker = masterPicker;
		
	}

}
