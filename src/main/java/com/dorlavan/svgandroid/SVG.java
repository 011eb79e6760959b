package com.dorlavan.svgandroid;

import android.graphics.Picture;

/**
 * A parsed SVG file, as a Picture of the file's width and height.
 */
public class SVG {
    private Picture picture;

    SVG(Picture picture) {
        this.picture = picture;
    }

    public Picture getPicture() {
        return picture;
    }
}
