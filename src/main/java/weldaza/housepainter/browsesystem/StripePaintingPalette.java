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

/**
 * Vertical strip of paintings inside an OtherRoomsPicker; key input is swallowed and scrolling
 * snaps to the centred item.
 */
public class StripePaintingPalette extends ListView
{
	public StripePaintingPalette(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		construct(context);
	}

	public StripePaintingPalette(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		construct(context);
	}

	public StripePaintingPalette(Context context)
	{
		super(context);
		construct(context);
	}

	OtherRoomsPicker masterPicker;

	public void setOtherRoomsPicker(OtherRoomsPicker o)
	{
		masterPicker = o;
	}

	/**
	 * -1 means nothing is selected; positionToRid maps it, and an empty adapter, to rid -1.
	 */
	int selectedPosition = -1;

	public int selectedRid()
	{
		return positionToRid(selectedPosition);
	}

	public int positionToRid(int position)
	{
		if (position == -1 || getAdapter().getCount() == 0)
			return -1;
		else
		{
			RoomEntry r = (RoomEntry) getAdapter().getItem(position);
			if (r != null)
				return r.rid();
			else
				return -1;
		}
	}

	/**
	 * Returning true marks every key event consumed, so keys never move the list; only touch
	 * scrolling does.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		//disable everything except list rolling
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		//disable everything except list rolling
		return true;
	}

	StripePaintingPalette myself;

	public void construct(Context context)
	{
		myself = this;
		this.setPadding(0, 0, 0, 0);
		this.setClipToPadding(false);

		// Long presses are consumed and do nothing, so they are not also taken as a tap.
		this.setOnItemLongClickListener(new OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				return true;
			}
		});

		// A tap hides this strip, shows the picker's painting palette filled with the tapped
		// painting and reveals the up button. setOtherRoomsPicker must be called before the first
		// tap.
		this.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				final PaintingEntry p = (PaintingEntry) parent.getItemAtPosition(position);
				Log.d("stripepaintingpalette", "painting selected was called:" + p.getName()
						+ " and has pid:" + p.pid() + " and was at position:" + position);
				masterPicker.paintingPalette.populate(p);
				masterPicker.paintingPalette.setVisibility(View.VISIBLE);
				myself.setVisibility(View.GONE);
				masterPicker.upButton.setVisibility(View.VISIBLE);
			}

		});

		this.setOnScrollListener(new OnScrollListener()
		{
			/** true if we are allowed to handle scroll events, false otherwise */
			private boolean handleScrollChange = true;

			/**
			 * invoked when the state of scrolling of the list views has changed. 
			 * once scrolling stops, the list is snapped to the item nearest its centre
			 * */
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				if (handleScrollChange)
				{
					if (scrollState == OnScrollListener.SCROLL_STATE_IDLE)
					{
						// Any error while snapping, such as having no visible child, is ignored
						// and the list stays where it stopped.
						try
						{
							// With more than two items visible the centre is the integer midpoint,
							// e.g. first 3 and last 7 give 5; otherwise the bottom child decides.
							int lastPos = view.getLastVisiblePosition();
							int firstPos = view.getFirstVisiblePosition();
							int centerPosition;

							// we can do halving of the visible range, or a half on whats visible
							// depends how many views are visible.

							if ((lastPos - firstPos) > 1)
							{
								//several items visible. halve the whole visible range
								centerPosition = Math.round((firstPos + lastPos) / 2);
							}
							else
							{
								//almost nothing visible. work from the one on the bottom.
								View bottomview = view.getChildAt(view.getChildCount() - 1);
								// The bottom item is taken as centred when its top lies less than
								// half its own height below the list's top.
								if (bottomview.getTop() < (bottomview.getHeight() / 2))
									centerPosition = lastPos;
								else
									centerPosition = firstPos;
							}

							//have a guess at the most relavant view
							view.smoothScrollToPosition(centerPosition);

							// Scroll-state changes are ignored for 200 ms, so the smooth scroll
							// just started is not snapped again within that window.
							handleScrollChange = false;
							view.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									handleScrollChange = true;
								}
							}, 200);
						}
						catch (Exception e)
						{
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount)
			{
			}
		});
	}
}
