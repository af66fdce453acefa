/*
 * Inflates a layout holding three text views and exposes them as public fields, which callers fill
 * with a code, a chart name and a colour name. It sets no text itself.
 */
package weldaza.housepainter.paintstudio.gui.colourpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import weldaza.housepainter.R;

//Displays a colour's code, chart name and colour name.
public class CodeInfoWidget extends LinearLayout{
	Context context;
	LinearLayout inflatedLayout;
	public TextView codeBox, chartNameBox, nameBox;
	
	/**
	 * Both constructors call this. The lookups find the inflated children because inflate attaches
	 * the layout to this widget.
	 */
	private void construct(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.inflatedLayout = (LinearLayout)inflater.inflate(R.layout.singlecodeinfolayout, this);
        codeBox = (TextView)findViewById(R.id.codeBox);
        chartNameBox = (TextView)findViewById(R.id.chartNameBox);
        nameBox = (TextView)findViewById(R.id.colourNameBox);
	}

	public CodeInfoWidget(Context context) {
		super(context);
		construct(context); 
	}

	public CodeInfoWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		construct(context);
	}
}
