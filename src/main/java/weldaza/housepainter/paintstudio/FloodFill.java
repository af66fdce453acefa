/*
 * Grows a paint region on a background thread, starting from the pixel at parent.GX/GY and
 * spreading to neighbours whose pixel signatures stay close either to the start point or to the
 * pixel they were reached from. The region is marked in the shared parent.areaSelector.visitedHere
 * grid, which is indexed [x][y]. Pixels owned by other layers are then cleared from that grid, and
 * sparse boundary points are sampled. The region is copied into the selected layer and a further
 * area selection is run from the sampled points, with despeckling before and after. asyncTool
 * starts the task, and the static LOCKED flag stays set until completion or cancellation clears
 * it.
 */
package weldaza.housepainter.paintstudio;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import weldaza.housepainter.Limbo;
import weldaza.housepainter.Rimmer;
import weldaza.housepainter.Util;
import weldaza.housepainter.layers.Layer;

public class FloodFill extends AsyncTask<int[], int[], int[]> {
	
	static final String tag = "FloodFill";
	/**
	 * Static, so it is shared by every instance; it is set in asyncTool and cleared in
	 * onPostExecute, in both onCancelled variants and on each cancellation return in
	 * doInBackground.
	 */
	public static boolean LOCKED = false;
	
	PaintStudio parent;
	/**
	 * Both stay -1 until asyncTool copies the parent's current touch coordinates.
	 */
	public float WORKING_X = -1;
	public float WORKING_Y = -1;
	
	int w = -1;
	int h = -1;
	int LOCAL_TEMPORAL_LIMIT = 6;		// this is the max single-step difference for detecting edges
	int GLOBAL_TEMPORAL_LIMIT = 10;		// this is the max difference from the starting pixel for detecting edges
	int LOCAL_COLOUR_LIMIT = 10;
	int GLOBAL_COLOUR_LIMIT = 10;
	int SHADOW_TEMPORAL_CONCESSION = 1;
	
	short[] home = null;
	int targetColour = 0;
	/**
	 * Overwritten for each neighbour before it is tested, so no value carries over between
	 * neighbours.
	 */
	int globalTemporalDifference = 0;
	int localTemporalDifference = 0;
	/**
	 * Largest stack size reported so far, starting at -1; onProgressUpdate uses it as the scale
	 * for stack-depth progress.
	 */
	int maximumSeenStackSize = -1;
	
	
	public FloodFill(PaintStudio derp){
		setParent(derp);
	}
	
	public void setParent(PaintStudio derp){ parent = derp; }
	
    /**
     * Clears every column array so that a new fill starts with no pixel marked; the loop variable
     * h shadows the image-height field.
     */
    void resetvisitedHere(){
    	for(int h=0;h<parent.areaSelector.visitedHere.length;h++){
    		java.util.Arrays.fill(parent.areaSelector.visitedHere[h], false);
    	}
    }
	
	/**
	 * pos is {x, y} and the pixels are stored row-major, so x=3, y=2 on a 100-wide image reads
	 * index 2*100+3 = 203.
	 */
	int colourAt(short[] pos){ return parent.originalBitmapPixels[pos[1]*parent.IMAGE_WIDTH + pos[0]]; }
	
	void printMyAddress(byte[] derp){
    	Log.d("floodfill", "inside method. array printed as:" + derp);
	}
	
    /**
     * AsyncTask allows execute only once per instance, so each fill needs a new FloodFill; the
     * search stack is allocated before execution because doInBackground takes it from
     * areaSelector.
     */
    public void asyncTool() {
    	WORKING_X = parent.GX;
    	WORKING_Y = parent.GY;
    	LOCKED = true;
    	Log.d(tag, "floodfill started.");
    	parent.gui.setBusyMode(true);
    	parent.areaSelector.checkAndAlocateStack();
    	
    	this.execute( new int[][]{ new int[]{ (int)WORKING_X, (int)WORKING_Y } } );
    }
    
    @SuppressWarnings("unchecked") @Override
    protected void onPostExecute(int[] result) {
		super.onPostExecute(result);
		if(!isCancelled() && !parent.isFinishing()){
			LOCKED = false;
			Limbo.rotateCount = 0;
			try{
				parent.postToolRender(true, -1);
				parent.postFullScreenColourChange();
				parent.gui.setBusyMode(false);
			} catch (Exception e){
			}
			LOCKED = false;
		}
    }
    
    @Override
    protected void onCancelled(){
    	super.onCancelled();
    	parent.gui.setBusyMode(false);
    	LOCKED = false;
    }
    
    @SuppressWarnings("unused")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB) @Override
    protected void onCancelled(int[] ints){
    	super.onCancelled(ints);
    	LOCKED = false;
    }
	
	@Override
    public int[] doInBackground(@SuppressWarnings("unchecked") int[]... integers) {
		try {
			int gx = integers[0][0];
			int gy = integers[0][1];
			w = parent.IMAGE_WIDTH;
			h = parent.IMAGE_HEIGHT;
			
			System.gc();

			// Returning here skips the visitedHere reset, so the grid keeps whatever the previous
			// fill left in it.
			if( parent.withinRangeOfPicture(gx, gy) == false ){ return new int[]{}; }
			resetvisitedHere();
			
			Log.d("floodfill", "floodfill at " + Util.coord(gx, gy));
			PointStack stack = parent.areaSelector.stack;
			short[] pushLoc = new short[]{0,0};
			home = new short[]{ (short)gx, (short)gy };
			stack.push((short)gx, (short)gy);
			// spSig is reused for each popped pixel and pushbackSig for each neighbour;
			// referenceSig is averaged around the start point and stays fixed for the whole fill.
			byte[] spSig = new byte[]{0,0,0,0,0,0};
			byte[] pushbackSig = new byte[]{0,0,0,0,0,0};
			byte[] referenceSig = PixelSignature.generateFromImageAveraged(parent, gx, gy);
			short[] pull = new short[]{0,0};
			final int dah = 4000;
			int barStep = 0;
			// begin the flood-fill
			while(!stack.isEmpty()){
				if(isCancelled()){ Log.d("FloodFill", "Cancelled"); LOCKED = false; return null; }
				pull = stack.pull();
				
				barStep ++ ;
				// Every 4000 pops, publishes tag 0 with the pop count and the current stack size.
				if( barStep % dah == 0 ){ publishProgress(new int[][]{ new int[]{barStep, stack.size()}, new int[]{0} }); }
				
				
				PixelSignature.generateFromImage(parent, pull[0], pull[1], spSig);
				
				// get the sig from +=1px for x and y directions, and add the correct pixel to the stack
				if(pull[0] > 0){ 
					// Left neighbour; a pixel is marked only when popped, so it can be pushed once
					// for each popped neighbour that reaches it before then.
					pushLoc[0] = (short)(pull[0] - 1);   
					pushLoc[1] = pull[1]; 
					if(parent.areaSelector.visitedHere[pushLoc[0]][pushLoc[1]] == false){
						PixelSignature.generateFromImage(parent, pushLoc[0], pushLoc[1], pushbackSig);
						globalTemporalDifference = PixelSignature.TemporalDiff(referenceSig, pushbackSig);
						localTemporalDifference = PixelSignature.TemporalDiff(spSig, pushbackSig);
						
						// unsharp/non-detail-focused method of isolating the source issue here. Not perfect.
						if(Rimmer.DarkerThan(colourAt(pushLoc),colourAt(pull))){
							// A darker neighbour gets an easier local test: 7/1.2 truncates to 5,
							// which passes the limit of 6.
							localTemporalDifference /= 1.2;
						}
						
						if( globalTemporalDifference <= GLOBAL_TEMPORAL_LIMIT
							|| localTemporalDifference <= LOCAL_TEMPORAL_LIMIT ){ 
							stack.push((short)pushLoc[0], (short)pushLoc[1]);
						}
					}
				}
				if(pull[1] > 0){ 
					pushLoc[0] = pull[0]; 
					pushLoc[1] = (short)(pull[1] - 1); 
					if(parent.areaSelector.visitedHere[pushLoc[0]][pushLoc[1]] == false){
						PixelSignature.generateFromImage(parent, pushLoc[0], pushLoc[1], pushbackSig);
						
						globalTemporalDifference = PixelSignature.TemporalDiff(referenceSig, pushbackSig);
						localTemporalDifference = PixelSignature.TemporalDiff(spSig, pushbackSig);
						
						if(Rimmer.DarkerThan(colourAt(pushLoc),colourAt(pull))){
							// The compound assignment truncates, so a difference of 6 stays 6
							// (6.6) and 10 becomes 11.
							localTemporalDifference *= 1.1;
						}
						
						if( globalTemporalDifference <= GLOBAL_TEMPORAL_LIMIT
							|| localTemporalDifference <= LOCAL_TEMPORAL_LIMIT ){ 
							stack.push((short)pushLoc[0], (short)pushLoc[1]);
						}
					}
				}
				// Downward expansion stops at row h-4, so the bottom rows are entered only if they
				// are the start row.
				if(pull[1] < h-4){ 
					pushLoc[0] = pull[0]; 
					pushLoc[1] = (short)(pull[1] + 1);
					if(parent.areaSelector.visitedHere[pushLoc[0]][pushLoc[1]] == false){
						PixelSignature.generateFromImage(parent, pushLoc[0], pushLoc[1], pushbackSig);
						
						globalTemporalDifference = PixelSignature.TemporalDiff(referenceSig, pushbackSig);
						localTemporalDifference = PixelSignature.TemporalDiff(spSig, pushbackSig);
						if(Rimmer.DarkerThan(colourAt(pushLoc),colourAt(pull))){
							// For a darker neighbour both differences shrink, for example global
							// 16 becomes 10 and then 9, which passes the limit of 10.
							globalTemporalDifference /= 1.5;
							localTemporalDifference /= 1.4;
							globalTemporalDifference--;
							localTemporalDifference--;
						}
						if( globalTemporalDifference <= GLOBAL_TEMPORAL_LIMIT
							|| localTemporalDifference <= LOCAL_TEMPORAL_LIMIT ){
							stack.push((short)pushLoc[0], (short)pushLoc[1]);
						}
					}
				}
				// Neighbours can reach column w-2 at most.
				if(pull[0] < w-2){ 
					pushLoc[0] = (short)(pull[0] + 1);
					pushLoc[1] = pull[1]; 
					if(parent.areaSelector.visitedHere[pushLoc[0]][pushLoc[1]] == false){
						PixelSignature.generateFromImage(parent, pushLoc[0], pushLoc[1], pushbackSig);
						
						globalTemporalDifference = PixelSignature.TemporalDiff(referenceSig, pushbackSig);
						localTemporalDifference = PixelSignature.TemporalDiff(spSig, pushbackSig);
						
						if(Rimmer.DarkerThan(colourAt(pushLoc),colourAt(pull))){
							localTemporalDifference /= 1.2;
						}
						
						if( globalTemporalDifference <= GLOBAL_TEMPORAL_LIMIT
							|| localTemporalDifference <= LOCAL_TEMPORAL_LIMIT ){
							stack.push((short)pushLoc[0], (short)pushLoc[1]);
						}
					}
				}
				// mark this pixel as 'hit'
				parent.areaSelector.visitedHere[pull[0]][pull[1]] = true;
			}
			
			// remove areas that are in other layers from parent.areaSelector.visitedHere:
			Log.d("floodfill", "removing entries from other-layers from parent.areaSelector.visitedHere");
			// otherLayers is read in row-major order (y*width+x), matching the pixel array, while
			// visitedHere is indexed [x][y].
			int ii = 0;
			for(int yy = 0;yy < parent.IMAGE_HEIGHT; yy++){
				for(int xx=0;xx < parent.IMAGE_WIDTH; xx++){
					if( parent.areaSelector.otherLayers.get(ii) ){
						parent.areaSelector.visitedHere[xx][yy] = false;
					}
					ii++;
				}
			}
			
			Log.d("flood fill", "finding edge-spots to paint");
			int step2 = 0;
			final int stepCap = 5000;
			final short[][] poss = new short[stepCap][2];
			// Index of the last stored boundary point, -1 while none are stored; step2 counts
			// every interior pixel visited.
			int stepCount = -1;
			for(short i=1;i<parent.IMAGE_WIDTH-1;i++){
				if(isCancelled()){ Log.d("FloodFill", "Cancelled"); LOCKED = false; return null; }
				for(short e=1;e<parent.IMAGE_HEIGHT-1;e++){
					// Capping the index at 4990 keeps the up to four increments in this iteration
					// within the 5000 rows, so later points overwrite the top slots.
					step2++; if(stepCount >= stepCap - 10){ stepCount = stepCap - 10; }
					final int distanceAnoying = 15;
					final int distanceAnoying2 = 12;
					final int distanceAnoying3 = 15;
					final int distanceAnoying4 = 20;
					
					// SCORERS:
					if( step2 % distanceAnoying == 0 ){
						if( parent.areaSelector.visitedHere[i][e] && 
								!parent.areaSelector.visitedHere[i+1][e] ){
							stepCount++; poss[stepCount][0] = i; poss[stepCount][1] = e;
						}
					}
					if( step2 % distanceAnoying2 == 0 ){
						if( parent.areaSelector.visitedHere[i][e] &&
								!parent.areaSelector.visitedHere[i][e+1] ){
							stepCount++; poss[stepCount][0] = i; poss[stepCount][1] = e;
						}
					}
					if( step2 % distanceAnoying3 == 0 ){
						if( parent.areaSelector.visitedHere[i][e] &&
								!parent.areaSelector.visitedHere[i-1][e] ){
							stepCount++; poss[stepCount][0] = i; poss[stepCount][1] = e;
						}
					}
					if( step2 % distanceAnoying4 == 0 ){
						if( parent.areaSelector.visitedHere[i][e] &&
								!parent.areaSelector.visitedHere[i][e-1] ){
							stepCount++; poss[stepCount][0] = i; poss[stepCount][1] = e;
						}
					}
				}
			}
			
			if(isCancelled()){ Log.d("FloodFill", "Cancelled"); LOCKED = false; return null; }
			
			Log.d("floodfill", "add from parent.areaSelector.visitedHere array to layer");
			Layer l = parent.getSelectedLayer();
			int ll = 0;
			
			for(int yy = 0;yy < parent.IMAGE_HEIGHT; yy++){
				if(isCancelled()){ Log.d("FloodFill", "Cancelled"); LOCKED = false; return null; }
				for(int xx=0;xx < parent.IMAGE_WIDTH; xx++){
					if( parent.areaSelector.visitedHere[xx][yy] ){
						// Every region pixel is handed to the selected layer using the full pixel
						// array and its row-major index.
						l.addPixelToLayer(parent.originalBitmapPixels, ll);
					}
				ll++;
				}
			}
			l.despeckle(parent.areaSelector.otherLayers,5);
			
			long t1 = System.currentTimeMillis();
			int ijk = stepCount;
			int at = 0;
			Log.d("floodfill", "number of locations to paint:" + ijk + "");
			// Points are taken from the top down, two slots at a time, and the loop stops once the
			// index falls below 2.
			while( stepCount >= 2 ){
				if(isCancelled()){ Log.d("FloodFill", "Cancelled"); LOCKED = false; return null; }
				
				// Every 50 points, publishes tag 1 with the current index and the starting index.
				if(at % 50 == 0){ publishProgress(new int[][]{ new int[]{stepCount, ijk}, new int[]{1} }); } at++;
				
				// paint and reduce
				short[] paintPoss = poss[stepCount];
				stepCount -= 2;
				
				if( paintPoss != null ){
					// Runs a fresh area selection at the boundary point and merges the selected
					// area into the same layer.
					parent.areaSelector.select( paintPoss[0], paintPoss[1], false, false );
					parent.areaSelector.addLastSelectedAreaToLayer(l);
				}
				
				// skip more locations the longer painting takes
				if( System.currentTimeMillis() > t1 + 800 ){
					stepCount /= 1.01;
				}
				if( System.currentTimeMillis() > t1 + 2_000 ){
					stepCount /= 1.1;
				}
				if( System.currentTimeMillis() > t1 + 3_000 ){
					stepCount /= 1.2;
				}
			}
			
			l.despeckle(parent.areaSelector.otherLayers,5);
			
			Log.d("flood fill", "flood fill completed");
			
			System.gc();
		} catch (Exception e){
			return null;
		}
        return new int[]{2,2};
    }

	@Override  
    protected void onProgressUpdate(int[]... value) {
		super.onProgressUpdate(value);
		int distanceHome = 0;
		int progressDelta = 0;
		int scaledProgress = 0;
		
		int progress = -1;
		int scale = -1;
		// floodfill
		if( value[1][0] == 0 ){
			progress = value[0][0];
			scale = value[0][1];
			
			// pix-stack depth progress
			if(scale >= maximumSeenStackSize){
				maximumSeenStackSize = scale;
			} else {
				distanceHome = Math.max(0, maximumSeenStackSize - scale);
				distanceHome *= 50;
				scaledProgress = distanceHome / maximumSeenStackSize;
			}
		}
		
		// edge-spot painting
		if( value[1][0] == 1 ){
			int prog = value[0][0];
			int scl = value[0][1];
			// For tag 1, a start index of 400 and a current index of 100 give 300*50/400 + 50 =
			// 87.
			distanceHome = (scl - prog)*50;
			progressDelta = distanceHome / scl + 50;
		}
	}
}
