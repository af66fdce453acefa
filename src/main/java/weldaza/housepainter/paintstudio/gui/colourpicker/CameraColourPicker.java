/*
 * Picks a colour from the camera: with the toggle on, each preview frame's centre is averaged into
 * localColour and shown as the container's background, and turning the toggle off or hiding the
 * picker releases the camera. setLayerColourFinally commits the colour by saving an undo state,
 * handing the colour to the chooser found through the view's context and telling the other
 * pickers.
 */
package weldaza.housepainter.paintstudio.gui.colourpicker;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import weldaza.housepainter.R;
import weldaza.housepainter.Util;
import weldaza.housepainter.colourchart.ChartColour;
import weldaza.housepainter.colourchart.ColourChart;

/**
 * Takes its colour from the camera: while the toggle is on, the centre of each preview frame is
 * averaged into the picker's colour, and a touch on the surface list commits it to the layer.
 */
public class CameraColourPicker extends LinearLayout implements ColourPicker {

	public ToggleButton toggleButton;
	Camera camera;
	int localColour;
	boolean active;

	public CameraColourPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		construct(context);
	}

	@TargetApi(11)
	public CameraColourPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		construct(context);
	}

	public CameraColourPicker(Context context) {
		super(context);
		construct(context);
	}

	void construct(Context context) {
		LayoutInflater.from(context).inflate(R.layout.camerapickercontainer, this);
		// In the layout editor only the inflated views are wanted, so the listeners and the camera
		// are never wired.
		if (isInEditMode())
			return;
		toggleButton = (ToggleButton) findViewById(R.id.cameraToggleButton);
		toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton b, boolean checked) {
				if (checked)
					enableCamera();
				else
					disableCamera();
			}
		});
		findViewById(R.id.camerahowtobutton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getContext(), R.string.pointatsomethingtwofeetawayinmiddleofcameraobjectsinbackgroundcalibratethecamera, Toast.LENGTH_LONG).show();
			}
		});
	}

	void enableCamera() {
		// An open camera is kept as it is, so a second enable never opens it twice.
		if (camera != null)
			return;
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(((SurfaceView) findViewById(R.id.colourSurfaceView)).getHolder());
			camera.setPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera c) {
					Camera.Size size = c.getParameters().getPreviewSize();
					localColour = averageCentre(data, size.width, size.height);
					findViewById(R.id.cameraPickerContainer).setBackgroundColor(localColour);
				}
			});
			camera.startPreview();
		} catch (Exception e) {
			Toast.makeText(getContext(), e.toString(), Toast.LENGTH_SHORT).show();
			disableCamera();
		}
	}

	/** The average colour of the central 16x16 square of an NV21 frame. */
	static int averageCentre(byte[] nv21, int w, int h) {
		// Expects a frame at least 16 pixels each way; the sums stay small, at most 256 samples of
		// 255.
		int r = 0, g = 0, b = 0, n = 0;
		for (int y = h / 2 - 8; y < h / 2 + 8; y++) {
			for (int x = w / 2 - 8; x < w / 2 + 8; x++) {
				int lum = nv21[y * w + x] & 0xff;
				// NV21 holds w*h luma bytes and then V,U pairs at half resolution, one pair per
				// two columns and two rows. For a 640x480 frame, pixel (313, 233) reads its pair
				// at 307200 + 116*640 + 312 = 381752.
				int uv = w * h + (y / 2) * w + (x & ~1);
				int v = (nv21[uv] & 0xff) - 128;
				int u = (nv21[uv + 1] & 0xff) - 128;
				r += Util.limit((int) (lum + 1.402f * v));
				g += Util.limit((int) (lum - 0.344f * u - 0.714f * v));
				b += Util.limit((int) (lum + 1.772f * u));
				n++;
			}
		}
		return Color.rgb(r / n, g / n, b / n);
	}

	/** Stops and lets go of the camera; safe to call at any time. */
	public void disableCamera() {
		if (camera != null) {
			// The callback is cleared before stopping so no frame lands after release, and nulling
			// the field lets enableCamera open the camera again.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		// Unchecking fires the toggle's listener, which calls back here; the camera is then null
		// and the toggle off, so that second call does nothing.
		if (toggleButton != null && toggleButton.isChecked())
			toggleButton.setChecked(false);
	}

	/** Commits the camera's colour to the selected layer. */
	public void setLayerColourFinally() {
		pushColourToCPC();
		parent().informAllOtherPickersOfColour(this);
	}

	@Override
	public ColourPickerChooser parent() {
		// Found by walking the view's context chain up to the studio, so the picker must sit
		// inside a PaintStudio.
		return Util.getPaintStudio(this).cpc;
	}

	@Override
	public void absorbColourFromCPC() {
		localColour = parent().colour;
	}

	@Override
	public void pushColourToCPC() {
		Util.getPaintStudio(this).saveUndoState(true);
		parent().absorbColourFromPicker(this);
	}

	@Override
	public void postRotate() {
	}

	@Override
	public int getInternalColour() {
		return localColour;
	}

	@Override
	public ColourChart getInternalChart() {
		// A camera colour comes from no chart, so both chart getters answer null.
		return null;
	}

	@Override
	public ChartColour getInternalChartColour() {
		return null;
	}

	@Override
	public void activatedByGui() {
		// Showing the picker does not start the camera; only the toggle does.
		setVisibility(VISIBLE);
		active = true;
		Toast.makeText(getContext(), R.string.pointyourdeviceatsomething, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void deactivatedByGui() {
		active = false;
		disableCamera();
		setVisibility(GONE);
	}

	@Override
	public boolean active() {
		return active;
	}

	@Override
	public String getName() {
		return "camera";
	}
}
