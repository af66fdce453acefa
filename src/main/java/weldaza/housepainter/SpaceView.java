/*
 * Plays a full-screen credits animation on a SurfaceView while a riff loops from a SoundPool. A
 * thread started by begin repeatedly locks the surface canvas and draws a starfield, a zooming
 * banner that cycles through a logo and message lines, and a flickering flame. Positions live in a
 * 0..1000 virtual space that screenX and screenY scale to the canvas. Each frame measures the gap
 * since the previous one; a gap over 80 ms sheds stars and flame spikes and skips the sleep. Any
 * key or touch calls suicide, which stops the sound, ends the thread loop, waits for it and hides
 * the view.
 */
package weldaza.housepainter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;

public class SpaceView extends SurfaceView implements Runnable {
    Bitmap logo;
    /**
     * The screen sizes start at -1 and are overwritten each frame with the size of the locked
     * canvas.
     */
    int SCREEN_WIDTH = -1, SCREEN_HEIGHT = -1, streamID = 0;
    SoundPool soundPool;
    /**
     * allowed_to_run is the render loop's stop flag, and thread_finished is set by the thread when
     * it leaves the loop; suicide polls thread_finished.
     */
    boolean thread_finished = false, allowed_to_run = true;
    Thread thread;
    
    /**
     * Counts how many leading entries of stars are moved and drawn each frame. It starts at all 50
     * and drops by 5 per slow frame, down to 10.
     */
    int totalStarsToProcess = 50;
    Paint starPaint;
    star[] stars;
    String[] message;
    Banner banner;
    Flame flame;
    /**
     * Holds the end time of the previous frame, which playFrame compares with the current time to
     * set slow_computer. It is initialised 4 ms in the past.
     */
    long lastFrameAppeared;
    boolean slow_computer = false;
    
    
    public SpaceView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	construct(context);
    }
    
    public SpaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        construct(context);
    }
    
    public SpaceView(Context context) {
    	super(context);
        construct(context);
    }
    
    /**
     * Stops a recorded stream and releases the sound pool, printing and ignoring any exception
     * from the release. It then clears allowed_to_run and blocks in 100 ms steps until run has
     * exited, so the surface is no longer drawn to before the view is hidden.
     */
    void suicide() {
    	if (streamID!=0) soundPool.stop(streamID);
		try {
			soundPool.release();
			soundPool = null;
		} catch (Exception e) {e.printStackTrace(); }
    	allowed_to_run = false;
        while (!thread_finished) {
        	Util.sleep(100);
        }
        this.setVisibility(GONE);        
    }
    
    /**
     * Any key press ends the animation and consumes the event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	suicide();
    	return true;
    }
    
    /**
     * Any touch ends the animation and consumes the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	suicide();
    	return true;
    }
    
    
    /**
     * Returns early in the layout editor, so no bitmaps or paints are made there. Otherwise it
     * builds a 50-spike flame, 50 stars, the message list and the logo bitmap.
     */
    void construct(Context context) {
    	if (isInEditMode()) return;
        flame = new Flame(50);
        starPaint = new Paint();
        starPaint.setColor(Color.WHITE);
        stars = new star[50];
        for (int i =0; i < stars.length; i++) 
            stars[i] = new star();
        // Entry 0 is empty because Banner draws the logo instead of text when bannerTag is 0.
        message = new String[] {"","House Painter","By Example Studios","Greets to","Nightowl","Thanks a tonn!","Stats:","Time taken to reach version 1.0:","6 months","Total lines of code:","15500","Total girlfriends lost: 1","Total cats acquired: 1","Total coffees drank: 1044","Total amount spent on paint charts:","$0.00","Remember..","The Bali 9 need your help"};
        
        logo = BitmapFactory.decodeResource(getResources(),R.drawable.logo_150); 
        banner = new Banner();

        lastFrameAppeared = System.currentTimeMillis()-4;
    	
    }
    
    /**
     * Starts the show: creates a one-stream SoundPool and loads the riff, with a listener that
     * plays it looping once it has loaded. It then resets the banner and run flags and starts a
     * new render thread.
     */
    public void begin() {
		soundPool = new SoundPool(1,AudioManager.STREAM_MUSIC, 1);
		final int riffID=soundPool.load(this.getContext(),R.raw.riff,1);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			  public void onLoadComplete(SoundPool soundPool, int sampleId,int status) {
			     if (status == 0) soundPool.play(sampleId, 1.0f, 1.0f, 1,-1,1.0f);
			  }
		});
		soundPool.play(riffID,1.0f,1.0f,1,-1,1.0f);
        
        
        banner = new Banner();
        allowed_to_run = true;
    	thread_finished = false;
        this.setVisibility(VISIBLE);   
        thread = new Thread(this);
        thread.start();
    	
    }
    
    /**
     * Clears to black, moves and then draws the active stars, and paints the banner and flame on
     * top.
     */
    public void playFrame(Canvas c) {

        
        c.drawColor(Color.BLACK);

        for (int i=0; i < totalStarsToProcess; i++) stars[i].move(); 
        for (int i=0; i < totalStarsToProcess; i++) stars[i].draw(c); 
        banner.drawFrame(c);
        flame.drawFrame(c);
        
        long time = System.currentTimeMillis();
        // A frame counts as slow when more than 80 ms have passed since the previous frame ended.
        // Because run sleeps 60 ms between frames, only about 20 ms remain for posting and locking
        // the canvas.
        if (lastFrameAppeared < (time-80)) slow_computer=true;
        else slow_computer = false;
        
        // shed spikes and stars while frames are slow
        if (slow_computer && totalStarsToProcess > 10 && flame.spikes >8) {
        	// Each slow frame rebuilds the flame with 3 fewer spikes, floored at 8, and drops 5
        	// stars, floored at 10; for example, 50 spikes become 47, then 44. Nothing in this
        	// class raises either count again.
        	int totalSpikes = flame.spikes -3;
        	if (totalSpikes <=8) totalSpikes = 8;
        	flame= new Flame(totalSpikes);   
        	totalStarsToProcess-= 5;
        	if (totalStarsToProcess <= 10)totalStarsToProcess = 10;
        }
        
        // Stamped after drawing, so the next gap covers posting, the sleep and locking the canvas.
        lastFrameAppeared = System.currentTimeMillis();
    }
    
    /**
     * Loops until allowed_to_run is cleared, locking the canvas, recording its size, drawing a
     * frame and posting it. On any exception the canvas is still posted if it was obtained, so the
     * surface is not left locked. Skips the 60 ms sleep after a slow frame.
     */
    @Override
    public void run() {
    	
    	while(allowed_to_run) {
        Canvas c = null;
        
    	try { 
    		
    		c =  getHolder().lockCanvas();
    		SCREEN_HEIGHT = c.getHeight(); SCREEN_WIDTH = c.getWidth();
    		if (!(SCREEN_HEIGHT == -1 || SCREEN_WIDTH == -1)) { 
    			playFrame(c);     		} 
            getHolder().unlockCanvasAndPost(c);
    	} catch (Exception e) {
    		//do nothing
    		if (c!=null) try { getHolder().unlockCanvasAndPost(c); } catch (Exception e1) {}
    	}

    	if (!slow_computer) Util.sleep(60);
    	} 
    	// Tells suicide that this thread no longer touches the surface.
    	thread_finished = true;
    
    }
    
    /**
     * Maps a 0..1000 virtual coordinate to pixels; for example, 500 on a 720-pixel-wide canvas
     * gives 360.
     */
    double screenX(double n) { 
    	return ((SCREEN_WIDTH*n)/1000.0);
    }
    
    double screenY(double n) { 
    	return ((SCREEN_HEIGHT*n)/1000.0);
    }
    
    
    /**
     * Each star flies outward from the centre (500,500) at a speed that grows with its distance
     * and depth, and respawns near the centre once it leaves the 0..1000 square.
     */
    class star {
        double x, y, depth; //depth of 1 to 5    	
    	
        public star() { 
        	depth = Math.random()*4+1;
        	resetPosition(); 
        }
        
        /**
         * The step is (x-500)*depth/50; for example, x=600 with depth 2 gives 4 units per frame,
         * so stars speed up as they move out.
         */
        double Xvector() {
        	double xv = ((x-500)*depth*10);
        	return xv/500;
        }
                
        double Yvector() {
        	double yv = ((y-500)*depth*10);
        	return yv/500;
        }
        
        public void move() {
        	x+= Xvector();
        	y+= Yvector();
        	// Keeps the star while it is inside 0..1000 on both axes and respawns it otherwise.
        	if (!(y> 1000 || y< 0 || x> 1000|| x< 0)) return;
        	resetPosition();
        }
        
        /**
         * Respawns uniformly within 400 units of the centre on each axis, from 100 up to just
         * under 900.
         */
        public void resetPosition() {
        	double variance = 400;
        	x = 500-variance+(Math.random()*variance*2); 
        	y = 500-variance+(Math.random()*variance*2);        	
        }
        
        public void draw(Canvas c) {
        	// Brightness grows with horizontal step times depth squared, plus 10, capped at 255;
        	// for example, step 4 with depth 2 gives 4*4*2*2+10=74.
        	int absXVector = (int) (Math.abs(Xvector()*4*depth*depth))+10;
        	if (absXVector > 255) absXVector = 255;
        	int colour = Color.rgb(absXVector,absXVector,absXVector);
        	
        	starPaint.setColor(colour);
        	// The radius is 1 plus 1 pixel per whole 400 px of height, so a 1280-pixel height
        	// gives 4.
        	c.drawCircle((float)screenX(x),(float)screenY(y),1+(SCREEN_HEIGHT/400),starPaint);
        	
        }
    }
    
    /**
     * Zooms the current message, or the logo, from tiny to huge, then moves on to the next entry.
     */
    class Banner {
    	int bannerTag = 0;
    	long lastTextShown = System.currentTimeMillis();
    	double textPercentSize = 1;
    	double xOffset = 0;
    	Paint textPaint;
    	
    	public Banner() {
    		textPaint = new Paint();
    		textPaint.setColor(Color.YELLOW);
    		textPaint.setTextAlign(Paint.Align.CENTER);        		
    	}
    	
    	/**
    	 * Grows the size by 7% per step, twice over on slow frames, capped at 3600. Starting from
    	 * 1, it needs about 119 steps to reach 3000, where drawFrame changes the text.
    	 */
    	void moveText() {
    		textPercentSize*=1.07;
    		if (slow_computer) textPercentSize*=1.07;
    		if (textPercentSize > 3600) textPercentSize = 3600;
    		xOffset = (Math.sin((textPercentSize+1000)/2900) * screenX(textPercentSize));
    		
    	}    	
    	
    	public void drawFrame(Canvas c) {
    		double midX = screenX(500);
    		double midY = screenY(500);
    		if (System.currentTimeMillis() > lastTextShown+100)
    			moveText();
    		// The size is in thousandths of screen height, so 1000 fills the whole height. The
    		// baseline is pushed down by half the size so the text sits roughly centred.
    		textPaint.setTextSize((float) screenY(textPercentSize));
    		if (bannerTag !=0) c.drawText(message[bannerTag],(float) midX, (float) midY+(float) screenY(textPercentSize/2), textPaint);
    		// Entry 0 draws the logo centred on screen in a square whose side matches the current
    		// text height.
    		if (bannerTag == 0) { 
    			int height = ((int) screenY(textPercentSize))/2;
    			c.drawBitmap(logo,null,new Rect((int) midX-height,(int) midY-height, (int) midX+height,  (int) midY+height),textPaint);
    		}
    		if (textPercentSize >= 3000) changeText();    		
    	}
    	
    	/**
    	 * Advances to the next entry, wraps to 0 (the logo) after the last message, and restarts
    	 * the zoom at size 1.
    	 */
    	void changeText() {
    		bannerTag++;
    		if (bannerTag== message.length) bannerTag = 0;
    		textPercentSize = 1;
    	}
    	
    }
    
    
    /**
     * Draws a jagged fire edge along the bottom as stacked polylines whose points are
     * re-randomised every frame.
     */
    class Flame {
    	int spikes = 50;
    	int yellowHue = 200;
    	int redHue = 0;
    	Point[] points;
    	Paint paint = new Paint();

    	public Flame(int wantedSpikes) {
    		spikes = wantedSpikes;

    		points = new Point[spikes];
    		for(int i =0; i< spikes; i++) {
    			points[i] = new Point();
    			points[i].x = (i-1)*(1000/spikes);
    			points[i].y = 1000-(int)(Math.random()*70);
    		}
    		
    		paint.setColor(Color.RED);

    	}
    	
        public void drawFrame(Canvas c) {
        	
        	for(int i =0; i< spikes; i++) {
        		// Uses integer division: with 50 spikes the step is 1100/50=22, so points reach
        		// 1078 and the line runs past the right edge.
        		points[i].x = 1100/spikes*i;
        		// Each point sits 20 to 69 units above the bottom, and with a 20% chance up to 199
        		// units, which gives the tall flickers.
        		points[i].y = 1000-(int)(Math.random()*50)-20;
        		if (Math.random() < .2) points[i].y = 1000-(int)(Math.random()*200);
        	}
        	paint.setStrokeWidth(6);
        	if (slow_computer) paint.setStrokeWidth(11);
    		float[] hsv = new float[] {2,1,1}; 
			// Draws 50 copies of the polyline, each 4 units lower, or 25 copies 8 units apart on
			// slow frames. Their hue runs from 0 (red) and is capped at 50, so the lower copies
			// stay orange-yellow.
			for (int hue = 0; hue < 200; hue+=4) {
				if (slow_computer) hue+=4;
	    		hsv[0] = hue;
	    		if (hsv[0] > 50) hsv[0] = 50;
	    		int fireColour = Color.HSVToColor(hsv);
	    		paint.setColor(fireColour);
        	
	    		double lastx=0;
	    		double lasty=1000;
	    		for(int i =0; i< spikes; i++) {
	        		double drawX = screenX(points[i].x);
	        		double drawY = screenY(points[i].y+hue);

	        		c.drawLine((float) lastx, (float) lasty, (float) drawX, (float) drawY, paint);
	        		lastx = drawX;
	        		lasty = drawY;
	        		
	        	}
    		}
    			
        }   
    }
    
   
    /**
     * Clears the run flag if the view is garbage-collected.
     */
    @Override
    protected void finalize() throws Throwable {
    	super.finalize();
    	allowed_to_run = false;
    }
    
}
