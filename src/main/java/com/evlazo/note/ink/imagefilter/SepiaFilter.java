package com.evlazo.note.ink.imagefilter;

/**
 * Sepia: the standard sepia colour matrix.
 */
public class SepiaFilter implements IImageFilter {

	public Image process(Image imageIn) {
		for (int y = 0; y < imageIn.getHeight(); y++) {
			for (int x = 0; x < imageIn.getWidth(); x++) {
				int r = imageIn.getRComponent(x, y);
				int g = imageIn.getGComponent(x, y);
				int b = imageIn.getBComponent(x, y);
				imageIn.setPixelColor(x, y, (int) (0.393 * r + 0.769 * g + 0.189 * b),
						(int) (0.349 * r + 0.686 * g + 0.168 * b),
						(int) (0.272 * r + 0.534 * g + 0.131 * b));
			}
		}
		return imageIn;
	}
}
