/*
 * Supplies five pressable elements of unequal size. addPressables pairs five background resource
 * ids with four dp values converted to pixels and passes them to the inherited
 * setPressableElements.
 */
package com.dorlavan.avatarstudio.customviews;

import android.content.Context;
import android.util.AttributeSet;

import com.dorlavan.avatarstudio.heroes.R;

public class SuperGalleryMain extends SuperGallery {

	public SuperGalleryMain(Context context) {
		super(context);
	}

	public SuperGalleryMain(Context context, AttributeSet attrs) { 
		super(context, attrs);
	}

	public SuperGalleryMain(Context context, AttributeSet attrs, int defStyle) { 
		super(context, attrs, defStyle);
	}
 
	@Override
	public void addPressables() {

		// Each area has its own bounds: element 0 spans 5–95 and 5–180, and element 4 spans 5–285
		// and 185–285. The 4–5 dp gaps keep neighbouring ranges from touching.
		PressableElement[] pressables = new PressableElement[5];
		pressables[0] = new PressableElement(R.id.mainGalleryBg1, dpToPx(5), dpToPx(95), dpToPx(5), dpToPx(180));
		pressables[1] = new PressableElement(R.id.mainGalleryBg2, dpToPx(100),  dpToPx(285), dpToPx(5), dpToPx(90));
		pressables[2] = new PressableElement(R.id.mainGalleryBg3, dpToPx(100),  dpToPx(190), dpToPx(95), dpToPx(180));
		pressables[3] = new PressableElement(R.id.mainGalleryBg4, dpToPx(195),  dpToPx(285), dpToPx(95), dpToPx(180));
		pressables[4] = new PressableElement(R.id.mainGalleryBg5, dpToPx(5),  dpToPx(285), dpToPx(185), dpToPx(285));

		this.setPressableElements(pressables);
		
	}	
	
}
