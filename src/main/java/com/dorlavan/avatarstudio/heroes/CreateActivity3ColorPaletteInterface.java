package com.dorlavan.avatarstudio.heroes;

/**
 * colorCode is the RGB value stored on the button, without the alpha byte.
 */
public interface CreateActivity3ColorPaletteInterface {
	/**
	 * The {@code ColorPalette} class will call this when the user presses on
	 * a valid color button on the palette specified by {@code colorCode}
	 * 
	 * @param colorCode
	 */
	void colorButtonPressed(int colorCode);
}
