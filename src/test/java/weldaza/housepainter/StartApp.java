/*
 * Starts the app the way a launcher would and shows what it looks like on screen. It finds the
 * activity that handles the launcher intent inside this app's own package and builds it through
 * Robolectric's full setup. It then lays out and paints that activity's window into a fixed-size
 * bitmap and walks the view tree to print each visible text. A dialog that is showing has its
 * texts printed after the activity's own.
 */
package weldaza.housepainter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The host's start: builds the manifest's launcher activity through create/start/resume, writes
 * a PNG of its window to target/ and prints the texts it shows. Run with mvn -q test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// setPackage limits the lookup to this app, so a launcher activity from another installed
		// package cannot be picked.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		Class<? extends Activity> c = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		// setup() runs the whole lifecycle up to a visible, resumed activity, so views built in
		// onResume are present too.
		Activity activity = Robolectric.buildActivity(c, main).setup().get();
		// Runs work posted to the main looper during startup, such as dialogs or view updates,
		// before the window is captured.
		ShadowLooper.idleMainLooper();

		View decor = activity.getWindow().getDecorView();
		// Under Robolectric the window has no real screen size, so it is measured and laid out at
		// exactly 1080x1920; without this the decor view can stay at zero size and draw nothing.
		decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 1080, 1920);
		Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + c.getName() + ", titled \"" + activity.getTitle() + "\"; window written to target/start.png");
		printTexts(decor);
		// A dialog has its own window outside the activity's decor tree, so its texts are printed
		// separately.
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing())
			printTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/**
	 * Depth-first walk; isShown is false when the view or any ancestor is hidden, so a hidden
	 * subtree is skipped at its root.
	 */
	static void printTexts(View v) {
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}
}
