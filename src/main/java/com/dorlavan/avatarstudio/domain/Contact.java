/*
 * Holds one saved contact's profile fields and loads that contact's avatar image from app-private
 * storage. The image is read from the avatars directory under a file named after the contact id.
 * getResizedCroppedVersion cuts one of five fixed regions out of that image, scales them by
 * display density, and returns the result as a new drawable. Both image methods return null
 * instead of throwing when a NullPointerException occurs.
 */
package com.dorlavan.avatarstudio.domain;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import java.io.File;

public class Contact {

	private static final String TAG = "Contact";
	private int contactId;
	private String firstName;
	private String lastName;
	private String gender;
	private boolean active;
	private String heroName;
	private String power;
	private String fightsFor;
	
	public Contact(int contactId, String firstName, String lastName, String gender, boolean active, String heroName, String power, String fightsFor)
	{
		this.contactId = contactId;
		this.firstName = firstName;
		this.lastName = lastName;
		this.gender = gender;
		this.active = active;
		this.heroName = heroName;
		this.power = power;
		this.fightsFor = fightsFor;
	}
	
	public int getContactId() {
		return contactId;
	}
	public String getFirstName() {
		return firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public String getGender() {
		return gender;
	}
	public boolean isActive() {
		return active;
	}
	public String getHeroName() {
		return heroName;
	}
	public String getPower() {
		return power;
	}
	public String getFightsFor() {
		return fightsFor;
	}
	public void setContactId(int contactId) {
		this.contactId = contactId;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	public void setHeroName(String heroName) {
		this.heroName = heroName;
	}
	public void setPower(String power) {
		this.power = power;
	}
	public void setFightsFor(String fightsFor) {
		this.fightsFor = fightsFor;
	}
	
	/**
	 * The path is the private avatars directory plus the contact id and .png, so contact 7 gives
	 * 7.png. BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
	 */
	public Bitmap getBitmapFromInternalStorage(Context context)
	{
		try
		{
			File directory = context.getDir("avatars", Context.MODE_PRIVATE);
	        
			String fileName = Integer.toString(getContactId())+".png";
	        String fileUrl = directory + File.separator + fileName;
	        
	        return BitmapFactory.decodeFile(fileUrl);
		}
		catch(NullPointerException ex)
		{
			return null;
		}
    }
	
	/**
	 * pos picks one of five layouts. Each layout is an output size and a source crop rectangle in
	 * dp, multiplied by the screen density. Values outside 1 to 5 are logged and give null.
	 */
	public BitmapDrawable getResizedCroppedVersion(Context context, int pos)
	{
		Resources rsrc = context.getResources();
		
		try
		{
			if(pos >= 1 && pos <= 5)
			{
				//what are the destination width and height for the cropped version?
				int endImageWidth;
				int endImageHeight;
				
				//What are the left and top crop points
				int srcImageLeftCropPt;
				int srcImageTopCropPt;
				
				//What are the right and bottom crop points
				int srcImageRightCropPt;
				int srcImageBottomCropPt;
				
				// Multiplying by density turns the dp values into pixels, and each product is
				// truncated to int. At density 2.0, pos 1 gives a 180 x 350 bitmap cropped from
				// (176, 66) to (464, 626).
				float scale = rsrc.getDisplayMetrics().density;
	 			
	 			if(pos == 1)
	 			{
					endImageWidth          = (int) (90 * scale);
					endImageHeight         = (int) (175 * scale);
					
					srcImageLeftCropPt   = (int) (88 * scale);
					srcImageTopCropPt    = (int) (33 * scale);
					srcImageRightCropPt  = (int) (232 * scale);
					srcImageBottomCropPt = (int) (313 * scale);
			   }
				else if(pos == 2)
	 			{
	 				endImageWidth          = (int) (185 * scale);
	 				endImageHeight         = (int) (85 * scale);
					
					srcImageLeftCropPt   = (int) (35 * scale);
					srcImageTopCropPt    = (int) (71 * scale);
					srcImageRightCropPt  = (int) (285 * scale);
					srcImageBottomCropPt = (int) (186 * scale);
	 			}
	 			else if(pos == 3)
	 			{
	 				endImageWidth          = (int) (90 * scale);
					endImageHeight         = (int) (85 * scale);
					
					srcImageLeftCropPt   = (int) (100 * scale);
					srcImageTopCropPt    = (int) (39 * scale);
					srcImageRightCropPt  = (int) (320 * scale);
					srcImageBottomCropPt = (int) (247 * scale);
	 			}
	 			else if(pos == 4)
	 			{
	 				endImageWidth          = (int) (90 * scale);
					endImageHeight         = (int) (85 * scale);
					
					srcImageLeftCropPt   = (int) (0 * scale);
					srcImageTopCropPt    = (int) (39 * scale);
					srcImageRightCropPt  = (int) (220 * scale);
					srcImageBottomCropPt = (int) (247 * scale);
	 			}
	 			else
	 			{
	 				endImageWidth          = (int) (280 * scale);
					endImageHeight         = (int) (100 * scale);
					
					srcImageLeftCropPt   = (int) (0 * scale);
					srcImageTopCropPt    = (int) (71 * scale);
					srcImageRightCropPt  = (int) (320 * scale);
					srcImageBottomCropPt = (int) (186 * scale);
	 			}
			   
			   Bitmap srcImageBmp = getBitmapFromInternalStorage(context);
			   
			   // Creating the bitmap and rect crop placeholders
			   Bitmap bb = Bitmap.createBitmap(endImageWidth, endImageHeight, Bitmap.Config.ARGB_8888);
			   Canvas cc = new Canvas(bb);
		       Paint paint = new Paint();
		       paint.setFilterBitmap(true);
		       
		       // The crop region is scaled to fill the whole output, with filtering to smooth it.
		       // For pos 2, a 250 x 115 dp crop is shrunk into 185 x 85 dp.
		       RectF rectf = new RectF(0, 0, endImageWidth, endImageHeight);
		       Rect cropRect = new Rect(srcImageLeftCropPt, srcImageTopCropPt, srcImageRightCropPt, srcImageBottomCropPt);
		       
		       cc.drawBitmap(srcImageBmp, cropRect, rectf, paint);
		       
		       // The source bitmap is recycled right after drawing because only bb is kept, and
		       // its pixels are already on bb's canvas.
		       srcImageBmp.recycle();
		       
		       return new BitmapDrawable(rsrc, bb);
			}
			else
			{
				Log.i(TAG, "Invalid type passed");
			}
		}
		catch(NullPointerException ex)
		{}
   
       // Reached for an invalid pos or after a NullPointerException was caught above.
       return null;
	}
}
