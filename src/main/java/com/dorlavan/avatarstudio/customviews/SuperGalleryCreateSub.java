/*
 * Supplies ten pressable elements for a two-row gallery. addPressables pairs ten button resource
 * ids with four dp values converted to pixels and passes the array to the inherited
 * setPressableElements. The constructors only forward to SuperGallery.
 */
package com.dorlavan.avatarstudio.customviews;

import android.content.Context;
import android.util.AttributeSet;

import com.dorlavan.avatarstudio.heroes.R;

public class SuperGalleryCreateSub extends SuperGallery {

	public SuperGalleryCreateSub(Context context) {
		super(context);
	}
	
	public SuperGalleryCreateSub(Context context, AttributeSet attrs) { 
		super(context, attrs);
	}

	public SuperGalleryCreateSub(Context context, AttributeSet attrs, int defStyle) { 
		super(context, attrs, defStyle);
	}
 
	@Override
	public void addPressables() {

		// Indices 0–4 share the 0–45 pair and indices 5–9 share the 46–90 pair. Both groups repeat
		// the same five 60 dp slots in the first pair, so button 6 reuses button 1's slot in the
		// second group. The array length must equal the number of assignments, or a trailing slot
		// stays null.
		PressableElement[] pressables = new PressableElement[10];
		pressables[0] = new PressableElement(R.id.create3SubGalleryButton1, dpToPx(0), dpToPx(60), dpToPx(0), dpToPx(45));
		pressables[1] = new PressableElement(R.id.create3SubGalleryButton2, dpToPx(61),  dpToPx(120), dpToPx(0), dpToPx(45));
		pressables[2] = new PressableElement(R.id.create3SubGalleryButton3, dpToPx(121),  dpToPx(180), dpToPx(0), dpToPx(45));
		pressables[3] = new PressableElement(R.id.create3SubGalleryButton4, dpToPx(181),  dpToPx(240), dpToPx(0), dpToPx(45));
		pressables[4] = new PressableElement(R.id.create3SubGalleryButton5, dpToPx(241),  dpToPx(300), dpToPx(0), dpToPx(45)); 
		pressables[5] = new PressableElement(R.id.create3SubGalleryButton6, dpToPx(0), dpToPx(60), dpToPx(46), dpToPx(90));
		pressables[6] = new PressableElement(R.id.create3SubGalleryButton7, dpToPx(61),  dpToPx(120), dpToPx(46), dpToPx(90));
		pressables[7] = new PressableElement(R.id.create3SubGalleryButton8, dpToPx(121),  dpToPx(180), dpToPx(46), dpToPx(90));
		pressables[8] = new PressableElement(R.id.create3SubGalleryButton9, dpToPx(181),  dpToPx(240), dpToPx(46), dpToPx(90));
		pressables[9] = new PressableElement(R.id.create3SubGalleryButton10, dpToPx(241),  dpToPx(300), dpToPx(46), dpToPx(90)); 

		this.setPressableElements(pressables);
		
	}	
	
}
