package com.dorlavan.svgandroid;

import android.graphics.Picture;

/**
 * A parsed SVG file, recorded once as a Picture of the file's width and height. The same Picture
 * may be drawn any number of times.
 */
public class SVG {

	private Picture mPicture;

	SVG(Picture picture) {
		mPicture = picture;
	}

	public Picture getPicture() {
		return mPicture;
	}
}
