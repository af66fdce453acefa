/*
 * A compound view that shows a layer's name, a swatch of its colour and a table with one row per
 * colour chart, giving each chart's nearest code for that colour. The three constructors all call
 * construct, which inflates the layout and finds the child views; the populate and hide methods
 * need those views to be set. populateFromLayer sets the name and then hands the colour to
 * populateFromColour, which rebuilds the table and sets the swatch. In the layout editor's edit
 * mode nothing is inflated, so the child fields stay null.
 */
package weldaza.housepainter.layers;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import weldaza.housepainter.R;
import weldaza.housepainter.colourchart.ChartColour;
import weldaza.housepainter.colourchart.ColourChart;
import weldaza.housepainter.colourchart.ColourChartManager;
import weldaza.housepainter.paintstudio.gui.colourpicker.CodeInfoWidget;

public class LayerStatsBox extends LinearLayout
{
	TextView nameTextBox;
	ImageView colourSwab;
	LinearLayout table;
	Context context;
	Layer attachedLayer;
	public boolean INSIDE_COLOUR_PICKER = false;
	public LinearLayout l;
	public LayerStatsBox(Context context)
	{
		super(context);
		construct(context,null);
	}
	public LayerStatsBox(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		construct(context,attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public LayerStatsBox(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		construct(context,attrs);
	}
	public void hideColour()
	{
		colourSwab.setVisibility(View.GONE);
	}
	public void hideName()
	{
		nameTextBox.setVisibility(View.GONE);
		// Converts 40 dp to whole pixels, rounding to nearest: at density 2.0, 40*2.0+0.5 = 80.5,
		// which becomes 80 px, the swatch's height once the name is hidden.
		final float scale = context.getResources().getDisplayMetrics().density;
		int pixels = (int) (40 * scale + 0.5f);
		colourSwab.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pixels));
	}
	private void construct(Context context, AttributeSet attrs)
	{
		this.context = context;
		if(!isInEditMode()) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With a non-null root, inflate attaches the layout's children to this view and
			// returns the root, so l is this view itself.
			l = (LinearLayout) inflater.inflate(R.layout.layerstatsboxlayout, this);
			nameTextBox = (TextView) l.findViewById(R.id.layerstatsboxnametextview);
			colourSwab = (ImageView) l.findViewById(R.id.layerstatscolourswab);
			table=(LinearLayout)this.findViewById(R.id.codesTable);
		}
	}
	public void populateFromColour(int colour, String colourChartname,ChartColour chartColour)
	{
		// Alternates row backgrounds: the first row gets argb(200,20,20,20), the second
		// argb(200,0,0,0), and so on.
		boolean whitey = false;
		ColourChartManager.getByName(colourChartname, getContext());
		// Clears earlier rows so that repeated calls replace the table instead of adding to it.
		table.removeAllViews();
		CodeInfoWidget c;
		for(ColourChart cc:ColourChartManager.allCharts)
		{
			c = new CodeInfoWidget(context);
			if(whitey) {c.setBackgroundColor(Color.argb(200, 0, 0, 0));}
			else {c.setBackgroundColor(Color.argb(200, 20, 20, 20));}

			if(whitey){whitey=false;}
			else {whitey=true;}

			table.addView(c);
			c.chartNameBox.setText(cc.getName() + " ");
			// Index 0 holds the nearest code and index 1 holds its name.
			String [] nearestCodeAndName = cc.IntToNearestCode(colour);
			String nearestCode = nearestCodeAndName[0];
			String nearestName = nearestCodeAndName[1];
			c.codeBox.setText(nearestCode);

			if(cc.coloursHaveNames())
			{
				c.nameBox.setText("\""+nearestName+ '"');
			}
			else
			{
				c.nameBox.setText("");
				c.nameBox.setVisibility(GONE);
			}
			// For list charts the gap between the colour and the nearest code's colour is added
			// after any name, and the name box is shown again; an unnamed chart's text then starts
			// with " - ".
			if(cc.isList())
			{
				String difference = ColourChartManager.differenceFrom(cc.CodeToInt(nearestCode),colour);
				c.nameBox.setVisibility(VISIBLE);
				c.nameBox.setText(c.nameBox.getText()+" - "+difference);
			}
			c.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			// The RGB chart's code is narrowed to 90% of its current horizontal scale, for example
			// from 1.0 to 0.9.
			if(cc.getName().equals("RGB"))
			{
				TextView tv = c.codeBox;
				float horiz = tv.getTextScaleX();
				horiz*=0.9;
				tv.setTextScaleX(horiz);
			}

		}
		// The swatch shows the exact colour passed in, not the nearest chart colour.
		colourSwab.setImageDrawable(new ColorDrawable(colour));
	}
	public void populateFromLayer(Layer layer)
	{
		nameTextBox.setText(layer.name);
		populateFromColour(layer.layerColor, layer.colourChartName,layer.chartColour);
		
	}
}
