/*
 * Supplies the pressable elements for a one-row gallery. addPressables pairs five button resource
 * ids with four dp values, each converted to pixels, and hands the array to the inherited
 * setPressableElements. The constructors only forward to the matching SuperGallery constructor.
 */
package com.dorlavan.avatarstudio.customviews;

import android.content.Context;
import android.util.AttributeSet;

import com.dorlavan.avatarstudio.heroes.R;

public class SuperGalleryCreateMain extends SuperGallery {

	public SuperGalleryCreateMain(Context context) {
		super(context);
	}

	public SuperGalleryCreateMain(Context context, AttributeSet attrs) { 
		super(context, attrs);
	}

	public SuperGalleryCreateMain(Context context, AttributeSet attrs, int defStyle) { 
		super(context, attrs, defStyle);
	}
 
	@Override
	public void addPressables() {

		// The first pair of values moves in 60 dp slots (0–60, 61–120 … 241–300), each starting
		// one dp past the previous end, while the second pair stays 0–45 for every button.
		PressableElement[] pressables = new PressableElement[5];
		pressables[0] = new PressableElement(R.id.create3MainGalleryButton1, dpToPx(0), dpToPx(60), dpToPx(0), dpToPx(45));
		pressables[1] = new PressableElement(R.id.create3MainGalleryButton2, dpToPx(61),  dpToPx(120), dpToPx(0), dpToPx(45));
		pressables[2] = new PressableElement(R.id.create3MainGalleryButton3, dpToPx(121),  dpToPx(180), dpToPx(0), dpToPx(45));
		pressables[3] = new PressableElement(R.id.create3MainGalleryButton4, dpToPx(181),  dpToPx(240), dpToPx(0), dpToPx(45));
		pressables[4] = new PressableElement(R.id.create3MainGalleryButton5, dpToPx(241),  dpToPx(300), dpToPx(0), dpToPx(45));

		this.setPressableElements(pressables);
		
	}	
	
}
