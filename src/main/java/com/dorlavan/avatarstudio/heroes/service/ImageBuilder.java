package com.dorlavan.avatarstudio.heroes.service;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.Log;

import com.dorlavan.avatarstudio.domain.BodyPart;
import com.dorlavan.svgandroid.ColorSwap;
import com.dorlavan.svgandroid.ColorSwaps;
import com.dorlavan.svgandroid.SVG;
import com.dorlavan.svgandroid.SVGParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/*
 * Builds the full size avatar image from a list of body parts and
 * saves images and icons as PNG files.
 *
 * Body parts are either bitmap drawables (background images) or SVG raw
 * resources, which are rendered with their color swaps applied and then
 * cropped and scaled by the display density.
 */
public class ImageBuilder {
	public static final int TYPE_REGULAR_IMAGE = 1;
	public static final int TYPE_REGULAR_ICON  = 2;
	public static final int TYPE_HERO_IMAGE    = 3;
	public static final int TYPE_HERO_ICON     = 4;
	public static final int TYPE_REGULAR_ICONL = 5;
	public static final int TYPE_HERO_ICONL    = 6;
	
	private Resources mResources;
	private String mPackageName;
	private float mScale;
	private List<BodyPart> mRegularBodyPartList;
	private File mAvatarsDir;
	
	public ImageBuilder(Resources resources, String packageName, List<BodyPart> regularBodyPartList) {
		this.mResources = resources;
		this.mPackageName = packageName;
		mRegularBodyPartList = regularBodyPartList;
		mAvatarsDir = new File(Environment.getExternalStorageDirectory() + 
							   File.separator + "AvatarStudioHeroes" + File.separator + "Avatars" +
							   File.separator);
		mAvatarsDir.mkdirs();
		
		// Display density, for example 1.5 on hdpi screens; it converts layout units to pixels.
		mScale = mResources.getDisplayMetrics().density;
	}
	/**
	 * This constructor leaves resources, package name and scale unset, so only methods that do not
	 * use them work on an instance built this way.
	 */
	public ImageBuilder() {
		this.mResources = null;
		this.mPackageName = null;
		mRegularBodyPartList = null;
		mAvatarsDir = new File(Environment.getExternalStorageDirectory() + 
							   File.separator + "AvatarStudioHeroes" + File.separator + "Avatars" +
							   File.separator);
		mAvatarsDir.mkdirs();
	}
	
	public BitmapDrawable buildImage() {
		BitmapDrawable avatarBitmapDrawable = null;
		
		// The frame is 320 by 480 units scaled by density; for example, 640 by 960 px at density
		// 2.
		int w = (int) (320 * mScale);
		int h = (int) (480 * mScale);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas bitmapCanvas = new Canvas(bitmap);
		
		try {
			for (BodyPart bodyPart : mRegularBodyPartList) {
				int bodyPartId = bodyPart.getBodyPartId();
				// Parts with an id of 0 or less are treated as empty slots and not drawn.
				if (bodyPartId > 0) {
					Bitmap partBitmap = buildBitmap(bodyPart);
					if (partBitmap != null) {
						bitmapCanvas.drawBitmap(partBitmap, 0, 0, null);
						// The part has already been drawn onto the canvas, so its pixels are no
						// longer needed.
						partBitmap.recycle();
					}
				}	
			}
			
			// Any NullPointerException while drawing parts makes this method return null instead
			// of a partial image.
			avatarBitmapDrawable = new BitmapDrawable(bitmap);
		} catch (NullPointerException npe) {
		}
		
		return avatarBitmapDrawable;	
	}
	
	/**
	 * Builds the full size bitmap of a single body part, either from a
	 * bitmap drawable (background images) or from an SVG raw resource.
	 */
    private Bitmap buildBitmap(BodyPart bodyPart) {		
		Bitmap bb = null;
	    try {      		
	    	try {
				// body set type 20 holds the background images; parts 621 and 622 are rendered from SVG
				if (bodyPart.getBodySetTypeId() == 20
											&& bodyPart.getBodyPartId() != 621
											&& bodyPart.getBodyPartId() != 622) {
	    			
					String resourceFileName = bodyPart.getBodyPartName();
					
					// getIdentifier returns 0 for an unknown name, and getDrawable(0) throws
					// Resources.NotFoundException, which is logged below and leaves the result
					// null.
					int resourceId = mResources.getIdentifier(resourceFileName, "drawable", mPackageName);
			         
					//cast to BitmapDrawable to get at the bitmap
					BitmapDrawable bmd = (BitmapDrawable)mResources.getDrawable(resourceId);
					
					Bitmap bb_ = bmd.getBitmap();
					int bb_width =  (int) (320 * mScale); //this is what will end up as our full-size image
					int bb_height = (int) (480 * mScale);
					
					int srcImageLeftCropPt = (int) (0 * mScale);
					int srcImageTopCropPt = (int) (0 * mScale);
					
					int srcImageRightCropPt = (int) (320 * mScale);
					int srcImageBottomCropPt = (int) (480 * mScale);
					
					bb = Bitmap.createBitmap(bb_width, bb_height, Bitmap.Config.ARGB_8888);
					Canvas bbCanvas = new Canvas(bb);
					
					//this is the size of the viewport for this image
					RectF rectf = new RectF(0, 0, bb_width, bb_height);
					
					//this defines the crop region
					Rect cropRect = new Rect(srcImageLeftCropPt, 
											 srcImageTopCropPt,
											 srcImageRightCropPt, 
						  					 srcImageBottomCropPt);
					
					bbCanvas.drawBitmap(bb_, cropRect, rectf, null);
					
	    		} else {
					ColorSwaps rs = new ColorSwaps();
		
					// A null map means no swaps, so the SVG keeps its own colors.
					Map<Integer, Integer> renderingMap = bodyPart.getRenderingMap(bodyPart.getSelectedColor()); //currently selected bodyPart color
					if (renderingMap != null) {
		    		
						for (Map.Entry<Integer, Integer> entry : renderingMap.entrySet()) {
		        		
							// Rendering-map keys are stored offset by 0x01000000, so the swap
							// matches on the key minus that offset; for example, key 0x01FF0000
							// swaps color 0x00FF0000.
							Integer colorFrom = entry.getKey().intValue() - 0x01000000;
							Integer colorTo = entry.getValue();
		        		
							ColorSwap cs = new ColorSwap(colorFrom, colorTo);
							rs.add(cs);
						}
					}
		       
					String resourceFileName = bodyPart.getBodyPartName();		
					int resourceId = mResources.getIdentifier(resourceFileName, "raw", mPackageName);
		        	SVG svg = SVGParser.getSVGFromResource(mResources, resourceId, rs);
					Picture picture = svg.getPicture();
		        
					//scale the picture down from 550 to 320 units, then by display density
					int w = (int) (picture.getWidth() * 320f / 550f * mScale);
					int h = (int) (picture.getHeight() * 320f / 550f * mScale);
					Canvas canvas = null;
					Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
					canvas = new Canvas(bmp);
					canvas.drawPicture(picture, new Rect(0, 0, w, h));
			        
   		        	//cropping
   		        	if (bodyPart.getBodySetTypeId() == 20) {
   		        			
   						//target image pixel width and height
   						int bb_width =  (int) (320 * mScale); //this is what will end up as our full-size image
   						int bb_height = (int) (480 * mScale);

   						//point offsets for cropping srcImage before drawing it
   						int srcImageLeftCropPt = (int) (0 * mScale);
   						// The window from 39 to 519 is 480 units tall, the same as the target, so
   						// this crop shifts the image without scaling it; at density 1.5 it spans
   						// rows 58 to 778.
   						int srcImageTopCropPt = (int) (39 * mScale);
   						
   						int srcImageRightCropPt = (int) (320 * mScale);
   						int srcImageBottomCropPt = (int) (519 * mScale);
   						
   						bb = Bitmap.createBitmap(bb_width, bb_height, Bitmap.Config.ARGB_8888);
   						Canvas bbCanvas = new Canvas(bb);
   						
   						//this is the size of the viewport for this image
   						RectF rectf = new RectF(0, 0, bb_width, bb_height);
   						
   						//this defines the crop region
   						Rect cropRect = new Rect(srcImageLeftCropPt, 
   												 srcImageTopCropPt,
   												 srcImageRightCropPt, 
   							  					 srcImageBottomCropPt);
   						
   						bbCanvas.drawBitmap(bmp, cropRect, rectf, null);
   						
   						// The intermediate render is only needed until it has been drawn into bb.
   						bmp.recycle();

   						} else {
   						int bb_width =  (int) (320 * mScale);
   						int bb_height = (int) (480 * mScale);
   						//point offsets for cropping srcImage before drawing it
   						int srcImageLeftCropPt = (int) (0 * mScale);
   						// The window from 10 to 534 is 524 units tall and is drawn into 480 units,
   						// while 320 units of width go into 292. This shrinks the part to about
   						// 0.91 of its size.
   						int srcImageTopCropPt = (int) (10 * mScale);
   						
   						int srcImageRightCropPt = (int) (320 * mScale);
   						int srcImageBottomCropPt = (int) (534 * mScale);
   						
   						
   						bb = Bitmap.createBitmap(bb_width, bb_height, Bitmap.Config.ARGB_8888);
   						Canvas bbCanvas = new Canvas(bb);
   						
   						//this is the size of the viewport for this image
   						RectF rectf = new RectF(14 * mScale, 0 * mScale, 306 * mScale, 480 * mScale);
   						
   						//this defines the crop region
   						Rect cropRect = new Rect(srcImageLeftCropPt, 
   												 srcImageTopCropPt,
   												 srcImageRightCropPt, 
   							  					 srcImageBottomCropPt);

   						bbCanvas.drawBitmap(bmp, cropRect, rectf, null);
   						bmp.recycle();
					}
   		    	}
	    	} catch (NullPointerException npe) {
	    		
	    	}
	    } catch(Resources.NotFoundException nfe) {
			Log.w("ImageBuilder", "Could not find resource with name: " + bodyPart.getBodyPartName());
		}
	    
    	// Null when a resource is missing or a NullPointerException occurs; buildImage skips null
    	// parts.
    	return bb;
    }

    
    /**
     * Saves the image as a PNG in the app's private "avatars" directory. False when the file could
     * not be written; the bitmap is then left to the caller.
     */
    public boolean saveFile(Context context, BitmapDrawable imageBitmap, String filename) {
    	
    	File dir = context.getDir("avatars", 0);
    	Bitmap bitmap = imageBitmap.getBitmap();

    	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    	// PNG is lossless, so the quality value 100 has no effect.
    	bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);

    	File f = new File(dir, filename);
    	try {
    		// A failure here is ignored; opening the stream below creates the file anyway.
    		f.createNewFile();
    	} catch (IOException ioe) {
    	}

    	FileOutputStream out = null;
    		try {
    			out = new FileOutputStream(f);
    			out.write(bytes.toByteArray());
    			out.close();
    		} catch (FileNotFoundException e) {
    			return false;
    		} catch (IOException e) {
    			closeQuietly(out);
    			return false;
    		}
    	
    	// This recycles the caller's bitmap, so the drawable must not be drawn or saved again
    	// after this call.
        bitmap.recycle();
        return true;
    }
    
    /**
     * Loads a PNG from the app's private "avatars" directory.
     */
    public static Bitmap getFile(Context context, String filename) {
    	File dir = context.getDir("avatars", 0);
    	// This returns null when the file is missing or cannot be decoded.
    	Bitmap bmp = BitmapFactory.decodeFile(dir + "/" + filename);
    	return bmp;
    }
    
    //target image pixel width and height
	//srcImage pixel width and height
    public Bitmap transformImage(Bitmap srcImage, 
			  					 int endImageWidth, 
			  					 int endImageHeight,
			  					 int srcImageLeftCropPt,
			  					 int srcImageTopCropPt,
			  					 int srcImageRightCropPt,
			  					 int srcImageBottomCropPt) {
    	
	  	Bitmap bb = Bitmap.createBitmap(endImageWidth, endImageHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bb);
		
		//the size of the viewport for this image
		RectF rectf = new RectF(0, 0, endImageWidth, endImageHeight);
		
		//the crop region on the source image
		Rect cropRect = new Rect(srcImageLeftCropPt, 
								 srcImageTopCropPt,
								 srcImageRightCropPt, 
								 srcImageBottomCropPt);
		
		// The crop region is stretched to fill the whole output, so its aspect ratio is only kept
		// if it matches the end size.
		canvas.drawBitmap(srcImage, cropRect, rectf, null);
		return bb;
    }
 
    
    public void buildAndSaveIcons(Context context, String resourceExternalKey) {
    	
    	String resourceFileName = resourceExternalKey;		
		int resourceId = mResources.getIdentifier(resourceFileName, "raw", mPackageName);
		
		Picture picture = null;
		try {
	        ColorSwaps rs = new ColorSwaps();
        	SVG svg = SVGParser.getSVGFromResource(mResources, resourceId, rs);
	
        	// A null SVG writes no icons; the method only logs it.
        	if (svg == null) {
        		Log.w("", "file not found: " + resourceExternalKey);
        	} else {
        		Log.i("", "saving icon for file: " + resourceExternalKey);
				//render at 1x (mdpi), 1.5x (hdpi) and 2x (retina)
				for (int i = 1; i <= 3; i++) {
					float numtimes = 0;
					String directory = "";
					String filename = "";
	
					if (i == 1) {
						numtimes = 1f;
						directory = "mdpi";
						filename = resourceExternalKey + ".png";
					} else if (i == 2) {
						numtimes = 1.5f;
						directory = "hdpi";
						filename = resourceExternalKey + ".png";
					} else {
						numtimes = 2f;
						directory = "retina";
						// Only the 2x file gets the @2x suffix; the other two sizes share a name
						// and are kept apart by directory.
						filename = resourceExternalKey + "@2x.png";
					}
	
					picture = svg.getPicture();
		        
					// Example: a 48 by 48 picture produces 48, 72 and 96 px icons.
					int w = (int) (picture.getWidth() * numtimes);
					int h = (int) (picture.getHeight() * numtimes);
					Canvas canvas = null;
					Bitmap bmp = Bitmap.createBitmap(w, h,
							Bitmap.Config.ARGB_8888);
					canvas = new Canvas(bmp);
					canvas.drawPicture(picture, new Rect(0, 0, w, h));
	
					// saveIcon recycles bmp, so each pass renders a new bitmap.
					saveIcon(context, bmp, directory, filename);
							
				}
			}
        } catch (Resources.NotFoundException nfe) {
			Log.w("", "not found: " + resourceExternalKey);
		}
    }
    
    /**
     * Saves the icon as a PNG in the given directory on external storage.
     */
    public void saveIcon(Context context, Bitmap bmp, String directory, String filename) {
    	File sdCard = Environment.getExternalStorageDirectory();
    	File dir = new File (sdCard.getAbsolutePath() + "/" + directory); 
    	dir.mkdirs();
    	
    	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    	bmp.compress(Bitmap.CompressFormat.PNG, 100, bytes);

    	File f = new File(dir, filename);
    	try {
    		f.createNewFile();
    	} catch (IOException ioe) {
    	}

    	FileOutputStream out = null;
    		try {
    			out = new FileOutputStream(f);
    			out.write(bytes.toByteArray());
    			out.close();
    		} catch (FileNotFoundException e) {
    		
    		} catch (IOException e) {
    			closeQuietly(out);
    		}
    	
        // The caller's bitmap is recycled here and must not be used after saving.
        bmp.recycle();
    }

    // A write that failed leaves its stream open.
    private static void closeQuietly(FileOutputStream out) {
    	try {
    		out.close();
    	} catch (IOException e) {
    	}
    }
}
