/*
 * Box that stacks one LayerStatsBox per layer of a painting inside an inflated layout.
 * PaintingEntry draws it off-screen by calling setVerticalOrHorizontalChart, then
 * measureForDrawing, then layout and draw. The orientation must therefore be set before measuring.
 */
package weldaza.housepainter.browsesystem;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import java.io.File;

import weldaza.housepainter.R;
import weldaza.housepainter.Util;
import weldaza.housepainter.layers.Layer;
import weldaza.housepainter.layers.LayerStatsBox;

public class PaintingStatsBox extends LinearLayout {

	LinearLayout inflatedLayout;
	LinearLayout layerStatsBoxContainer;
	boolean vertical = true;

	public PaintingStatsBox(Context context) {
		super(context);
		construct(context, null);

	}
	public PaintingStatsBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		construct(context, attrs);
	}

	@TargetApi(11)
	public PaintingStatsBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		construct(context, attrs);

	}
	/**
	 * Each constructor inflates paintingstatsboxlayout into this view and keeps the inner
	 * container that holds the per-layer boxes.
	 */
	private void construct(Context context, AttributeSet attrs) {
		LayoutInflater li = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflatedLayout = (LinearLayout) li.inflate(R.layout.paintingstatsboxlayout, this);

		layerStatsBoxContainer = (LinearLayout) inflatedLayout.findViewById(R.id.layerSatBoxesLayout);

	}
	/**
	 * Stores the flag that measureForDrawing reads and lays the layer boxes out in a column or a
	 * row.
	 */
	public void setVerticalOrHorizontalChart(boolean v) {
		vertical = v;

		if (v ==true)
			layerStatsBoxContainer.setOrientation(LinearLayout.VERTICAL);
		else
			layerStatsBoxContainer.setOrientation(LinearLayout.HORIZONTAL);
	}

	/**
	 * Vertical charts pass MATCH_PARENT for the width, and horizontal ones pass WRAP_CONTENT for
	 * both; PaintingEntry then sizes its bitmap from the measured size.
	 */
	public void measureForDrawing() {
		if (vertical) {
			measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		} else {
			measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
	}
	/**
	 * A null entry leaves the box unchanged. Otherwise the container is emptied and layer indexes
	 * 0 to 19 are probed, so gaps are skipped and higher layers are left out.
	 */
	public void populateFromPaintingEntry(PaintingEntry ae) {

		if (ae != null) {

			Log.d("paintingstatsbox", "updating areaentity to " + Util.AreaEntity(ae));

			layerStatsBoxContainer.removeAllViews();

			// one stats box for each of up to 20 layers on disk
			for (int i = 0; i < 20; i++) {

				File f = new File(Path.Layer(ae.hid(), ae.rid(), ae.paintID, i));

				if (f.exists()) {
					Layer la = new Layer();
					la.loadColorFromDisk(f);
					// Both the colour and the name are loaded before LayerStatsBox reads the
					// layer.
					la.loadNameFromDisk(f);

					LayerStatsBox lsb = new LayerStatsBox(getContext());
					lsb.populateFromLayer(la);
					 layerStatsBoxContainer.addView(lsb);
				}

			}

		}

	}
}
