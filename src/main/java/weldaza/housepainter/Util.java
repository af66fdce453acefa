package weldaza.housepainter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdView;

import java.util.Random;

import weldaza.housepainter.browsesystem.AreaEntity;
import weldaza.housepainter.paintstudio.PaintStudio;

/**
 * Small static helpers shared by the whole app: preferences, screen facts, memory, log text and
 * the purchase check.
 */
public class Util {

	/** The demo lets a person keep this many rooms... */
	public static final int allowed_rooms_in_demo = 2;
	/** ...and this many paintings of a room. */
	public static final int allowed_paintings_in_demo = 3;
	/** When true, imports are forced to 1280x960. */
	public static boolean ultra_high_detail = false;

	/** The purchase state. Nothing in the app sets it: the app is not purchased. */
	static boolean purchased = false;

	/** Random values in [0,1), refreshed by quickRandom. */
	public static double[] randompool = new double[64];
	private static final Random random = new Random();
	static {
		quickRandom();
	}

	public static boolean ProVersion() {
		return purchased;
	}

	public static void quickRandom() {
		for (int i = 0; i < randompool.length; i++)
			randompool[i] = random.nextDouble();
	}

	/** Clamps a channel value to 0..255. */
	public static int limit(int v) {
		return Math.max(0, Math.min(255, v));
	}

	public static double min(double a, double b, double c) {
		return Math.min(Math.min(a, b), c);
	}

	public static double max(double a, double b, double c) {
		return Math.max(Math.max(a, b), c);
	}

	/** The studio a view lives in. */
	public static PaintStudio getPaintStudio(View v) {
		Context c = v.getContext();
		while (!(c instanceof PaintStudio) && c instanceof ContextWrapper)
			c = ((ContextWrapper) c).getBaseContext();
		return c instanceof PaintStudio ? (PaintStudio) c : null;
	}

	public static String coord(int a, int b) {
		return "(" + a + ", " + b + ")";
	}

	public static String coord(float a, float b) {
		return "(" + a + ", " + b + ")";
	}

	public static String coord(int[] a) {
		return a == null || a.length < 2 ? "(null)" : coord(a[0], a[1]);
	}

	public static String coord(float[] a) {
		return a == null || a.length < 2 ? "(null)" : coord(a[0], a[1]);
	}

	public static String coord(Bitmap b) {
		return b == null ? "(null)" : "(" + b.getWidth() + " x " + b.getHeight() + ")";
	}

	public static String coord(Rect r) {
		return r == null ? "(null)" : coord(r.left, r.top) + "-" + coord(r.right, r.bottom);
	}

	public static String color(int c) {
		return String.format("#%08X", c);
	}

	public static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	public static int API() {
		return Build.VERSION.SDK_INT;
	}

	public static float ConvertDpToPixel(float dp, Context c) {
		return dp * c.getResources().getDisplayMetrics().density;
	}

	public static void SetStringToPrefs(String key, String value, Context c) {
		PreferenceManager.getDefaultSharedPreferences(c).edit().putString(key, value).commit();
	}

	/** Null when the key was never set. */
	public static String GetStringFromPrefs(String key, Context c) {
		return PreferenceManager.getDefaultSharedPreferences(c).getString(key, null);
	}

	public static boolean Portrait(Context c) {
		return c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public static boolean SmallScreen(Context c) {
		return (c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean smallScreen(Activity a) {
		return SmallScreen(a);
	}

	public static boolean bigEnoughForAdvert(Activity a) {
	    DisplayMetrics metrics = new DisplayMetrics();
	    Display display = a.getWindowManager().getDefaultDisplay();
	    display.getMetrics(metrics);
	    int widthPixels = metrics.widthPixels;
	    float scaleFactor = metrics.density;
	    float widthDp = widthPixels / scaleFactor;
	    // The width is in dp, so 960 px at density 2.0 gives 480 dp and passes, while 958 px gives
	    // 479 dp and does not.
	    return widthDp > 479;
	}

	/** No ads are served: the banner stays hidden. */
	public static void startAdvert(AdView av) {
		if (av != null)
			av.setVisibility(View.GONE);
	}

	/** Opens the store page of the app. */
	public static void LaunchProMarketPage(Activity a) {
		a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + a.getPackageName())));
	}

	/** A slider's 0..255 as a percentage. */
	public static int RGBPercent(int progress) {
		return progress * 100 / 255;
	}

	/** True when any character of s is not one of allowed. */
	public static boolean ContainsBadCharacters(String s, char[] allowed) {
		for (char ch : s.toCharArray()) {
			boolean ok = false;
			for (char a : allowed)
				if (a == ch)
					ok = true;
			if (!ok)
				return true;
		}
		return false;
	}

	/** The heap limit in MB. */
	public static int getHeapSize() {
		return (int) (Runtime.getRuntime().maxMemory() / 1048576);
	}

	/** The heap that can still be allocated, in bytes. */
	public static long MemoryAvailableBytes(Context c) {
		Runtime r = Runtime.getRuntime();
		return r.maxMemory() - (r.totalMemory() - r.freeMemory());
	}

	public static String AreaEntity(AreaEntity ae) {
		return ae == null ? "(none)" : "H:" + ae.hid() + " R:" + ae.rid() + " P:" + ae.pid();
	}

	/**
	 * Records the version that ran last and, when this version has not run before, says so in a
	 * dialog: a welcome on the first run, otherwise the message given (or "new in this version").
	 */
	public static void latestVersionRanAtomicCheckShowMessage(Activity a, String message) {
		int version;
		try {
			version = a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		int last = PreferenceManager.getDefaultSharedPreferences(a).getInt("lastversionran", -1);
		if (last == version)
			return;
		PreferenceManager.getDefaultSharedPreferences(a).edit().putInt("lastversionran", version).commit();
		AlertDialog.Builder b = new AlertDialog.Builder(a).setPositiveButton(R.string.ok, null);
		if (last == -1)
			b.setMessage(R.string.welcometohousepainter);
		else if (message != null)
			b.setMessage(message);
		else
			b.setMessage(R.string.newinthisversion);
		b.show();
	}

	public static String FinalTaskName() {
		return "Finishing";
	}

	public static int[] CopyArray(int[] a) {
		return a.clone();
	}

	/** Once laid out, shrinks each button's left drawable to the height of its text. */
	public static void AsyncSetLeftDrawableSize(final Button... buttons) {
		for (final Button b : buttons) {
			if (b == null)
				continue;
			b.post(new Runnable() {
				@Override
				public void run() {
					Drawable[] d = b.getCompoundDrawables();
					if (d[0] == null)
						return;
					int size = b.getLineHeight();
					d[0].setBounds(0, 0, size, size);
					b.setCompoundDrawables(d[0], d[1], d[2], d[3]);
				}
			});
		}
	}
}
