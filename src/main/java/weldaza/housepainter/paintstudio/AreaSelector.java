/*
 * Selects a region of the original bitmap by flood fill from a tapped pixel, for adding to or
 * removing from a layer. select resets a square box around the seed, marks a one-pixel border
 * around it as visited so the fill cannot leave the box, then pops points from a PointStack and
 * tests their four neighbours against the seed colour. Accepted pixels are marked in visitedHere
 * and stretch areaOfLastSelect; addLastSelectedAreaToLayer and removeLastSelectedAreaFromLayer
 * then pass both to a Layer. Pixels owned by other layers, gathered by resetActiveLayer, are never
 * entered. clearMemory drops visitedHere, so setDimensions must run again before the next select.
 */
package weldaza.housepainter.paintstudio;

import android.graphics.Rect;
import android.util.Log;

import java.util.BitSet;
import java.util.concurrent.atomic.AtomicBoolean;

import weldaza.housepainter.Rimmer;
import weldaza.housepainter.Util;
import weldaza.housepainter.layers.Layer;

public class AreaSelector
{
	PaintStudio parent;
	PointStack stack;
	/**
	 * Indexed [x][y]; true marks a pixel as either accepted into the selection or part of the box
	 * border.
	 */
	boolean[][] visitedHere;
	/**
	 * Bit x + width*y is set for each pixel that belongs to any layer other than the selected one.
	 */
	BitSet otherLayers;
	int totalPoints=0;
	Layer selectedLayer;
	int boxSize = 150;
	short allowedDiff = 20;
	/**
	 * Starts inverted, so the first pushBoundsOut call sets all four sides.
	 */
	Rect areaOfLastSelect = new Rect(99999,99999,-999,-999);
	int selectX = -1;
	int selectY =-1;
	int targetLuma=0;
	int targetColour;
	private AtomicBoolean allocatingMemory = new AtomicBoolean();
	public static boolean FILL_IN_SPECKLES = false;
	private int imageWidth;
	private int imageHeight;
	public static String tag = "AreaSelector";
	public AreaSelector(PaintStudio parent)
	{
		this.parent=parent;
		stack = null;
		setDimensions();
	}
	public void checkAndAlocateStack()
	{
		if(stack==null)
		{
			// If another caller's allocation is in progress, this caller polls every 60 ms until
			// it finishes and then returns without allocating.
			if (allocatingMemory.get()) 
			{
				while (allocatingMemory.get()) 
				{
					Log.d(tag, "Another process is allocating memory. Waiting.");
					Util.sleep(60);
				}
			}
			else 
			{
				stack = new PointStack();
				allocatingMemory.set(true);
				stack.allocateMemory(parent);
				allocatingMemory.set(false);

			}
		}
	}
	public void setDimensions()
	{
		imageWidth=parent.IMAGE_WIDTH;
		imageHeight=parent.IMAGE_HEIGHT;
		visitedHere = new boolean[imageWidth][imageHeight];
		otherLayers = new BitSet(imageWidth*imageHeight);
	}
	public void resetActiveLayer(Layer l)
	{
		constructOtherLayers(l);
		selectedLayer = l;
	}
	/**
	 * Joins the pixels of every non-null layer, then removes the candidate's own pixels so that
	 * the fill may re-enter them; with a null candidate, all layers block the fill.
	 */
	private void constructOtherLayers(Layer potentialSelectedLayer)
	{
		otherLayers.clear();
		for(Layer l:parent.getAllLayers())
		{
			if(l!=null)
			{
				otherLayers.or(l.allPixels);
			}
		}
		if(potentialSelectedLayer!=null)
			otherLayers.andNot(potentialSelectedLayer.allPixels);
	}
	public void clearMemory() 
	{
		try
		{
			// Throws when no stack exists yet; the exception is ignored, so the references are
			// still dropped.
			stack.clear(); 
		}
		catch(Exception e){}
		stack = null;
		visitedHere=null;
	}
	public int totalPointsFromLastSelection()
	{
		return  totalPoints;
	}
	private void clearSelection(int x, int y)
	{
		int l,t,r,b;
		l=t=r=b=0;
		// For boxSize 60, left and top reach 29 pixels and right and bottom 30, so the box spans
		// 60 pixels on each axis; a box of size 1 or less spans y to y+1 at column x.
		if(boxSize>1)
		{
			t=boxSize/2-1;
			l=boxSize/2-1;
			b=boxSize/2;
			r=boxSize/2;
		}
		else
		{
			b=1;
		}
		totalPoints=0;
		l=x-l;
		if(l<0)
			l=0;
		t = y-t;
		if(t<0)
			t=0;
		r = x+r;
		if(r>imageWidth-1)
			r=imageWidth-1;
		b = y+b;
		if(b>imageHeight-1)
			b=imageHeight-1;
		for(int v = t; v<=b; v++)
		{
			for(int h=l; h<=r; h++)
			{
				visitedHere[h][v]=false;
			}
		}
		// mark a one-pixel border around the cleared box as visited so the fill stops there
		t--;
	   b++;
	   l--;
	   r++;
	    for(int v = t; v<=b; v++)
		 {
		 	if(v<=-1||v>=imageHeight)continue;
			if(l>-1)
				visitedHere[l][v]=true;
			if(r<imageWidth)
				visitedHere[r][v]=true;
		 }
		 for(int h=l; h<=r; h++)
		{
			if(h<=-1||h>=imageWidth)continue;
			if(t>-1)
				visitedHere[h][t]=true;
			if(b<imageHeight)
				visitedHere[h][b]=true;
		 }
		
		// Resets the bounds and pending points for the new fill.
		areaOfLastSelect.set(99999, 99999, -999, -999);
		stack.clear();
	}
	public void select(int x, int y, boolean dumbMode, boolean eraseMode)
	{
		checkAndAlocateStack();
		int[] op = parent.originalBitmapPixels;
		// Taps outside the image are ignored.
		if(x<0||y<0||x>imageWidth-1||y>imageHeight-1)
			return;
		
		// The colour tolerance is 10 when erasing and 15 when painting.
		if (eraseMode) {
			allowedDiff=8;
			allowedDiff=10;
		}
		else {
			allowedDiff=15;
		}

		int globalIndex = x + (imageWidth*y);
		// A seed already in the selected layer gets a 100-pixel box; otherwise the box is 60 and
		// the paint tolerance drops to 11.
		boolean firstPixelAlreadySet = parent.getSelectedLayer().allPixels.get(globalIndex);;
		totalPoints=1;
		if(firstPixelAlreadySet)
		{
			boxSize = 100;
		}
		else 
		{
			if (!eraseMode)
				allowedDiff-=4;
			boxSize = 60;
			
		}
		
		// in dumb mode the box follows the brush size
		if(dumbMode)
		{
			boxSize = (short) parent.gui.brushSizePicker.realBrushSize();
		}
	
		clearSelection(x,y);
		selectX=x;
		selectY=y;
		
		
		// Every neighbour is compared with this seed colour, not with the pixel it was reached
		// from, so a slow gradient stops once it strays far enough.
		targetColour = op[convertPixelLocationTo1D(x,y)];
		stack.push((short)x,(short)y);
		visitedHere[x][y]=true;
		pushBoundsOut(x,y);
		short[] head;
		do
		{
			// The seed was pushed above, so the first pull always has a point; neighbours are
			// tried only when they fall inside the image.
			head = stack.pull();
			
			if(head[0]>0) {addToBothBuckets(head[0] - 1, head[1], dumbMode, head[0],head[1]);}
			if(head[0]<imageWidth-1) {addToBothBuckets(head[0] + 1, head[1], dumbMode, head[0],head[1]);}
			if(head[1]>0) {addToBothBuckets(head[0], head[1] - 1, dumbMode, head[0],head[1]);}
			if(head[1]<imageHeight-1) {addToBothBuckets(head[0], head[1] + 1, dumbMode, head[0],head[1]);}
		} while (!stack.isEmpty());
		
		if (FILL_IN_SPECKLES) 
		{
			fillInSpeckles();
		}
		
	}
	/**
	 * Marks a pixel inside the bounds as selected when all four of its neighbours are; because the
	 * scan covers only interior rows and columns, each neighbour index stays inside the array.
	 */
	void fillInSpeckles()
	{
		if (areaOfLastSelect.left >= areaOfLastSelect.right || areaOfLastSelect.top >= areaOfLastSelect.bottom)
			return;
		for (int xscan = areaOfLastSelect.left +1; xscan < areaOfLastSelect.right; xscan++) 
		{
			for (int yscan = areaOfLastSelect.top +1; yscan < areaOfLastSelect.bottom; yscan++) 
			{
				if (visitedHere[xscan][yscan - 1] && visitedHere[xscan][yscan + 1] &&
					visitedHere[xscan - 1][yscan] && visitedHere[xscan + 1][yscan]) 
				{
					visitedHere[xscan][yscan] = true;
				}
				
			}
		}
	
		
	}
	/**
	 * Reused by every addToBothBuckets call rather than declared locally.
	 */
	int index = -1;
	int diff = -1;
	void addToBothBuckets(int x, int y, boolean dumbMode, int oldX, int oldY)
	{
		index = convertPixelLocationTo1D(x,y);
		if(!visitedHere[x][y]&&!otherLayers.get(index))
		{
			int[] op = parent.originalBitmapPixels;
			
			// diff is the sum of the absolute red, green and blue differences, with alpha ignored:
			// a target of (100,100,100) and a pixel of (104,98,103) give 4+2+3 = 9, accepted at
			// tolerance 15.
			int targetChannel = (targetColour>>16)&0xff;
			int pixelChannel = (op[index]>>16)&0xff;
			diff = Math.abs(targetChannel-pixelChannel);
			targetChannel = (targetColour>>8)&0xff;
			pixelChannel = (op[index]>>8)&0xff;
			diff+= Math.abs(targetChannel-pixelChannel);
			targetChannel = (targetColour)&0xff;
			pixelChannel = (op[index])&0xff;
			diff+= Math.abs(targetChannel-pixelChannel);
			if(dumbMode||diff<allowedDiff)
			{
				visitedHere[x][y]=true;
				stack.push((short)x,(short)y);
				pushBoundsOut(x,y);
				totalPoints++;
			}
			else
			{
				// A pixel outside the tolerance is still marked and counted when
				// Rimmer.BrighterThan returns false, but it is not pushed, so the fill does not
				// spread from it.
				if(!Rimmer.BrighterThan(op[index],targetColour))
				{
					visitedHere[x][y]=true;
					pushBoundsOut(x,y);
					totalPoints++;
				}
			}

		}

	}
	/**
	 * Grows the inclusive bounds of the last selection to cover (x, y).
	 */
	void pushBoundsOut(int x, int y)
	{
		
		if(x<areaOfLastSelect.left)
			areaOfLastSelect.left=x;
		if(x>areaOfLastSelect.right)
			areaOfLastSelect.right=x;
		if(y<areaOfLastSelect.top)
			areaOfLastSelect.top=y;
		if(y>areaOfLastSelect.bottom)
			areaOfLastSelect.bottom=y;
	}
	/**
	 * True only for pixels that are not on the image's outer edge.
	 */
	boolean withinRangeOfPicture(int x, int y)
	{
		if(x>=1&&y>=1&&x<imageWidth-1&&y<imageHeight-1)
			return true;
		return false;
	}
	int convertPixelLocationTo1D(int x, int y)
	{
		return imageWidth*y+x;
	}
	
	
	public Rect getDimensionsOfLastSelect()
	{
		// Returns the live Rect, so the next select changes what callers hold.
		return areaOfLastSelect;
	}
	public void printLastDimensions()
	{
		Log.d(tag,"Last select method stretched out to:"+Util.coord(areaOfLastSelect));
	}
	public void addLastSelectedAreaToLayer(Layer l)
	{
		// The border pixels marked by clearSelection lie outside these bounds, since bounds grow
		// only for accepted pixels.
		l.addAreaToLayer(getDimensionsOfLastSelect(), visitedHere, parent.originalBitmapPixels);
	}
	public void removeLastSelectedAreaFromLayer(Layer l)
	{
		l.removeAreaFromLayer(getDimensionsOfLastSelect(), visitedHere,parent.originalBitmapPixels);
	}
}
