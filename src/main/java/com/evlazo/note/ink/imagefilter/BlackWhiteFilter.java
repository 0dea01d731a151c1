package com.evlazo.note.ink.imagefilter;

/**
 * Black and white: every pixel becomes the grey of its luminance.
 */
public class BlackWhiteFilter implements IImageFilter {

	public Image process(Image imageIn) {
		for (int y = 0; y < imageIn.getHeight(); y++) {
			for (int x = 0; x < imageIn.getWidth(); x++) {
				int grey = (int) (0.299 * imageIn.getRComponent(x, y) + 0.587
						* imageIn.getGComponent(x, y) + 0.114 * imageIn.getBComponent(x, y));
				imageIn.setPixelColor(x, y, grey, grey, grey);
			}
		}
		return imageIn;
	}
}
