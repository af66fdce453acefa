/*
 * Inflates a strip of tool controls for colour, wand, eraser, brush and brush size, and tracks
 * which of three tool modes is active with two flags. Tapping a tool's layout calls setWandMode,
 * setEraseMode or setBrushMode. Each one sets the flags, unchecks the paint studio gui's
 * directional-arrow auto button, tints the chosen layout translucent green and clears the other
 * two. Tapping the colour layout asks the gui to switch to colour mode, unless the gui is busy.
 * The size toggle's checked state is read through getDumbBrush. Unchecking it hides the brush size
 * picker, and a long press shows the picker.
 */
package weldaza.housepainter.paintstudio.gui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import weldaza.housepainter.R;
import weldaza.housepainter.Util;

public class ToolBoxWidget extends LinearLayout{
	/**
	 * The three mode setters leave at most one of wandMode and eraseMode true, and both false
	 * means brush mode.
	 */
	public boolean wandMode;
	public boolean eraseMode;
	String tag="toolboxwidget";
	LinearLayout colourLayout, wandLayout, sizeLayout, eraseLayout, brushLayout; //so we can add the on-click listeners.
	/**
	 * Lives inside the size layout. Its checked state is written by setDumbMode and setStupidMode,
	 * which do the same thing, and is read by getDumbBrush.
	 */
	private ToggleButton dumbSizeButton;
	

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ToolBoxWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		construct(context);
	}

	/**
	 * Returns the same flag as wandMode, so the wand tool is the one reported as flood fill.
	 */
	public boolean floodFillSelected(){
    	return wandMode;
    }

	public ToolBoxWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		construct(context);
	}

    public ToolBoxWidget(Context context) {
		super(context);
		construct(context);
	}
    
    public boolean getDumbBrush(){
    	return dumbSizeButton.isChecked();
    }
    
    public void setWandMode(){
    	eraseMode=false;
    	wandMode=true;
    	// Needs the paint studio's gui to be built already. Every mode change unchecks the auto
    	// button, so choosing a tool turns it off.
    	Util.getPaintStudio(this).gui.directionalArrowButton.autoButton.setChecked(false);
    	wandLayout.setBackgroundColor(Color.argb(200, 0,100,0));
    	eraseLayout.setBackgroundColor(Color.TRANSPARENT);
    	brushLayout.setBackgroundColor(Color.TRANSPARENT);
    	// Of the three modes, only wand hides the size toggle; the erase and brush setters make it
    	// visible again.
    	dumbSizeButton.setVisibility(View.GONE);
    	invalidate();
    }
    
    public void setStupidMode(boolean s){
    	dumbSizeButton.setChecked(s);
    }
    public void setEraseMode(){
    	wandMode=false;
    	eraseMode=true;
    	Util.getPaintStudio(this).gui.directionalArrowButton.autoButton.setChecked(false);
    	eraseLayout.setBackgroundColor(Color.argb(200, 0,100,0));
    	brushLayout.setBackgroundColor(Color.TRANSPARENT);
    	wandLayout.setBackgroundColor(Color.TRANSPARENT);
    	dumbSizeButton.setVisibility(View.VISIBLE);
    	invalidate();
    }
    public void setBrushMode(){
    	wandMode=false;
    	eraseMode=false;
    	Util.getPaintStudio(this).gui.directionalArrowButton.autoButton.setChecked(false);
    	brushLayout.setBackgroundColor(Color.argb(200, 0,100,0));
    	eraseLayout.setBackgroundColor(Color.TRANSPARENT);
    	wandLayout.setBackgroundColor(Color.TRANSPARENT);
    	dumbSizeButton.setVisibility(View.VISIBLE);
    	invalidate();
    }
    
    public void setDumbMode(boolean dumbMode){
    	dumbSizeButton.setChecked(dumbMode);
    }

	/**
	 * All three constructors call this. It must run before any mode setter, because the setters
	 * use the layouts and the toggle that are assigned only here.
	 */
	void construct(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.toolboxlayout, this);

        colourLayout = (LinearLayout)findViewById(R.id.colourBucketLayout);
        colourLayout.setOnClickListener(new OnClickListener(){
        	@Override
			public void onClick(View v) {
        		// While the gui reports BUSYMODE, the colour tap is ignored.
        		if(!Util.getPaintStudio(v).gui.BUSYMODE){
            		Util.getPaintStudio(v).gui.setColoursMode();
        		}
			}
        });

        wandLayout = (LinearLayout)findViewById(R.id.wandLayout);
        wandLayout.setOnClickListener(new OnClickListener(){
        	@Override
			public void onClick(View v) {
        		setWandMode();
			}
        });

        eraseLayout = (LinearLayout)findViewById(R.id.eraserLayout);
        eraseLayout.setOnClickListener(new OnClickListener(){
        	@Override
			public void onClick(View v) {
        		setEraseMode();
			}
        });

        brushLayout = (LinearLayout)findViewById(R.id.brushLayout);
        brushLayout.setOnClickListener(new OnClickListener(){
        	@Override
			public void onClick(View v) {
        		setBrushMode();
			}
        });
        
        sizeLayout = (LinearLayout)findViewById(R.id.autosizeLayout);
        dumbSizeButton = (ToggleButton)sizeLayout.findViewById(R.id.toggleButton1);
        
        dumbSizeButton.setOnClickListener(new OnClickListener(){
        	@Override
			public void onClick(View v) {
        		// A ToggleButton flips its state before this listener runs, so isChecked already
        		// holds the new value. Unchecking hides the picker, but checking by a plain tap
        		// does not show it; only the long press does that.
        		if(!dumbSizeButton.isChecked()){
        			Util.getPaintStudio(v).gui.brushSizePicker.setVisibility(View.GONE);
        		}
			}
        });
		

        dumbSizeButton.setOnLongClickListener(new OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				Util.getPaintStudio(v).gui.brushSizePicker.setVisibility(View.VISIBLE);
				dumbSizeButton.setChecked(true);
				dumbSizeButton.invalidate();
				// Returning true consumes the long press, so no ordinary click and toggle follows
				// it, and the button stays checked.
				return true;
			}
        });
	}
}
