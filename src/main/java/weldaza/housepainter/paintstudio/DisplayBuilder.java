package weldaza.housepainter.paintstudio;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.util.ArrayList;

import weldaza.housepainter.Rimmer;
import weldaza.housepainter.layers.Layer;

public class DisplayBuilder {
    static String tag = "DisplayBuilder";

    Paint layerPaint;
    PaintStudio parent;

    RectQueue dirtyRectsFromBrush;//regions of the overlay that have been drawn into and still need compositing
    ArrayList<Rect> dirtyRectsToDrawOnScreen = new ArrayList<Rect>();

    public DisplayBuilder(PaintStudio p) {
        parent = p;
        layerPaint = new Paint();
        dirtyRectsFromBrush = new RectQueue();
    }

    int brushStrokesSeen = 0;

    //Counts brush-strokes; when forced or on the 10th stroke, draws the pending dirty rects,
    //regenerates the luma stats of every layer and then queues the whole image for redrawing.
    //Returns true if the stats were regenerated.
    public boolean midToolGenerateStats(boolean force) {
        boolean statsGenerated = false;

        brushStrokesSeen++;

        // Without force, only the 10th call matches, since brushStrokesSeen is compared for
        // equality and is not reset here.
        if(force || brushStrokesSeen == 10) {
            // Pending rects are composited before the stats are regenerated, and the whole image
            // is queued afterwards so the next drawing pass covers every pixel.
            drawDirtyRectsIntoMixingPixels(false, -1);  
            generateLumaStatsForLayers();
            encueEntireImageIntoDirtyRects();
            statsGenerated = true;
        }
        return statsGenerated;
    }
    
    public void destroy() {
        Log.d(tag,"being called to destroy. this:"+this);
        parent = null;
    }
    
    public void generateLumaStatsForLayers(){
        for(Layer l : parent.getAllLayers()) {
            if (l != null) {
                l.generateLumaStats(parent);
            }
        }
    }
    
    public synchronized void drawDirtyRectsIntoMixingPixels(boolean emptyWithTransparencyFirst, int onlyLayer) {
        long startms = System.currentTimeMillis();
        try {
            //when emptying first, every layer has to be redrawn
            if(emptyWithTransparencyFirst) onlyLayer = -1;

            //get the dirtyrects passed by the brush tool
            dirtyRectsFromBrush.copyInto(dirtyRectsToDrawOnScreen);

            // If nothing is queued, this returns without drawing.
            if(dirtyRectsToDrawOnScreen.size() == 0)return;
            //build the union of all the rects into a single rect
            Rect unionOfAllDirtyRects = new Rect(dirtyRectsToDrawOnScreen.get(0));
            for (Rect r : dirtyRectsToDrawOnScreen) {
                unionOfAllDirtyRects.union(r);
            }

            //forget the dirtyRects
            dirtyRectsToDrawOnScreen.clear();

            if (emptyWithTransparencyFirst) {
                // Pixels inside the union that belong to no layer end up transparent.
                putTransparentSquareInMixingPixels(unionOfAllDirtyRects, true);
            }

            //draw the layers in order, later layers overwrite earlier ones
            for (int l = 0; l < parent.getAllLayers().length; l++) {//for all layers in the parent
                // -1 means all layers. Where layers overlap, the higher index is drawn last and
                // wins.
                if (onlyLayer == -1 || onlyLayer == l)
                    buildCompositPixelsFromSingleLayerIntoMixingPixelsAddition(unionOfAllDirtyRects, parent.getAllLayers()[l]);
            }
        }
        catch(Exception e) {
            
        }
        long endms = System.currentTimeMillis();
    }

    //allows places with access to this instance to tell us the regions they have just drawn into.
    synchronized void encueRectIntoDirtyRects(Rect r) {
        // Synchronized with drawDirtyRectsIntoMixingPixels, so a rect is not added while the queue
        // is being copied.
        dirtyRectsFromBrush.add(r);
        
    }

    synchronized void encueEntireImageIntoDirtyRects() {
        // Inclusive bounds, hence the -1.
        dirtyRectsFromBrush.add(new Rect(0,0,parent.IMAGE_WIDTH-1,parent.IMAGE_HEIGHT-1));
    }
 
    public void putTransparentSquareInMixingPixels(Rect d, boolean transparent) {
        int w = parent.originalBitmap.getWidth();
        // This aliases the caller's rect, so the clamping below changes the caller's rect in
        // place.
        Rect dirty=d;
	
        // Rects are inclusive: right and bottom are the last pixel drawn. An inverted rect draws
        // nothing.
        if (dirty.bottom < dirty.top || dirty.right < dirty.left) {
            return;
        }
	
        if(dirty.right > parent.IMAGE_WIDTH - 1)
            dirty.right = parent.IMAGE_WIDTH - 1;
        if(dirty.bottom > parent.IMAGE_HEIGHT - 1)
            dirty.bottom = parent.IMAGE_HEIGHT - 1;
        if(dirty.top < 0)
            dirty.top = 0;
        if(dirty.left < 0)
            dirty.left = 0;
        int globalIndex;
	
        if(transparent) {
            for(int y = dirty.top; y <= dirty.bottom; y++) {
                for(int x = dirty.left; x <= dirty.right; x++) {
                    // The row stride is the original bitmap's width.
                    globalIndex = y * w + x;
                    parent.mixingPixels[globalIndex] = Color.TRANSPARENT;
                }
            }
        }
        else {
            for(int y = dirty.top; y <= dirty.bottom; y++) {
                for(int x = dirty.left; x <= dirty.right; x++) {
                    globalIndex = y * w + x;
                    parent.mixingPixels[globalIndex] = parent.originalBitmapPixels[globalIndex];
                }
            }
        }
    }



    public int buildCompositePixelHSV(Layer focussedLayer, int localLuma) {
        // A grey pixel, so its HSV value is localLuma/255.
        int localPixel = Color.rgb(localLuma, localLuma, localLuma);

        float[] localPixelHSV = new float[3];
        Color.colorToHSV(localPixel, localPixelHSV);

        float[] layerColorHSV = new float[3];
        Color.colorToHSV(focussedLayer.layerColor, layerColorHSV);
        //if it's not very colourful, then gamma the darkness, so that darkness is preserved as far as possible
        if(layerColorHSV[1] < 0.6) {
            layerColorHSV[2] = Rimmer.GammaCorrectionFloat(layerColorHSV[2]);
        }

        float[] layerOriginalColour = new float[3];
        Color.RGBToHSV(focussedLayer.averageRed,focussedLayer.averageBlue,focussedLayer.averageGreen,layerOriginalColour);
        
        float lumaDiffBetweenAverageAndLocal = localPixelHSV[2] - layerOriginalColour[2];
        
        float[] finalRenderColour = new float[3];

        finalRenderColour[0] = layerColorHSV[0];
        finalRenderColour[1] = layerColorHSV[1];
                
        //the local difference only tugs the layer-colour where the local is darker than the average
        finalRenderColour[2] = layerColorHSV[2];
        if(lumaDiffBetweenAverageAndLocal < 0)
            finalRenderColour[2] = layerColorHSV[2] + lumaDiffBetweenAverageAndLocal / 2;

        return Color.HSVToColor(255, finalRenderColour);
    }

    public int buildCompositePixel(Layer focussedLayer, int localLuma) {
        float averageLuma = (focussedLayer.averageLuma + focussedLayer.averageLuma)/2;

        int lumaFromLayer = focussedLayer.layerLuma;

        int redFromLayer = focussedLayer.layerRed;
        int greenFromLayer = focussedLayer.layerGreen;
        int blueFromLayer = focussedLayer.layerBlue;

        //special gamma correction pre-step for non-saturated layer-colours
        float[] hsv = new float[3];
        Color.RGBToHSV(redFromLayer, greenFromLayer, blueFromLayer, hsv);
        if(hsv[1] < 0.4) {
            redFromLayer = Rimmer.GammaCorrection(redFromLayer);
            greenFromLayer = Rimmer.GammaCorrection(greenFromLayer);
            blueFromLayer = Rimmer.GammaCorrection(blueFromLayer);
        } 

        int effectiveLumaDifference = (int) (localLuma - averageLuma);
        int effectiveRed;
        int effectiveGreen;
        int effectiveBlue;

        //where the local pixel is darker than the average, exaggerate the difference with an exponent that grows with the layer's luma
        if(effectiveLumaDifference < 0) {
            // The exponent ranges from 1.0 for a black layer colour to 1.1 for a white one.
            float gamma = 1 + ((float)lumaFromLayer/255.0f)/10.0f;
            // Example with layerLuma 255 (gamma 1.1) and a difference of -20: 20^1.1 is about
            // 26.99, which becomes -26, then -26/1.1 truncates to -23. With layerLuma 0 the same
            // difference becomes -18.
            effectiveLumaDifference = (int) ((int) -Math.pow((float) -effectiveLumaDifference, gamma) / 1.1);
        }
        effectiveRed = redFromLayer + (effectiveLumaDifference);
        effectiveGreen = greenFromLayer + (effectiveLumaDifference);
        effectiveBlue = blueFromLayer + (effectiveLumaDifference);

        // Clamped to 0..255 before the HSV conversion.
        if(effectiveRed > 255)effectiveRed = 255;
        if(effectiveGreen > 255)effectiveGreen = 255;
        if(effectiveBlue > 255)effectiveBlue = 255;

        if(effectiveRed < 0)effectiveRed = 0;
        if(effectiveGreen < 0)effectiveGreen = 0;
        if(effectiveBlue < 0)effectiveBlue = 0;
        
        float[] hslEffective = new float[3];
        Color.RGBToHSV(effectiveRed,effectiveGreen,effectiveBlue,hslEffective);

        float[] hslLayer = new float[3];
        // The reference is the layer colour before gamma correction.
        Color.RGBToHSV(focussedLayer.layerRed,focussedLayer.layerGreen,focussedLayer.layerBlue,hslLayer);

        //when the newly generated pixel is darker than the layer-pixel, its saturation is capped at the layer-pixel's saturation
        if(hslEffective[2] < hslLayer[2] && hslEffective[1] > hslLayer[1]) {
            hslEffective[1] = hslLayer[1];
        }

        //lock the new pixel to the hue of the layer
        hslEffective[0] = hslLayer[0];

        int finalColor = Color.HSVToColor(hslEffective);
        
        return finalColor;
    }

    public float shineyNess(int pixelIndex, Layer l) {
        float[] localHsv = new float[3];
        Color.colorToHSV(parent.originalBitmapPixels[pixelIndex], localHsv);

        float localLuma = localHsv[2];
        float localSaturation = localHsv[1];
        
        float[] compositeHsv = new float[3];
        compositeHsv[0] = 0;
        compositeHsv[1] = 1;
        compositeHsv[2] += (1.0F - localSaturation); //if saturation value is 0, this equals 1.0
        compositeHsv[2] += (localLuma);
        // Only the value slot feeds the result: ((1 - localSaturation) + localLuma) * 127 / 2,
        // which ranges from 0 to 127. White gives 127, and fully saturated black gives 0.
        compositeHsv[2] *= 127;

        return (compositeHsv[2] / 2);

    }

    //paints every pixel of the layer inside the rect with the layer's colour for that pixel's luma
    synchronized public void buildCompositPixelsFromSingleLayerIntoMixingPixelsAddition(Rect d, Layer focussedLayer) {
        int w = parent.IMAGE_WIDTH;
        int localLuma = -1;
        int h = parent.IMAGE_HEIGHT;
        // Copied, so clamping leaves the caller's rect untouched.
        Rect dirty = new Rect(d);

        if (dirty.bottom < dirty.top || dirty.right < dirty.left) {
            return;
        }
	
        if(dirty.right > w - 1)
            dirty.right = w - 1;
        if(dirty.bottom > h - 1)
            dirty.bottom = h - 1;
        if(dirty.top < 0)
            dirty.top = 0;
        if(dirty.left < 0)
            dirty.left = 0;
        int globalIndex = 0;

        // Layers without pixels contribute nothing.
        if(focussedLayer == null || focussedLayer.pixelCount < 1)
            return;

        if(parent.HIGH_QUALITY) {
            for (int y = dirty.top; y <= dirty.bottom; y++) {
                for (int x = dirty.left; x <= dirty.right; x++) {
                    // Row-major index. For example, x=3, y=2 and w=100 give 203.
                    globalIndex = y * w + x;
                    if (focussedLayer.allPixels.get(globalIndex)) {
                        // The mask keeps the index within 0..255 for lumaToColour.
                        localLuma = parent.hiDetailLuma[globalIndex] & 0xFF;

                        //paint the layer at the colour for the luma of the pixel
                        parent.mixingPixels[globalIndex] = focussedLayer.lumaToColour[localLuma];

                    }
                }
            }
        }
        else {
            for(int y = dirty.top; y <= dirty.bottom; y++) {
                for(int x = dirty.left; x <= dirty.right; x++) {
                    globalIndex = y * w + x;
                    if(focussedLayer.allPixels.get(globalIndex)) {

                        // The mean of the three channels stays within 0..255. For example,
                        // (200+100+30)/3 = 110.
                        localLuma = (Color.red(parent.originalBitmapPixels[globalIndex]) + Color.green(parent.originalBitmapPixels[globalIndex]) + Color.blue(parent.originalBitmapPixels[globalIndex]))/3;

                        parent.mixingPixels[globalIndex] = focussedLayer.lumaToColour[localLuma];

                    }
                }
            }
        }
    }

    synchronized public void pushMixingPixelsIntoOverlayBitmap() {
        // Also covers the state after destroy, when parent is null.
        if(parent == null || parent.overlayBitmap == null || parent.originalBitmap == null || parent.originalBitmap.isRecycled() || parent.mixingPixels == null)return;
        try{
        // mixingPixels must hold at least IMAGE_WIDTH * IMAGE_HEIGHT entries, with a row stride of
        // IMAGE_WIDTH.
        parent.overlayBitmap.setPixels(parent.mixingPixels, 0, parent.IMAGE_WIDTH, 0, 0, parent.IMAGE_WIDTH, parent.IMAGE_HEIGHT);
        }
        catch(NullPointerException e) {
            
        }
    }

}
