/*
 * Holds one avatar layer piece and turns its SVG resource into a cropped, recoloured bitmap,
 * cached once per selected color. Callers register color replacements per icon color with
 * addRenderColors, set selectedColor, then call buildAndLoadDrawable. That method finds the raw
 * resource by bodyPartName, applies the replacements registered for the selected color, renders
 * the picture and crops it using the layer's entry from getLayerImageDimensions. It stores the
 * result in imageCache under that color, where getCachedImage and isDrawableLoadedInCache read it
 * and recycleInactiveBitmaps and clearCache free it. checkBitmapFitsInMemory is a separate static
 * estimate of free heap.
 */
package com.dorlavan.avatarstudio.domain;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.util.Log;

import com.dorlavan.svgandroid.ColorSwap;
import com.dorlavan.svgandroid.ColorSwaps;
import com.dorlavan.svgandroid.SVG;
import com.dorlavan.svgandroid.SVGParser;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BodyPart implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Layer numbers run from 1 to 24. getLayerImageDimensions has one branch per value and returns
	 * null for anything else, so a part's layer must stay within this set.
	 */
	public static final int LAYER_LOGO = 1;
	public static final int LAYER_HEADGEAR_FRONT = 2;
	public static final int LAYER_HAIR_FRONT = 3;
	public static final int LAYER_MASK = 4;
	public static final int LAYER_NOSE = 5;
	public static final int LAYER_EYEBROWS = 6;
	public static final int LAYER_MOUTH = 7;
	public static final int LAYER_EYES = 8;
	public static final int LAYER_FACIAL_FEATURES = 9;
	public static final int LAYER_HEAD = 10;
	public static final int LAYER_HEADGEAR_MIDDLE = 11;
	public static final int LAYER_CAPE_TOP = 12;
	public static final int LAYER_JACKET = 13;
	public static final int LAYER_BELT = 14;
	public static final int LAYER_GLOVES = 15;
	public static final int LAYER_BOOTS = 16;
	public static final int LAYER_PATTERN = 17;
	public static final int LAYER_CLOTHING_TOP = 18;
	public static final int LAYER_CLOTHING_BOTTOM = 19;
	public static final int LAYER_BODY = 20;
	public static final int LAYER_CAPE = 21;
	public static final int LAYER_HAIR_BACK = 22;
	public static final int LAYER_HEADGEAR_BACK = 23;
	public static final int LAYER_BACKGROUND = 24;
	
	private int bodyPartId;
	private String bodyPartName;
	private int layer;
	private int bodySetId;
	private int bodySetTypeId;
		
	/**
	 * Keyed by icon color; each inner map takes an original color to its replacement, as filled by
	 * addRenderColors.
	 */
	private Map<Integer, Map<Integer, Integer>> renderColors;
	/**
	 * Keyed by the selectedColor a bitmap was built for, so returning to an earlier color reuses
	 * its render instead of parsing the SVG again. The values are cast to BitmapDrawable by the
	 * getter and the recycle methods.
	 */
	private Map<Integer, Drawable> imageCache;
	
	private int selectedColor;
	private boolean flipped;
		
	public BodyPart(int bodyPartId, String bodyPartName, int layer, int bodySetId, int bodySetTypeId) {
		super();
		
		this.bodyPartId = bodyPartId;
		this.bodyPartName = bodyPartName;
		this.layer = layer;
		this.bodySetId = bodySetId;
		this.bodySetTypeId = bodySetTypeId;
		
		renderColors = new HashMap<Integer, Map<Integer, Integer>>();
		imageCache = new HashMap<Integer, Drawable>();
		
		// Starts at 0, so until a setter runs, the cache and the render maps are read under key 0.
		selectedColor = 0;
		flipped = false;
		
	}
	
	public int getBodyPartId() {
		return bodyPartId;
	}
	public String getBodyPartName() {
		return bodyPartName;
	}
	public int getLayer() {
		return layer;
	}
	public int getBodySetId() {
		return bodySetId;
	}
	public int getBodySetTypeId() {
		return bodySetTypeId;
	}
	public Map<Integer, Drawable> getImageCache() {
		return imageCache;
	}
	public int getSelectedColor() {
		return selectedColor;
	}
 
	public boolean isFlipped() {
		return flipped;
	}
	
	public void setBodyPartId(int bodyPartId) {
		this.bodyPartId = bodyPartId;
	}
	public void setBodyPartName(String bodyPartName) {
		this.bodyPartName = bodyPartName;
	}
	public void setLayer(int layer) {
		this.layer = layer;
	}
	public void setBodySetId(int bodySetId) {
		this.bodySetId = bodySetId;
	}
	public void setBodySetTypeId(int bodySetTypeId) {
		this.bodySetTypeId = bodySetTypeId;
	}
	public void setImageCache(Map<Integer, Drawable> imageCache) {
		this.imageCache = imageCache;
	} 
	public void setSelectedColor(int selectedColor) {
		this.selectedColor = selectedColor;
	}
	
	public void setFlipped(boolean flipped) {
		this.flipped = flipped;
	}
	
	/**
	 * Returns null when no render colors were added for iconColor.
	 */
	public Map<Integer, Integer> getRenderingMap(int iconColor) {
		return renderColors.get(iconColor);
	}
	
	/**
	 * Adds or overwrites one original-to-replacement pair under iconColor, creating the inner map
	 * on first use. A repeated iniColor replaces the earlier endColor.
	 */
	public void addRenderColors(int iconColor, int iniColor, int endColor) {
		if(renderColors == null) {
			renderColors = new HashMap<Integer, Map<Integer,Integer>>();
		}
		if(renderColors.containsKey(iconColor)) {
			Map<Integer, Integer> renderingMap = renderColors.get(iconColor);
			renderingMap.put(iniColor, endColor);
		} else {
			Map<Integer, Integer> renderingMap = new HashMap<Integer, Integer>();
			renderingMap.put(iniColor, endColor);
			renderColors.put(iconColor, renderingMap);
		}
	}
	
	public void buildAndLoadDrawable(Context context, Resources res, String packagename, float imageQuality) {
		
		// Does nothing when an entry for selectedColor already exists, so a rebuild for the same
		// color takes effect only after clearCache or recycleInactiveBitmaps removes it.
		if(!imageCache.containsKey(selectedColor)) {
			
			
			float scale = res.getDisplayMetrics().density;  
			
			// Converts SVG units to pixels: with density 2 and imageQuality 1 it is 0.643 × 2 × 1
			// = 1.286.
			double multiplier = (0.643 * scale) * imageQuality; // Base multiplier for SVG files. Multipled by context.getResources().getDisplayMetrics().density; 
			
			ColorSwaps colorSwaps = new ColorSwaps();  
			
			// Only the pairs registered for the current selectedColor become ColorSwaps; with none
			// registered, the SVG renders in its own colors.
			Map<Integer, Integer> renderingMap = renderColors.get(selectedColor);
        	if(renderingMap != null){
        		for(Map.Entry<Integer, Integer> entry : renderingMap.entrySet()) {      		
        			
        			// Each original color key is lowered by 16777216 before being paired with its
        			// unchanged replacement, so a key of 16777216 + 255 becomes 255.
        			Integer colorKey = entry.getKey() - 16777216;
        			Integer color = entry.getValue();
        			
        			ColorSwap colorSwap = new ColorSwap(colorKey, color);   
        			colorSwaps.add(colorSwap);	
        			
        		}         	
        	} 
        	
			String resName = this.bodyPartName;           
			// getIdentifier returns 0 when no raw resource with this name exists in packagename.
			int resId = res.getIdentifier(resName, "raw", packagename);
			
            try {
            	
            	SVG svg = SVGParser.getSVGFromResource(res, resId, colorSwaps);    
        		Picture pic = svg.getPicture(); 
        		
        		// The whole picture is rasterised at multiplier scale, truncated to whole pixels,
        		// before any cropping.
        		int w = (int) (pic.getWidth() * multiplier); 
    			int h = (int) (pic.getHeight() * multiplier);
    			
    			Bitmap bb = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);
        		Canvas canvas = new Canvas(bb);
        		canvas.drawPicture(pic, new Rect(0,0,w,h));
        		
        		List<Integer> dimensions = getLayerImageDimensions();
            	
        		// Specify an width and height for the resulting image bitmap, wil be proportional to screen size
        		int endImageWidth = (int) (dimensions.get(0) * scale * imageQuality);
        		int endImageHeight = (int) (dimensions.get(1) * scale * imageQuality);            		
        		// Layers 11 and 23 have no image area (0 x 0): nothing is cached for them.
        		if (endImageWidth == 0 || endImageHeight == 0) {
        			// The full render is freed before the early return, since nothing else refers
        			// to it.
        			bb.recycle();
        			return;
        		}
        		
        		// Specify the left, top, right and bottom coordinates of the crop area
        		int srcImageLeftCropPt = (int) (dimensions.get(2) * multiplier);
        		int srcImageTopCropPt = (int) (dimensions.get(3) * multiplier);
        		int srcImageRightCropPt = (int) (dimensions.get(4) * multiplier);
        		int srcImageBottomCropPt = (int) (dimensions.get(5) * multiplier);
        		
        		// For a LAYER_NOSE part at density 2 and quality 1, the target is 60 × 64 pixels
        		// and the crop box is (324, 381, 383, 446) in the full render. That is a 59 × 65
        		// region, stretched to fill the bitmap.
        		Bitmap bmp = Bitmap.createBitmap(endImageWidth, endImageHeight, Bitmap.Config.ARGB_8888);
        		Canvas c = new Canvas(bmp);   
        		RectF rectf = new RectF(0,0,endImageWidth,endImageHeight);  
        		Rect cropRect = new Rect(srcImageLeftCropPt,srcImageTopCropPt, srcImageRightCropPt, srcImageBottomCropPt);
        		// The crop box is in pixels of bb, which is why its values use multiplier while
        		// the target size uses only density and quality.
        		c.drawBitmap(bb, cropRect, rectf, null);  
        		
        		BitmapDrawable bmd = new BitmapDrawable(bmp);    
        		
        		//recycle the bitmap memory
        		bb.recycle();
        		
        		// Only successful builds are cached, so after a NotFoundException the cache is
        		// unchanged and a later call tries again.
        		imageCache.put(this.selectedColor, bmd);
        		
            } catch (Resources.NotFoundException e) {  
            	// Logs the expected file name; the method then returns with nothing cached.
            	Log.i("BodyPart", "SVG file not found: " + resName + ".svg");
            } 
		}
		
	}
	
	/**
	 * Returns the bitmap built for the current selectedColor, or null if that color was never
	 * built or has been freed.
	 */
	public BitmapDrawable getCachedImage() {
		if(imageCache.containsKey(this.selectedColor)) {
			return (BitmapDrawable)imageCache.get(selectedColor); 
		} else {
			return null;
		}		
	}
	
	/**
	 * Layers whose dimensions are 0 × 0 never get an entry through buildAndLoadDrawable, so this
	 * stays false for them.
	 */
	public boolean isDrawableLoadedInCache() {
		return imageCache.containsKey(this.selectedColor);
	}	
	
	/**
	 * Walks the icon colors registered in renderColors, not the cache keys, so a cached color with
	 * no registered render colors is never freed here. Every cached entry other than selectedColor
	 * is recycled and removed; when currentBmpRecycled is true, the selected one goes as well.
	 */
	public void recycleInactiveBitmaps(String bodySetTypeId, boolean currentBmpRecycled) {
		Collection<Integer> keys = this.renderColors.keySet();
		for (Integer iconColor : keys) {			
			if(this.imageCache.containsKey(iconColor) && (iconColor != this.selectedColor || currentBmpRecycled == true)) {
				
					// The bitmap is recycled before its entry is dropped, so any caller still
					// holding this drawable must not draw it again.
					BitmapDrawable bmd = (BitmapDrawable) this.imageCache.get(iconColor);    
					Bitmap bmp = bmd.getBitmap();
					bmp.recycle();
					this.imageCache.remove(iconColor);
			}			
		}
	}
	
	/**
	 * Frees and removes the bitmap built for one color; a color with no entry is ignored.
	 */
	public void clearCache(int iconColor) {		
		if(this.imageCache.containsKey(iconColor)) {
			BitmapDrawable bmd = (BitmapDrawable) this.imageCache.get(iconColor); 
			Bitmap bmp = bmd.getBitmap();
			bmp.recycle();  
			this.imageCache.remove(iconColor);
		}		
	}
	
	/**
	 * Each list holds six values: the target width and height, later scaled by density and
	 * quality, then the crop box in SVG units, later scaled by multiplier. A layer outside the 24
	 * constants leaves the result null.
	 */
	private List<Integer> getLayerImageDimensions() {
		
		List<Integer> layerImageDimensions = null;
		
		// Specify an width and height for the resulting image bitmap, wil be proportional to screen size
		// Specify the left, top, right and bottom coordinates of the crop area
		
		if(this.getLayer() == LAYER_LOGO) {
			layerImageDimensions = Arrays.asList(51, 77, 235, 380, 315, 500);
		} else if (this.getLayer() == LAYER_HEADGEAR_FRONT) {        		
			layerImageDimensions = Arrays.asList(220, 168, 104, 14, 446, 276);
		} else if (this.getLayer() == LAYER_HAIR_FRONT) {        		
			layerImageDimensions = Arrays.asList(230, 257, 96, 60, 454, 460);
		} else if (this.getLayer() == LAYER_MASK) {        		
			layerImageDimensions = Arrays.asList(193, 170, 125, 129, 425, 394);
		} else if (this.getLayer() == LAYER_NOSE) {
			layerImageDimensions = Arrays.asList(30, 32, 252, 297, 298, 347);  
		} else if (this.getLayer() == LAYER_EYEBROWS) {        		
			layerImageDimensions = Arrays.asList(123, 26, 179, 228, 371, 268);
		} else if (this.getLayer() == LAYER_MOUTH) { 
			layerImageDimensions = Arrays.asList(84, 37, 210, 330, 340, 387);
		} else if (this.getLayer() == LAYER_EYES) {        		
			layerImageDimensions = Arrays.asList(122, 41, 180, 264, 370, 327);
		} else if (this.getLayer() == LAYER_FACIAL_FEATURES) {        		
			// Facial features, head and mask share one crop box, so their images line up when
			// stacked.
			layerImageDimensions = Arrays.asList(193, 170, 125, 129, 425, 394);
		} else if (this.getLayer() == LAYER_HEAD) {        		
			layerImageDimensions = Arrays.asList(193, 170, 125, 129, 425, 394);
		} else if (this.getLayer() == LAYER_HEADGEAR_MIDDLE) {        		
			layerImageDimensions = Arrays.asList(0, 0, 0, 0, 0, 0);
		} else if (this.getLayer() == LAYER_CAPE_TOP) {        		
			layerImageDimensions = Arrays.asList(158, 123, 153, 379, 397, 570);
		} else if (this.getLayer() == LAYER_JACKET) {        		
			layerImageDimensions = Arrays.asList(158, 323, 152, 360, 398, 863);
		} else if (this.getLayer() == LAYER_BELT) {        		
			layerImageDimensions = Arrays.asList(127, 206, 177, 467, 374, 787);
		} else if (this.getLayer() == LAYER_GLOVES) {        		
			layerImageDimensions = Arrays.asList(167, 113, 146, 440, 404, 615);
		} else if (this.getLayer() == LAYER_BOOTS) {        		
			layerImageDimensions = Arrays.asList(169, 164, 144, 631, 406, 886);
		} else if (this.getLayer() == LAYER_PATTERN) {        		
			layerImageDimensions = Arrays.asList(168, 327, 145, 345, 406, 854);
		} else if (this.getLayer() == LAYER_CLOTHING_TOP) {        		
			layerImageDimensions = Arrays.asList(158, 320, 152, 360, 398, 858);
		} else if (this.getLayer() == LAYER_CLOTHING_BOTTOM) {        		
			layerImageDimensions = Arrays.asList(116, 160, 185, 534, 365, 783);
		} else if (this.getLayer() == LAYER_BODY) {        		
			layerImageDimensions = Arrays.asList(158, 316, 153, 363, 398, 854);
		} else if (this.getLayer() == LAYER_CAPE) {        		
			layerImageDimensions = Arrays.asList(261, 254, 72, 390, 478, 785);
		} else if (this.getLayer() == LAYER_HAIR_BACK) {        		
			layerImageDimensions = Arrays.asList(269, 298, 66, 38, 484, 502);
		} else if (this.getLayer() == LAYER_HEADGEAR_BACK) {        		
			layerImageDimensions = Arrays.asList(0, 0, 0, 0, 0, 0);
		} else if (this.getLayer() == LAYER_BACKGROUND) {        		
			// The background crop starts at the origin and is the largest box: 550 × 960 SVG units
			// drawn into a 320 × 480 target.
			layerImageDimensions = Arrays.asList(320, 480, 0, 0, 550, 960);
		}
		
		return layerImageDimensions;
	}
	
	/**
	 * Treats width × height × bmpdensity as the requested byte count and compares it, plus a
	 * safety pad, with the VM limit minus current native heap use.
	 */
	public static boolean checkBitmapFitsInMemory(long bmpwidth, long bmpheight, float bmpdensity) {           
		long reqsize=(long) ((float)bmpwidth*bmpheight*bmpdensity); 

		long allocNativeHeap = Debug.getNativeHeapAllocatedSize();
		
		// add padding to check
		long heapPad=(long) Math.max(4*1024*1024,Runtime.getRuntime().maxMemory()*0.1);
		// check memory on device and memory allocated to native allocations
		if ((reqsize + heapPad) >= (Runtime.getRuntime().maxMemory()-allocNativeHeap)) {
		    return false;  
		} else {
		    return true; 
		}
	}
	
}
