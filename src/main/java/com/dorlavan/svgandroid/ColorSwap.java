/*
 * Holds one mutable pair of int colors: a color to search for and the color to replace it with;
 * both are set by the constructor and can be changed later.
 */
package com.dorlavan.svgandroid;

/**
 * Representation of color swap
 *
 */
public class ColorSwap {
    /**
     * Neither color is range-checked, so any int is stored exactly as given.
     */
    private int searchColor;
    private int replaceColor;

    public ColorSwap(int searchColor, int replaceColor) {
        this.searchColor = searchColor;
        this.replaceColor = replaceColor;
    }

    public int getSearchColor() {
        return searchColor;
    }

    public int getReplaceColor() {
        return replaceColor;
    }

    public void setSearchColor(int searchColor) {
        this.searchColor = searchColor;
    }

    public void setReplaceColor(int replaceColor) {
        this.replaceColor = replaceColor;
    }
}
