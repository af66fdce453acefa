/*
 * Shows the paintings of one room one at a time, with two buttons that step through a list loaded
 * from disk. roomChanged is the entry point: it stores the house and room IDs, rebuilds
 * allPaintings from the room's folders, selects the last entry and calls refreshPainting.
 * refreshPainting switches between the no-rooms view, the no-paintings view and the rendered
 * painting. The buttons and tap handlers share paintID, roomID and houseID, and hand actions such
 * as new painting, rename and preview to the MultiBrowser found from the tapped view.
 */
package weldaza.housepainter.browsesystem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import weldaza.housepainter.R;
import weldaza.housepainter.Util;

public class BackForwardPaintGallery extends LinearLayout 
{

	public ImageView paintingView;
    LinearLayout viewContainer;
    public PaintingToolbar paintingToolbar;
    Button newPaintingButton;
    ImageButton forwardButton;
    ImageButton backButton;
    LinearLayout layout;
	ArrayList<PaintingEntry> allPaintings;
	/**
	 * Index into allPaintings of the painting shown; -1 when none, which is what roomChanged sets
	 * for an empty room.
	 */
	public int paintID = -1;
	/**
	 * -1 means no room is selected; refreshPainting then shows the no-rooms view.
	 */
	public int roomID = -1;
	public int houseID = 0;
	NoPaintingsYetView nopaintingsyet;
	NoRoomsYetView noroomsyet;
	TextView roomTitle;
	
	@SuppressLint("NewApi")
	public BackForwardPaintGallery(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		construct(context);
	}
	
	public BackForwardPaintGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		construct(context);
	}
	
	public BackForwardPaintGallery(Context context)
	{
		super(context);
		construct(context);
	}
	
	private void construct(Context context)
	{
		// Skipped in the layout editor, so no inflation or view lookups run there.
		if (!this.isInEditMode())
		{
			LayoutInflater linflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = (LinearLayout) linflate.inflate(R.layout.backforwardlayout, this);
			
			// Both empty-state views are created hidden inside emptyContainer; refreshPainting
			// decides which of them, if any, becomes visible.
			LinearLayout emptyContainer = (LinearLayout) layout.findViewById(R.id.emptyContainer);
			nopaintingsyet = new NoPaintingsYetView(context);
			emptyContainer.addView(nopaintingsyet);
			nopaintingsyet.setVisibility(View.GONE);
			nopaintingsyet.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			noroomsyet = new NoRoomsYetView(context);
			emptyContainer.addView(noroomsyet);
			noroomsyet.setVisibility(View.GONE);
			noroomsyet.setGallery(this);
			noroomsyet.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			viewContainer = (LinearLayout) layout.findViewById(R.id.paintingViewHolder);
			paintingView = (ImageView) layout.findViewById(R.id.paintingImageView);
            roomTitle = (TextView) findViewById(R.id.roomTitle);

            roomTitle.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    // Renames the painting currently shown, looked up by paintID.
                    MultiBrowser.find(v).renamePainting(allPaintings.get(paintID));
                }
            });


			paintingToolbar = (PaintingToolbar) findViewById(R.id.paintingToolbar1);
			
			newPaintingButton = (Button) findViewById(R.id.newPaintButton);
			newPaintingButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					MultiBrowser.find(v).newPaintingButton();
				}				
			});

            // A long press starts startEgg instead; returning true consumes the press so no click
            // follows it.
            newPaintingButton.setOnLongClickListener(new OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    MultiBrowser.find(v).startEgg();
                    return true;
                }
            });
			
			forwardButton = (ImageButton) findViewById(R.id.nekButton);
			backButton = (ImageButton) findViewById(R.id.prevButton);
			
			forwardButton.setOnClickListener(new OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					// Steps to the lower index, clamped at 0: from 0 it goes to -1 and is reset to
					// 0.
					paintID--;
					if (paintID == -1)
					{
						paintID = 0;
					}
					refreshPainting();
					refreshDirectionButtons();
				}
			});
			
			backButton.setOnClickListener(new OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					// Steps to the higher index, clamped at the last one: with 3 paintings, from 2
					// it goes to 3 and is reset to 2. With no paintings the clamp gives -1.
					paintID++;
					if (paintID >= getCount()-1)
					{
						paintID = getCount()-1;
					}
					refreshPainting();
					refreshDirectionButtons();
				}
			});
			
			OnClickListener l = new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					toggleToolbar();
				}
				
			};
			
			OnLongClickListener ll = new OnLongClickListener()
			{

				@Override
				public boolean onLongClick(View v)
				{
					// With both a room and a painting selected, previews the painting; otherwise
					// it logs the IDs and previews the whole room, but only if RoomMaker reports
					// that the room exists.
					if (roomID != -1 && paintID != -1)
					{
						MultiBrowser.find(v).showPreview(allPaintings.get(paintID));
					}
					else
					{
						Log.d("paintinggallery", "long click with hid/rid:" + houseID + "/" +roomID);
						if (RoomMaker.RoomExists(houseID, roomID))
						{
							MultiBrowser.find(v).showPreview(new RoomEntry(houseID, roomID));
						}
					}
					return true;
				}				
			};
			
			this.setOnClickListener(l);
			this.setOnLongClickListener(ll);
		}
	}

    public void refreshRoomTitle(String nameToPut)
    {

        roomTitle.setText(nameToPut);
    }
	
	public void toggleToolbar()
	{
		// Hides the toolbar if it is showing; in either case the room list is then scrolled to
		// this room.
		if (paintingToolbar.getVisibility() == View.VISIBLE)
		{
			paintingToolbar.setVisibility(View.INVISIBLE);
		}
		else
		{
			// The toolbar opens only when a painting is selected and RoomMaker reports at least
			// one painting in the room; its stats box starts hidden each time.
			if (paintID != -1 && roomID != -1 && RoomMaker.totalPaintings(houseID, roomID) > 0)
			{
				paintingToolbar.setVisibility(View.VISIBLE);
				paintingToolbar.paintingStatsBox.setVisibility(INVISIBLE);
			}
		}
		makeRoomListerScrollToMe();
	}
	
	public void refreshPainting()
	{
		// Hidden on every refresh, so a newly shown painting never keeps the previous one's
		// toolbar.
		paintingToolbar.setVisibility(View.INVISIBLE);
		nopaintingsyet.setVisibility(View.INVISIBLE);
		Log.d("paintinggallery", "refresh painting. rid/pid:" + roomID + " / " + paintID);
		// Three states: no room selected, a room with no paintings, or a painting to show.
		if (getCount() == 0)
		{
			if (roomID == -1)
			{
				Log.d("paintinggallery", "no rooms. should be NO nopaintings thing. noroomsyet to come...");
				newPaintingButton.setVisibility(View.GONE);
				nopaintingsyet.setVisibility(View.GONE);
				noroomsyet.setVisibility(View.VISIBLE);
				roomTitle.setVisibility(INVISIBLE);
			}
			else
			{
				newPaintingButton.setVisibility(View.VISIBLE);
                RoomEntry r = new RoomEntry(houseID, roomID);
                // An empty room still shows its main image behind the no-paintings message.
                paintingView.setImageBitmap(r.MainImage());

				Log.d("paintinggallery", "room id is ok, but no paintings. setting nopaintingsyet to VISIBLE");
				noroomsyet.setVisibility(View.GONE);
				nopaintingsyet.setVisibility(View.VISIBLE);
				roomTitle.setVisibility(INVISIBLE);
			}
		}
		else
		{

			newPaintingButton.setVisibility(View.VISIBLE);
			nopaintingsyet.setVisibility(View.GONE);
			noroomsyet.setVisibility(View.GONE);
            roomTitle.setVisibility(VISIBLE);

            // From here paintID must be a valid index, 0 to getCount()-1; roomChanged and the
            // button clamps keep it in that range.
            refreshRoomTitle(allPaintings.get(paintID).getName());

			try
			{


				// The bitmap is rendered off the UI thread after a 100 ms pause; publishProgress
				// hands it to onProgressUpdate, which runs on the UI thread and may set it on the
				// ImageView.
				class AsyncPictureShower extends AsyncTask<Bitmap, Bitmap, Bitmap>
				{
					@Override
					protected Bitmap doInBackground(Bitmap... params)
					{
						Util.sleep(100);
						// paintID is read again here because it may have changed during the pause;
						// the check keeps the lookup in range.
						if (paintID < allPaintings.size() && paintID != -1)
						{
							publishProgress(allPaintings.get(paintID).rendered());
						}
						return null;
					}

					@Override
					protected void onProgressUpdate(Bitmap... values)
					{
						super.onProgressUpdate(values);
						paintingView.setImageBitmap(values[0]);
						// In portrait the image is fitted and centred; in other orientations the
						// scale type is left unchanged.
						if (Util.Portrait(getContext()))
						{
							paintingView.setScaleType(ImageView.ScaleType.FIT_CENTER);
						}
					}

					@Override
					protected void onPostExecute(Bitmap result) 
					{
						super.onPostExecute(result);
					}
				}
				new AsyncPictureShower().execute();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			nopaintingsyet.invalidate();

			// Binds the toolbar to the painting shown, so its actions act on that painting.
			paintingToolbar.setAreaEntity(allPaintings.get(paintID));
			try 
			{
				// Wrapped because makeRoomListerScrollToMe catches only Error, so an Exception
				// from it would reach this method.
				makeRoomListerScrollToMe();
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			refreshDirectionButtons();
			System.gc();
		}
	}

	@SuppressLint("NewApi")
    public void makeRoomListerScrollToMe()
    {
		// Scrolls only when the room list's selected position differs from the position of roomID.
		if (  
		MultiBrowser.find(this).srl.ridToPosition(roomID) !=
		MultiBrowser.find(this).srl.getSelectedItemPosition()
		)
		{
				try
				{
					// smoothScrollToPositionFromTop exists only from API 11; on older versions the
					// list is not scrolled.
					if (Util.API() >= 11)
					{
						MultiBrowser.find(this).srl.smoothScrollToPositionFromTop(
								MultiBrowser.find(this).srl.ridToPosition(roomID), 0);
					}
				}
				catch (Error e)
				{
					// scrolling errors are ignored
				}						
		}
	}
	
	public void loadPaintingsFromDisk()
	{

		// Created on first use and always cleared, so an unset room or a missing folder leaves the
		// list empty rather than holding the previous room's paintings.
		if (allPaintings == null)
		{
			allPaintings = new ArrayList<PaintingEntry>();
		}
		allPaintings.clear();
		if (roomID != -1)
		{
		
			// First make sure the parent folder exists
			String houseFolder = Path.House(houseID);
			
			File houseDirectory = new File(houseFolder);
			// House, room and edits folders must each exist as a directory; otherwise the reason
			// is logged and the list stays empty.
			if (houseDirectory.exists() && houseDirectory.isDirectory())
			{
				
				String roomPath = Path.Room(houseID, roomID);
				File roomDirectory = new File(roomPath);
				if (roomDirectory.exists() && roomDirectory.isDirectory())
				{
					// all good, load in the paintings and create them
					File editsDirectory = new File(Path.Room(houseID,roomID)+"/edits/");
					if (editsDirectory.exists() && editsDirectory.isDirectory())
					{
		
						int totalPaintings = RoomMaker.totalPaintings(houseID, roomID);
						

						File paintsDirectory = new File(Path.AllPaintings(houseID,roomID));
						String[] paintfolders = paintsDirectory.list();
						// The folder listing only gates loading; its names are not used, and
						// paintings are found by probing indices instead.
						if (paintfolders != null && paintfolders.length > 0)
						{

							Log.d("PaintingListingAdapter", "roomMaker says there are " + totalPaintings + " paintings in total");
							PaintingEntry[] foundPaintings = new PaintingEntry[totalPaintings];
							int foundPaintingIndexOnDisk = 0;
							// Probes indices 0 to 199 and stops once totalPaintings are found, so
							// gaps in numbering are skipped: with paintings at 0, 2 and 5 and a
							// total of 3, the list holds 0, 2 and 5 in that order.
							for (int k = 0; k < 200 && foundPaintingIndexOnDisk < totalPaintings; k++)
							{
								PaintingEntry pe = new PaintingEntry(houseID, roomID, k);
								if (pe.existsOnDisk())
								{
									foundPaintings[foundPaintingIndexOnDisk] = pe;
									Log.d("loadroomsfromdisk", "Found painting:" + foundPaintingIndexOnDisk);
									foundPaintingIndexOnDisk++;
								}
							}
							
							for (int k = 0; k < foundPaintings.length; k++)
							{
								allPaintings.add(foundPaintings[k]);
							}
							Log.d("backforwardgallery", "safely finished loading paintings into the allPaintings array. its size is:" + allPaintings.size());
						}
					}
					else
					{
						Log.d("paintinglistingadaptor","no paintings directory for room " + roomID + " found");
					}
				}
				else
				{
					Log.d("paintinglistingadaptor","room directory " + roomID + " doesnt exist");
				}
			}
			else
			{
				Log.d("paintinglistingadaptor","house" + houseID + " does not exist" );
			}
		}
	}
	
	public void roomChanged(int hid, int rid)
	{
		// The IDs must be set before loading, because loadPaintingsFromDisk reads them to find the
		// folders.
		this.roomID = rid;
		this.houseID = hid;
		loadPaintingsFromDisk();
		// Selects the last loaded painting; for an empty room this gives -1.
		paintID = getCount()-1;
		refreshPainting();
		refreshDirectionButtons();
	}
	
	void refreshDirectionButtons()
	{
		// With 3 paintings and paintID 0, back is enabled and forward disabled; with 1 painting
		// both are disabled.
		if (paintID >= getCount()-1)
		{
			backButton.setEnabled(false);
		}
		else
		{
			backButton.setEnabled(true);
		}
		
		if (paintID <= 0)
		{
			forwardButton.setEnabled(false);
		}
		else
		{
			forwardButton.setEnabled(true);
		}
	}
	
	public int getCount()
	{
		// Returns 0 before the first load, while the list is still null.
		return allPaintings == null ? 0 : allPaintings.size();
	}
}
