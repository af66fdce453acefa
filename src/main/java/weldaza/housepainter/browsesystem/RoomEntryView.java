/*
 * Shows one room in the browser as an image with a caption, a delete image and a selection bar.
 * The bar's visibility follows the SELECTED flag, and the view starts unselected.
 */
package weldaza.housepainter.browsesystem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import weldaza.housepainter.R;

public class RoomEntryView extends LinearLayout {
    boolean SELECTED = false;
    LinearLayout entryLayout;
    ImageView iv, deleteButton;
    TextView tv;
    AreaEntity areaEntity;

    public RoomEntryView(Context context, AttributeSet attrs) {
        super(context,attrs);
        // Inflating into this attaches the layout's children to the view, which is why the delete
        // button and the bar can be looked up on the view itself.
        LinearLayout entryLayout= (LinearLayout) ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.roomentryviewlayout,this);
        iv = (ImageView) entryLayout.findViewById(R.id.coloursImage);
        tv = (TextView)entryLayout.findViewById(R.id.roomEntryTextView);
        deleteButton = (ImageView)findViewById(R.id.roomEntryViewDeleteButton);
        
        select(false);
    }



    /**
     * Only selecting a view that is already selected is skipped; deselecting always sets the bar
     * invisible again.
     */
    public void select(boolean truefalse) {
        // nothing to do if already selected
        if(!truefalse || !SELECTED) {
            SELECTED=truefalse;
            if(SELECTED){
                this.findViewById(R.id.roomEntryViewSelectedBar).setVisibility(View.VISIBLE);
            }else{
                this.findViewById(R.id.roomEntryViewSelectedBar).setVisibility(View.INVISIBLE);
            }
        }
    }



}
