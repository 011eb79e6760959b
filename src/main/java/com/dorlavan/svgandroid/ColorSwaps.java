/*
 * Collects ColorSwap pairs in insertion order in a growable list that starts empty.
 */
package com.dorlavan.svgandroid;

import java.util.ArrayList;
import java.util.List;

public class ColorSwaps {
    private List<ColorSwap> colorSwaps;

    public ColorSwaps() {
        colorSwaps = new ArrayList<>();
    }

    /**
     * Returns the live list, not a copy, so caller edits change this object.
     */
    public List<ColorSwap> getColorSwaps() {
        return colorSwaps;
    }

    /**
     * Passing null here makes later add calls throw NullPointerException.
     */
    public void setColorSwaps(List<ColorSwap> colorSwaps) {
        this.colorSwaps = colorSwaps;
    }

    public void add(ColorSwap colorSwap){
        colorSwaps.add(colorSwap);
    }
}
