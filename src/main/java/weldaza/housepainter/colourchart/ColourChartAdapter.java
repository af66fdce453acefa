/*
 * Shows the colours of one chart as square swatches, 40 dp per side, and reuses a passed-in
 * ImageView when there is one. With no chart the count is 0. List charts report their own total,
 * other charts report a fixed 255*255*255 entries, and each entry is fetched through
 * getLinearColour.
 */
package weldaza.housepainter.colourchart;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import weldaza.housepainter.Util;

public class ColourChartAdapter extends BaseAdapter {
	int pixelSize=-1;
	
	ColourChart chart;
	public ColourChart getChart(){ return chart;}
	public void setChart(ColourChart c) {
		chart = c;
	}
	public int getCount() {
		return chart==null ? 0:chart.isList()?chart.totalColours():255*255*255;
	}
	public Object getItem(int position) {
		// Positions at or past getCount return null without asking the chart.
		if (position>=this.getCount())
			return null;
		else
			return chart.getLinearColour(position);
	}
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recomputed on every call from the parent's display density.
		pixelSize = (int) Util.ConvertDpToPixel(40,parent.getContext());
		
		ImageView iv;
		if (convertView == null) {
			iv = new ImageView(parent.getContext());
		
			iv.setLayoutParams(new AbsListView.LayoutParams(pixelSize, pixelSize));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			iv = (ImageView) convertView;
		}
		ChartColour cc = (ChartColour) getItem(position);
		iv.setImageDrawable(new ColorDrawable(cc.getColour()));
		return iv;
		
	}
}
