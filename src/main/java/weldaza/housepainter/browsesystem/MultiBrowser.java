/*
 * Runs the app's main screen: a room strip backed by a room adapter, plus a gallery of the
 * paintings in the selected room, with every import, edit, share and export route started from
 * here. New rooms come from the camera, the gallery picker or a URL download, and all three pass
 * through RoomImporterTNG under GENERIC_IMPORT_REQUEST. From there the code either reloads the
 * room list or goes straight into PaintStudio. Before the studio starts, launchPaintStudio records
 * which room and paintings were involved, and onActivityResult uses those fields to reselect the
 * right painting afterwards. Heavy activities are launched only after clearMemory empties the
 * lists, so every return path reloads them from disk.
 */
package weldaza.housepainter.browsesystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import weldaza.housepainter.About;
import weldaza.housepainter.R;
import weldaza.housepainter.SettingsActivity;
import weldaza.housepainter.SpaceView;
import weldaza.housepainter.Util;
import weldaza.housepainter.colourchart.ChartTooBigException;
import weldaza.housepainter.colourchart.ColourChartManager;
import weldaza.housepainter.help.Help;
import weldaza.housepainter.importsystem.RoomImporterTNG;
import weldaza.housepainter.paintstudio.PaintStudio;

public class MultiBrowser extends Activity implements View.OnClickListener{
	/**
	 * Log tag built from the class name, used by the URL import and importer-result paths.
	 */
	static String tag = MultiBrowser.class.getSimpleName();

	
	
	// The Big Three Widgets
	PaintingToolbar browserToolbar;

	
	
	
	//Main Buttons
	Button cameraButton, galleryButton, deleteButton, helpButton;
	
	//paintgallery
	public BackForwardPaintGallery paintingGallery;
	
	// ROOM LISTING AND DRAGGING STUFF
	public StripeRoomLister srl;
	
	
	Spinner spinner, hg;
	
	
	/**
	 * Shared between this activity and the room strip; reloaded from disk after renames, deletions
	 * and returns from other activities.
	 */
	public RoomListingAdapter rla;


	/**
	 * House whose rooms are listed; passed to the adapter, to the URL importer and to new-painting
	 * and copy launches.
	 */
	public int houseId = 0;
	/**
	 * Both start at -1 (unset) and are filled in by launchPaintStudio; on a cancelled studio
	 * result, RETURN_TO_PAINTING names the painting to show again.
	 */
	int RETURN_TO_ROOM = -1, RETURN_TO_PAINTING = -1;
	/**
	 * Load and save painting ids of the last studio launch; on RESULT_OK the gallery jumps to
	 * PAINTING_TO_PID, so a newly created painting is the one displayed.
	 */
	int PAINTING_FROM_PID = -1, PAINTING_TO_PID = -1; // help for painting returns from the studio
	
	
	
	//For control over activities
	final int CAMERA_PIC_REQUEST = 1701;
	/**
	 * Request codes must stay distinct, because onActivityResult routes each result only by
	 * comparing requestCode against these values.
	 */
	final int IMPORT_FROM_GALLERY_REQUEST = 74565;
	final int GENERIC_IMPORT_REQUEST = 1337; // for creating /importing a room.
	final int LAUNCH_PAINTSTUDIO = 1000;
	final int MAIN_ACTIVITY_LAUNCH_SETTINGS = 666;
	
	
	/**
	 * While false, loadRoomsAsync runs loadRoomsSync on the calling thread.
	 */
	boolean ASYNC_ALLOWED = false;

	
	/**
	 * Returns the hosting browser when the view's context is this activity, and null in the layout
	 * editor or under any other context, so callers must handle null.
	 */
	static MultiBrowser find(View v){
		if (v.isInEditMode() ) return null;
		if ( v.getContext() instanceof MultiBrowser){
			return (MultiBrowser) v.getContext();
		}else{
		return null;
		}
		
	}
	
	
	/**
	 * Decides fullscreen, the short title and the small text style in onCreate.
	 */
	public boolean smallScreen() {
		return Util.SmallScreen(this);
	}

    boolean bigEnoughForAdvert(){
	    return Util.bigEnoughForAdvert(this);
	}
	
	/**
	 * Inflates the main menu whenever the panel is created; returning true makes the panel show.
	 * onCreateOptionsMenu below only defers to the superclass, so the items come from here.
	 */
	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.mainmenu, menu);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	
	/**
	 * Activity reference used as the Context for the download task's toast and importer intent.
	 */
	final Activity me = this;

	/**
	 * Set by a long press on the gallery button; startEgg consumes it once and clears it.
	 */
	boolean egg_unlocked = false;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Path gets a context before anything here asks it for a file location (temp import file,
		// rendered files).
		Path.setContext(this.getApplicationContext());
		
		// The static flag means the chart is loaded at most once per process from here; returning
		// from settings forces a reload instead.
		if (!ColourChartManager.loaded)
			ColourChartManager.load(this, false);
		
		if (smallScreen())
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// requestWindowFeature must come before setContentView, so this check has to run before
		// the layout is set.
		if (Util.API() <= 10)
			requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (Util.Portrait(this) && Util.SmallScreen(this)) {
			setTitle(R.string.app_name_short); // cant fit on the titlebar
		} else {
			setTitle(R.string.app_name);
		}
		
		// A zero transition disables the enter animation; onStart does the same.
		overridePendingTransition(0, 0);
		setContentView(R.layout.multibrowserlayout);
		
		
		cameraButton = (Button) findViewById(R.id.snapPhotoButton);
		cameraButton.setOnClickListener(this);
		
		galleryButton = (Button) findViewById(R.id.importPhotoButton);
		galleryButton.setOnClickListener(this);
		// Returning true consumes the long press, so the normal click (and its import) does not
		// also fire.
		galleryButton.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				egg_unlocked = true;
				Toast.makeText(getApplicationContext(), "Blub!", Toast.LENGTH_SHORT).show();
				return true;
			}
		
		});
		
		// Non-pro builds show a purchase button that opens the store page; pro builds hide it
		// entirely.
		if (!Util.ProVersion()){
			findViewById(R.id.buymebutton).setVisibility(View.VISIBLE);
			final MultiBrowser browser = this;
			findViewById(R.id.buymebutton).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Util.LaunchProMarketPage(browser);
				}
			});
		}else{
			findViewById(R.id.buymebutton).setVisibility(View.GONE);
		}
		
		
		if (smallScreen()) { // fucking font sizes man
			galleryButton.setTextAppearance(getApplicationContext(), R.style.smallText);
			cameraButton.setTextAppearance(getApplicationContext(), R.style.smallText);
			((Button) findViewById(R.id.buymebutton)).setTextAppearance(getApplicationContext(), R.style.smallText);
		}
		
		// With the buy button gone, both import buttons get weight 2 so they share the row.
		if (Util.ProVersion()) { // change weighting of buttons if pro version
			galleryButton.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
			cameraButton.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
		}

		Util.startAdvert((AdView) findViewById(R.id.adView));

		// create our room adapter from the current house directory.
		rla = new RoomListingAdapter(houseId);
		paintingGallery = (BackForwardPaintGallery) findViewById(R.id.backForwardPaintGallery1);
		srl = (StripeRoomLister) findViewById(R.id.stripeRoomLister1);
		srl.setAdapter(rla);
		loadRoomsAsync(0, true);
		Util.latestVersionRanAtomicCheckShowMessage(this, null);
	}		

	/**
	 * Order matters: rooms are loaded, the selection is optionally reset to position 0, the
	 * adapter is told to redraw, and only then is the gallery notified, so it reads the new
	 * selection.
	 */
	private void loadRoomsSync(boolean selectFirst){
		rla.loadRoomsFromDisk();
		if (selectFirst) srl.selectedPosition = 0;
		rla.notifyDataSetChanged();
		srl.notifyPaintingGallery();
	}
	
	/**
	 * The sleep argument is not read; with ASYNC_ALLOWED false the call becomes a synchronous
	 * reload.
	 */
	private void loadRoomsAsync(int sleep, boolean selectFirst) {
		if (!ASYNC_ALLOWED){
			loadRoomsSync(selectFirst);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		overridePendingTransition(0, 0);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.d("multibrowser", "onstop called");
	}


	/**
	 * Writes the new name to disk through RoomMaker, then updates the in-memory entry and the
	 * gallery title. The cast means ae must really be a PaintingEntry or a ClassCastException is
	 * thrown.
	 */
	void setPaintingName(String name, AreaEntity ae) {
		RoomMaker.setPaintingName(ae.hid(), ae.rid(), ae.pid(), name);
		
		PaintingEntry p = (PaintingEntry) ae;
		p.setNameAsUnique();
		p.name = name;
		
		paintingGallery.refreshPainting();
		paintingGallery.refreshRoomTitle(name);
	}

	/**
	 * A fresh PaintingEntry is built only to read the stored name into the text box. The name is
	 * committed either by OK or by an editor action such as Enter; the editor path dismisses the
	 * dialog itself. Cancel has no listener and just closes.
	 */
	public void renamePainting(final AreaEntity ae) {
		final PaintingEntry pe = new PaintingEntry(ae.hid(), ae.rid(), ae.pid());
		final EditText editText = new EditText(this);
		editText.setSingleLine();
		editText.setLines(1);
		editText.append(pe.getName());

		final MultiBrowser me = this;
		class PaintingNamer implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				me.setPaintingName(editText.getText().toString(), ae);
			}
		};

		final AlertDialog dlgAlert = new AlertDialog.Builder(this).setPositiveButton(R.string.ok, new PaintingNamer()).setNegativeButton(
				R.string.cancel, null).setView(editText).create();

		dlgAlert.setView(editText);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				me.setPaintingName(editText.getText().toString(), ae);
				dlgAlert.dismiss();
				return true;
			}
		});
		dlgAlert.setTitle(R.string.rename);
		dlgAlert.show();
	}

	/**
	 * The whole list is reloaded from disk so the new name shows; the current selection position
	 * is kept.
	 */
	public void setRoomName(String name, AreaEntity ae) {
		RoomMaker.setRoomName(ae.hid(), ae.rid(), name);
		
		rla.loadRoomsFromDisk();
		rla.notifyDataSetChanged();
		srl.notifyPaintingGallery();
		
	}

	/**
	 * Same dialog pattern as renamePainting, but the name is committed against the freshly built
	 * RoomEntry rather than the passed entity.
	 */
	public void renameRoom(final AreaEntity ae) {
		final RoomEntry re = new RoomEntry(ae.hid(), ae.rid());
		final EditText editText = new EditText(this);
		editText.setSingleLine();
		editText.setLines(1);
		editText.append(re.getName());

		final MultiBrowser me = this;
		class RoomNamer implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				me.setRoomName(editText.getText().toString(), re);
			}
		};

		final AlertDialog dlgAlert = new AlertDialog.Builder(this).setPositiveButton(R.string.ok, new RoomNamer()).setNegativeButton(
				R.string.cancel, null).setView(editText).create();

		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				me.setRoomName(editText.getText().toString(), re);
				dlgAlert.dismiss();
				return true;
			}
		});
		dlgAlert.setTitle(R.string.rename);
		dlgAlert.show();
	}

	/**
	 * Three-button dialog titled with the room's stored name: rename opens renameRoom, delete
	 * opens the confirmation in deleteSelectedRoom, and the neutral button only closes.
	 */
	public void longClickRoom(final AreaEntity ae) {
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
		dlgAlert.setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				renameRoom(ae);
			}
		});

		final MultiBrowser browser = this;
		dlgAlert.setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				browser.deleteSelectedRoom(ae);
			}
		});

		dlgAlert.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		dlgAlert.setTitle(new RoomEntry(ae.hid(), ae.rid()).getName());
		dlgAlert.setMessage(R.string.renameordeleteroom);
		dlgAlert.show();
	}

	private void newHouseSelected() {
	}

	/**
	 * Runs only after the long-press unlock, and clears the flag first, so each unlock shows the
	 * space view once.
	 */
	public void startEgg(){
		if (egg_unlocked){
			egg_unlocked = false;
			SpaceView sv = ((SpaceView)findViewById(R.id.spaceView1));
			sv.setVisibility(View.VISIBLE);
			if (!sv.isInEditMode())
				sv.begin();
		}
	}
	
	/**
	 * Pro builds are never limited. Otherwise the current room count must be below the demo limit;
	 * for example, with a limit of 2 and two rooms listed, 2 < 2 is false and the import is
	 * refused.
	 */
	boolean allowedToImport(){
		return Util.ProVersion() || rla.getCount() < Util.allowed_rooms_in_demo;
	}
	
	
	/**
	 * The purchase button opens the store page; cancel does nothing beyond closing the dialog.
	 */
	public void displayNotAllowedToImportInDemo() {
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
		final MultiBrowser me = this;
		dlgAlert.setPositiveButton(R.string.purchase, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Util.LaunchProMarketPage(me);
			}
		});

		dlgAlert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		String message = getResources().getString(R.string.sorryfreeversionofhousepainterlesyoupainttwophotosatatime);
		message += " " + getResources().getString(R.string.pleasepurchasefullversion);

		dlgAlert.setTitle(R.string.housepainterdemo);
		dlgAlert.setMessage(message);

		dlgAlert.show();
	}

	
	/**
	 * Same purchase prompt as the import one, with the painting-limit message; shown by
	 * launchPaintStudio when a demo user tries to add a painting.
	 */
	void displayNotAllowedEditInDemo() {
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
		final MultiBrowser me = this;
		dlgAlert.setPositiveButton(R.string.purchase, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Util.LaunchProMarketPage(me);
			}
		});

		dlgAlert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		String message = getResources().getString(R.string.sorryfreeversionofhousepainterlesyoumakethreepaintingsatatime);
		message += " " + getResources().getString(R.string.pleasepurchasefullversion);

		dlgAlert.setTitle(R.string.housepainterdemo);
		dlgAlert.setMessage(message);

		dlgAlert.show();
	}
	
	/**
	 * The gallery and camera buttons have separate ids, so at most one branch runs; both go
	 * through the same demo-limit check before launching.
	 */
	@Override
	public void onClick(View v) {
		
			if (v.getId() == galleryButton.getId()) {
				if (allowedToImport())
					launchImportFromGallery();
				else
					displayNotAllowedToImportInDemo();
		}
			if (v.getId() == cameraButton.getId()) {
				if (allowedToImport())
					launchImportFromCamera();
				else
					displayNotAllowedToImportInDemo();
		}
	}

	/**
	 * The save target is the selected room's current painting count, and -1 is the load source.
	 * For example, a room with 3 paintings gets save id 3.
	 */
	public void newPaintingButton() {
		RoomEntry r = (RoomEntry) rla.getItem(srl.selectedPosition);
		Log.d("newpaintingbutton", "stripe room lister says this is selected room:" + r.rid());
		int newPaintingId = RoomMaker.totalPaintings(houseId, r.rid());
		launchPaintStudio(houseId, r.rid(), -1, newPaintingId);
	}

	/**
	 * Load and save ids are equal, which launchPaintStudio treats as an edit in place, exempt from
	 * the demo limit.
	 */
	public void editPaintingButton(AreaEntity ae) {
		Log.d("multibrowser", "edit  button pressed");
		launchPaintStudio(houseId, ae.rid(), ae.pid());
	}

	/**
	 * Loads the existing painting but saves to a new id equal to the room's painting count, so the
	 * original is kept and the demo painting limit applies.
	 */
	public void copyEditButton(AreaEntity ae) {
		Log.d("multibrowser", "copyedit button pressed");
		int newPaintingId = RoomMaker.totalPaintings(ae.hid(), ae.rid());
		launchPaintStudio(houseId, ae.rid(), ae.pid(), newPaintingId);
	}

	/**
	 * Drops the room list and the gallery bitmap before a memory-heavy activity starts; every path
	 * that comes back through onActivityResult reloads them from disk.
	 */
	public void clearMemory(){
		rla.clear();
		rla.notifyDataSetChanged();
		paintingGallery.paintingView.setImageBitmap(null);
		paintingGallery.paintingView.refreshDrawableState();
		
		System.gc();
	}
	
	public void deletePaintingButton(AreaEntity ae) {
		deleteSelectedPainting(ae);
	}

	/**
	 * Only after confirmation is the painting removed on disk; the list then reloads without
	 * resetting the selection to the first room.
	 */
	void deleteSelectedPainting(final AreaEntity ae) {

		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
		final MultiBrowser me = this;
		dlgAlert.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				RoomMaker.KillPainting(ae.hid(), ae.rid(), ae.pid());
				me.loadRoomsAsync(0, false);
			}
		});

		dlgAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		dlgAlert.setTitle(R.string.deletepainting);
		dlgAlert.setMessage(R.string.deletepaintingpermenantly);

		dlgAlert.show();

	}

	/**
	 * After confirmation the room is removed and the list reloaded synchronously, so getCount
	 * already reflects the deletion when the next selection is chosen.
	 */
	void deleteSelectedRoom(final AreaEntity ae) {

		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
		final MultiBrowser me = this;
		dlgAlert.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int nextRoomID = ae.rid(); // what we want the spot to be afterwards
				Log.d("multibrowser", "deleting room:" + ae.rid() + "with the hopes of later on selecting:" + nextRoomID);
				RoomMaker.KillRoom(ae.hid(), ae.rid());
				me.loadRoomsSync(false);
				// Keeps the same slot where possible, falling back one when the last room went.
				// For example, with rooms 0 to 3, deleting rid 3 leaves a count of 3, so 3 >= 3
				// steps back to rid 2.
				if (nextRoomID >= srl.getCount()) nextRoomID--;
				srl.selectedPosition = srl.ridToPosition(nextRoomID);
				
				rla.notifyDataSetChanged();
				srl.invalidate();
				srl.notifyPaintingGallery();
				Log.d("multibrowser", "should be selecting:" + nextRoomID);
			}
		});

		dlgAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dlgAlert.setTitle(R.string.deletethisroom);
		dlgAlert.setMessage(R.string.deleteroomanditspaintings);
		dlgAlert.show();

	}

	/**
	 * Edit in place: the painting is loaded from and saved to the same id.
	 */
	void launchPaintStudio(int hid, int rid, int pid) {
		launchPaintStudio(hid, rid, pid, pid);
	}

	/**
	 * Every studio launch goes through this request code, so onActivityResult can restore the
	 * browser position afterwards.
	 */
	void launchPaintStudio(Intent i) {
		startActivityForResult(i, LAUNCH_PAINTSTUDIO);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("multibrowser", "ondestroy called");
	}

	
	/**
	 * launches the paint studio activity
	 * @param hid house identifier
	 * @param rid room identifier
	 * @param pidLoadFrom paint identifier to load from
	 * @param pidSaveTo paint identifier to save to
	 */
	void launchPaintStudio(int hid, int rid, int pidLoadFrom, int pidSaveTo) {
		// Recorded before launching; onActivityResult reads these to pick the painting to show
		// when the studio returns.
		RETURN_TO_ROOM = rid;
		PAINTING_FROM_PID = pidLoadFrom;
		PAINTING_TO_PID = pidSaveTo; // help for when we return from paintstudio

		Intent i = new Intent(getApplicationContext(), PaintStudio.class);

		i.putExtra("roomid", rid);
		i.putExtra("houseid", hid);
		i.putExtra("paintidloadfrom", pidLoadFrom);
		i.putExtra("paintidsaveto", pidSaveTo);

		// The painting visible right now is the one restored when the studio is cancelled.
		RETURN_TO_PAINTING = paintingGallery.paintID;
		Log.d("multibrowser", "wishing to launch paint studio with HOUSE ID:" + houseId + "ROOM ID:" + rid +
				"And paint ID FROM / TO: " + pidLoadFrom + " / " + pidSaveTo);

		
		// Demo builds allow edits in place freely, but a new or copied painting is refused once
		// the gallery holds the demo maximum. For example, with a limit of 3 and 3 paintings
		// shown, the upsell dialog appears and nothing is launched. Each allowed path calls
		// clearMemory before starting.
		if (!Util.ProVersion()){
			if ( pidLoadFrom == pidSaveTo){
				// dont care, they are editing an already made painting
				clearMemory();
				launchPaintStudio(i);
				return;
			}
			
			if ( (paintingGallery.getCount()) >= Util.allowed_paintings_in_demo){
				Log.d("launchpaintstudio","disallowing due to paint count being:" + paintingGallery.getCount());
				displayNotAllowedEditInDemo();
			}else{
				Log.d("launchpaintstudio","ALLOWING PAINTING. paint count is:" + paintingGallery.getCount());
				clearMemory();
				launchPaintStudio(i);
			}
		}else{ // registered version
			clearMemory();
			launchPaintStudio(i);
		}
		
		
	}

	/**
	 * The camera writes its picture to the temp file importroom.jpg. The importer is later started
	 * with import type 1 and no data, the same type the URL download uses after writing that same
	 * file. The write-permission flag lets the camera app write to the file URI.
	 */
	void launchImportFromCamera() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra("android.intent.extra.sizeLimit", "1024x768");
		Log.d("multibrowser", "uri used for image " + Uri.fromFile(Path.TempFile("importroom.jpg")));
		cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(Path.TempFile("importroom.jpg")));
		cameraIntent.putExtra("filename", "Unnamed Room");
		cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		
		clearMemory();
		startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
	}

	
	
	
	/**
	 * The checks are independent ifs, and the item is always passed on to the superclass
	 * afterwards.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId() == R.id.mainhelpitem) {
			launchHelp();
		}
		if (item.getItemId() == R.id.mainsettingsitem) {
			launchSettings();
		}
		if (item.getItemId() == R.id.mainaboutitem) {
			Intent i = new Intent(this, About.class);
			startActivity(i);
		}
		if (item.getItemId() == R.id.maindownloaditem) {
			promptForUrl();
		}
		return super.onMenuItemSelected(featureId, item);
	}

	
	
	/**
	 * prompt for an url for importing.
	 */
	void promptForUrl(){
		final EditText urlBox = new EditText(this);
		urlBox.setText("http://");
		if (Util.GetStringFromPrefs("lasturl", this) != null)
			urlBox.setText(Util.GetStringFromPrefs("lasturl", this));
		
		final AlertDialog dlgAlert = new AlertDialog.Builder(this).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				Log.d(tag, "onPositiveButton");
				// The URL is saved before downloading, so the next prompt shows it again even if
				// the download fails.
				Util.SetStringToPrefs("lasturl", urlBox.getText().toString(), MultiBrowser.this);
				downloadImage(urlBox.getText().toString());
			}
		}).setNegativeButton(R.string.cancel, null).setView(urlBox).create();

		urlBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Util.SetStringToPrefs("lasturl", urlBox.getText().toString(), MultiBrowser.this);
				Log.d(tag, "onEditorAction. event: " + event);
				downloadImage(urlBox.getText().toString());
				dlgAlert.dismiss();
				return true;
			}
		});
		
		dlgAlert.setTitle(R.string.enteraurl);
		dlgAlert.show();
		
	}
	
	/**
	 * Created by downloadImage and shown, updated and dismissed by DownloadFile; each new download
	 * replaces the reference.
	 */
	ProgressDialog mProgressDialog;

	/**
	 * downloads an image using an asynctask.
	 * @param url the uri pointing to an image as a string
	 */
	void downloadImage(String url){
		// The dialog must exist before execute, because onPreExecute shows it on the UI thread.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("URL given:" + url);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMax(100);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		
		DownloadFile downloadFile = new DownloadFile();
		downloadFile.execute(url);
	}

	
	/**
	 * Takes the URL string, reports progress as whole percentages, and returns null on success or
	 * the exception's text on failure.
	 */
	private class DownloadFile extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// setting progress percentage
			mProgressDialog.setProgress(progress[0]);
	  }		
		
		@Override
		protected String doInBackground(String... params) {
			// Streams the response into the temp import file in 1024-byte chunks. The percentage
			// is total*100/fileLength, computed in long so large files do not overflow int; for
			// example, 512000 of 2048000 bytes gives 25. Any exception, such as a malformed URL or
			// I/O failure, is caught and its text returned.
			int count;
			try {
				Log.d("mb","launching do in background");		
				URL url = new URL(params[0]);
				URLConnection connection = url.openConnection();
				connection.connect();
				// getting file length
				int fileLength = connection.getContentLength();
				// input stream to read file - with 8k buffer
				InputStream input = new BufferedInputStream(url.openStream());
				// Output stream to write file
				OutputStream output = new FileOutputStream(Path.TempFile("importroom.jpg"));
				Log.d("mb", "mime response:" + connection.getContentType());	
				byte data[] = new byte[1024];
				long total = 0;
				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					publishProgress((int) ((total * 100) / fileLength));
					output.write(data, 0, count);
				}
				// flushing output
				output.flush();
				// closing streams
				output.close();
				input.close();
			} catch (Exception e) {
				e.printStackTrace(); 
				return e.toString();
			}
			return null;
		}
	
		/**
		 * Runs on the UI thread. An error string is shown as a toast; otherwise the importer opens
		 * the downloaded temp file as an import-type-1 image for the current house.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			if ( result != null){
				Toast.makeText(me, result, Toast.LENGTH_SHORT).show();
			}else{
				Intent roomImporter = new Intent(me, RoomImporterTNG.class);
				roomImporter.putExtra("importtype", 1);
				roomImporter.putExtra("houseid", houseId);
				Path.setContext(MultiBrowser.this);
				
				roomImporter.setData(Uri.fromFile(Path.TempFile("importroom.jpg")));
				startActivityForResult(roomImporter, GENERIC_IMPORT_REQUEST);
				
			}
		}
	}
	
	
	
	/**
	 * Uses its own request code so the colour chart is reloaded when settings close.
	 */
	void launchSettings() {
		Intent i = new Intent(this, SettingsActivity.class);
		startActivityForResult(i, MAIN_ACTIVITY_LAUNCH_SETTINGS);
	}

	
	
	void launchHelp() {
		Intent i = new Intent(this, Help.class);
		startActivity(i);
	}

	/**
	 * Selects what a share or export contains: the painting alone, the colour chart alone, or both
	 * in one image.
	 */
	final int SHARE_PAINTING = 0, SHARE_CODES = 1, SHARE_BOTH = 2;

	/**
	 * Sharing the painting alone is open to all users, but charts and the combined image need the
	 * pro build, or the purchase prompt is shown instead. The stats box is filled from the
	 * painting before the dialog opens, so the chart builders can read it.
	 */
	public void promptForShareType(final AreaEntity ae, final PaintingStatsBox psb) {
		final Dialog dlg = new Dialog(this);
		dlg.setContentView(R.layout.shareoptionlayout);
		dlg.setTitle(R.string.sharepainting);
		
		Button pButton = (Button) dlg.findViewById(R.id.pButtonShare);
		Button cButton = (Button) dlg.findViewById(R.id.cButtonShare);
		Button bButton = (Button) dlg.findViewById(R.id.bButtonShare);
		pButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchShareActivity(ae, psb, SHARE_PAINTING);
				dlg.dismiss();
			}
		});
		cButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Util.ProVersion())
					promptCannotShareInDemo();
				else
					launchShareActivity(ae, psb, SHARE_CODES);
				dlg.dismiss();
			}
		});
		bButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Util.ProVersion())
					promptCannotShareInDemo();
				else
					launchShareActivity(ae, psb, SHARE_BOTH);
				dlg.dismiss();
			}
		});
		psb.populateFromPaintingEntry((PaintingEntry)ae);
		dlg.show();
	}

	/**
	 * Same three choices as sharing, but with no demo check, and each choice goes to launchExport.
	 */
	public void promptForExportType(final AreaEntity ae, final PaintingStatsBox psb) {
		final Dialog dlg = new Dialog(this);
		dlg.setContentView(R.layout.exportoptionlayout);
		dlg.setTitle(R.string.export);
		
		Button pButton = (Button) dlg.findViewById(R.id.pButtonShare);
		Button cButton = (Button) dlg.findViewById(R.id.cButtonShare);
		Button bButton = (Button) dlg.findViewById(R.id.bButtonShare);
		pButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchExport(ae, psb, SHARE_PAINTING);
				dlg.dismiss();
			}
		});
		cButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchExport(ae, psb, SHARE_CODES);
				dlg.dismiss();
			}
		});
		bButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					launchExport(ae, psb, SHARE_BOTH);
				dlg.dismiss();
			}
		});
		psb.populateFromPaintingEntry((PaintingEntry)ae);
		dlg.show();
	}

	
	
	
	
	
	void promptCannotShareInDemo() {
		final MultiBrowser browser = this;
		
		final AlertDialog dlgAlert = new AlertDialog.Builder(this)
				.setPositiveButton(R.string.purchase, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Util.LaunchProMarketPage(browser);
					}
				})
				.setTitle(R.string.pleasepurchasefullversion)
				.setMessage(R.string.pleasebuytosharecodes)
				.setNegativeButton(R.string.cancel, null)
				.create();

		dlgAlert.show();
	}

	/**
	 * Renders or locates the file for the chosen mode. A chart that is too big is reported by
	 * toast and leaves the file null, so nothing is copied. On success the file is copied to
	 * external storage with a name that includes a suffix for charts; for example, a painting
	 * named Kitchen in chart mode becomes "Kitchen chart.jpg". The saved path is shown as a toast.
	 */
	void launchExport(final AreaEntity ae, final PaintingStatsBox psb,final int whatToShare) {
	final PaintingEntry p =  (PaintingEntry) ae;
	Log.d("multibrowser", "Share room button hit. pinching picture and launching send intent..");
	File renderedJpeg = null;
	try {
	
		if (whatToShare == SHARE_CODES){
	
			p.buildColourChart(psb);
			renderedJpeg = Path.RenderedPaintingChartForSharingIntent(p.houseID, p.roomID, p.paintID);
			Log.d("share", "trying to share file path as uri:" + Uri.fromFile(renderedJpeg));
			}
		if (whatToShare == SHARE_BOTH){
			
			p.buildComboChart(psb);
			renderedJpeg = Path.RenderedPaintingAndChartComboForSharingIntent(p.houseID, p.roomID, p.paintID);
			Log.d("share", "trying to share file path as uri:" + Uri.fromFile(renderedJpeg));
		}
		
	} catch (ChartTooBigException e) {
			e.printStackTrace();
			Toast.makeText(this, "ERROR OCCURED:" + e, Toast.LENGTH_LONG).show();
	}
	
	if (whatToShare == SHARE_PAINTING){
	
		renderedJpeg = Path.RenderedPaintingForSharingIntent(p.houseID, p.roomID, p.paintID);
		Log.d("share", "trying to share file path as uri:" + Uri.fromFile(renderedJpeg));

	}
	
	if (renderedJpeg != null && renderedJpeg.exists()){
		try {
			String name = p.getName(); 
			if (whatToShare == SHARE_CODES) name += " chart";
			if (whatToShare == SHARE_BOTH) name += " with chart";
			File savedFile = Path.copyToExternalStorage(renderedJpeg, name + ".jpg");
			Toast.makeText(this, savedFile.getPath(), Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Toast.makeText(this, "ERROR OCCURED:" + e, Toast.LENGTH_LONG).show();
		}
	}
	
}
	
	
	/**
	 * Builds an ACTION_SEND intent for a JPEG whose stream is the rendered file for the chosen
	 * mode. Unlike export, a chart that is too big returns early, so no share chooser opens
	 * without an attachment.
	 */
	void launchShareActivity(final AreaEntity ae, final PaintingStatsBox psb, final int whatToShare) {
		final PaintingEntry p =  (PaintingEntry) ae;
		Log.d("multibrowser", "Share room button hit. pinching picture and launching send intent..");

		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("image/jpeg");
		try {
			if (whatToShare == SHARE_CODES){
				p.buildColourChart(psb);
			
				File renderedJpeg = Path.RenderedPaintingChartForSharingIntent(p.houseID, p.roomID, p.paintID);
				Log.d("share", "trying to share file path as uri:" + Uri.fromFile(renderedJpeg));
				sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(renderedJpeg));
			}
			if (whatToShare == SHARE_BOTH){
				
				p.buildComboChart(psb);
				File renderedJpeg = Path.RenderedPaintingAndChartComboForSharingIntent(p.houseID, p.roomID, p.paintID);
				Log.d("share", "trying to share file path as uri:" + Uri.fromFile(renderedJpeg));
				sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(renderedJpeg));
			}
			
		} catch (ChartTooBigException e) {
				e.printStackTrace();
				Toast.makeText(this, "ERROR OCCURED:" + e, Toast.LENGTH_LONG).show();
				return;
		}
		
		if (whatToShare == SHARE_PAINTING){
		
			File renderedJpeg = Path.RenderedPaintingForSharingIntent(p.houseID, p.roomID, p.paintID);
			Log.d("share", "trying to share file path as uri:" + Uri.fromFile(renderedJpeg));

			sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(renderedJpeg));
			
		}

		startActivity(sharingIntent);
	}

	/**
	 * Shows the rendered room in an external image viewer.
	 * @param r take a RoomEntry, we already have all the painting bitmaps
	 */
	public void showPreview(RoomEntry r) {
		
		// The return value of getPaintingAsFile is not used; the viewer opens the room's
		// rendered-for-sharing path. Any exception is reported with the same toast.
		System.gc();	
		Log.d("multibrowser", "show preview room pinching picture and launching send intent..");

		try {
			r.getPaintingAsFile();
			File renderedJpeg = Path.RenderedRoomForSharingIntent(r.hid(), r.rid());
			Log.d("share", "would like to try and share file path as uri:" + Uri.fromFile(renderedJpeg));

			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(renderedJpeg), "image/jpeg");
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(this, "SD card mounted, cannot view", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Shows the rendered painting in an external image viewer.
	 * @param p the painting to show
	 */
	public void showPreview(PaintingEntry p) {

		// The painting file is fetched and logged, but the viewer is pointed at the painting's
		// rendered-for-sharing path instead.
		System.gc();	
		Log.d("multibrowser", "preview painting. pinching picture and launching send intent..");

		try {
			File fromFile = p.getPaintingAsFile();
			Log.d("share", "would like to try and share file path as uri:" + Uri.fromFile(fromFile));
			File renderedJpeg = Path.RenderedPaintingForSharingIntent(p.houseID, p.roomID, p.paintID);
			Log.d("share", "but really trying to share file path as uri:" + Uri.fromFile(renderedJpeg));

			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(renderedJpeg), "image/jpeg");
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(this, "SD card mounted, cannot view", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Lets any app that supplies content pick an image; the returned content URI goes to the
	 * importer as import type 2.
	 */
	void launchImportFromGallery() {
		clearMemory();
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.putExtra("type", "galleryimage");
		startActivityForResult(intent, IMPORT_FROM_GALLERY_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == LAUNCH_PAINTSTUDIO) {
			// Stays -1 until a branch below picks a painting; -1 then falls back to painting 0.
			int returnpainting = -1;
			// 2 likely: RESULT_CANCELLED or RESULT_OK
			if (resultCode == RESULT_OK) {
				// ie, returning from an edit. we want to go to the just edited painting,
				// thats pretty much wherever they are in the studio saving to. because that
				// could be a new painting.
				returnpainting = PAINTING_TO_PID;
				Log.d("returnfromstudio", "result is ok. should be returning to painting:" + returnpainting);
			} else {
				
				returnpainting = RETURN_TO_PAINTING;
				Log.d("returnfromstudio", "result is cancelled. should return to: rid:" + RETURN_TO_ROOM + " and pid:"
						+ returnpainting);
			}

			if (returnpainting == -1)
				returnpainting = 0;

			// clearMemory emptied both lists before the studio launched, so both are rebuilt
			// before the painting id is applied and the gallery redraws.
			rla.loadRoomsFromDisk();
			paintingGallery.loadPaintingsFromDisk();
			paintingGallery.paintID = returnpainting;

			// for stripe room lister's comprehension
			rla.notifyDataSetChanged();
			paintingGallery.refreshPainting();
			paintingGallery.makeRoomListerScrollToMe();

		} // end launch paint studio
		else if (requestCode == GENERIC_IMPORT_REQUEST) {
			Log.d(tag,"onactivityresult: finished importing an image. either go directly to paint studio or reload all the shit! then select room 0. its the newest");
			// The preference defaults to true, so unless it is turned off an import goes straight
			// into the studio. A cancelled import (Back, or no picture read) only reloads the list.
			if (resultCode != RESULT_OK || !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("paintdirectlyfromimport", true)) {
				Log.d(tag, "returning to regular viewing after import.");
				loadRoomsAsync(0, true);
			} else {
				Log.d(tag, "launching paint studio immediately.");
				// The importer reports the room it created and the house it used. The new room is
				// taken to sit at position 0, and the studio opens with load id -1 and save id 0,
				// creating that room's first painting.
				int rid = data.getIntExtra("roomcreated", -1);
				int hid = data.getIntExtra("houseused", -1);
				srl.selectedPosition = 0;
				
				paintingGallery.roomChanged(hid, rid);
				launchPaintStudio(hid, rid, -1, 0);

			}
		} // end callback from importer activity
		else if (requestCode == CAMERA_PIC_REQUEST) {
			//the picture needs to go into importroom.jpg
			Log.d("onactivityresult", "i think it was a camera giving me a picture. launch importer");
			// On success the importer is started with no data; it reads the temp file the camera
			// was told to write.
			if (resultCode == RESULT_OK) {
				Intent roomImporter = new Intent(this, RoomImporterTNG.class);
				roomImporter.putExtra("importtype", 1);
				startActivityForResult(roomImporter, GENERIC_IMPORT_REQUEST);
			} else {
				//came back from camera without taking a picture.
				loadRoomsSync(false);
				paintingGallery.makeRoomListerScrollToMe();
			}

		}
		else if (requestCode == IMPORT_FROM_GALLERY_REQUEST) {

			try {
				if (resultCode == RESULT_OK) {
                    // The picker's content URI is passed straight to the importer. Exceptions in
                    // this branch are only printed, leaving the browser as it was.
                    Uri chosenImageUri = data.getData();
					Intent roomImporter = new Intent(this, RoomImporterTNG.class);
					roomImporter.putExtra("importtype", 2);
                    roomImporter.setData(chosenImageUri);
                    Log.d(tag, "image mime type:" + getContentResolver().getType(chosenImageUri));
					startActivityForResult(roomImporter, GENERIC_IMPORT_REQUEST);
				} else {
					loadRoomsSync(false);
					paintingGallery.makeRoomListerScrollToMe();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A separate if rather than another else branch, and it ignores resultCode, so any return
		// from settings reloads the colour chart.
		if (requestCode == MAIN_ACTIVITY_LAUNCH_SETTINGS) {
			Log.d("onactivityresult", "returning back from settings. must reload colour chart");
			ColourChartManager.load(this, false);
			//in case we are editing a painting right now, repopulate the stats
			try{
				// Refreshes the stats box for the painting the toolbar is showing; a null pointer,
				// for example when no painting is attached, is swallowed.
				paintingGallery.paintingToolbar.paintingStatsBox.populateFromPaintingEntry((PaintingEntry) paintingGallery.paintingToolbar.areaEntity);
			}catch (NullPointerException npe){}
		}

	}

}
