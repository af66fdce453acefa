/*
 * Adapter over the manager's static list of finite charts, showing each chart's name as large text
 * in a new TextView for each row. Every call reads that list directly, so ColourChartManager.load
 * must have run first.
 */
package weldaza.housepainter.colourchart;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import weldaza.housepainter.R;

public class ColourChartListAdapter extends BaseAdapter {

	public int getCount() {
		return ColourChartManager.allChartsWithFiniteLists.size();
	}
	public Object getItem(int position) {
		return ColourChartManager.allChartsWithFiniteLists.get(position);
	}
	public long getItemId(int position) {
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = new TextView(parent.getContext());
		tv.setText(ColourChartManager.allChartsWithFiniteLists.get(position).getName());
		tv.setTextAppearance(parent.getContext(), R.style.LargeText);
		return tv;
	}
	/**
	 * Linear search using equals; throws when the chart is not in the finite list, for example a
	 * chart whose isList is false.
	 */
	public int getIndex(ColourChart chart) {
		for (int i=0 ; i<getCount(); i++) {
			if (getItem(i).equals(chart))
				return i;
		}
		throw new RuntimeException("Chart not " + chart +" found. must not be loaded or something");
	}

}
