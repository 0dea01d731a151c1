package com.evlazo.note.ink.imagefilter;

/**
 * Raises the colour saturation: each component moves away from the pixel's grey by half again.
 */
public class SaturationModifyFilter implements IImageFilter {

	private static final float SATURATION = 1.5f;

	public Image process(Image imageIn) {
		for (int y = 0; y < imageIn.getHeight(); y++) {
			for (int x = 0; x < imageIn.getWidth(); x++) {
				int r = imageIn.getRComponent(x, y);
				int g = imageIn.getGComponent(x, y);
				int b = imageIn.getBComponent(x, y);
				float grey = 0.299f * r + 0.587f * g + 0.114f * b;
				imageIn.setPixelColor(x, y, (int) (grey + (r - grey) * SATURATION),
						(int) (grey + (g - grey) * SATURATION),
						(int) (grey + (b - grey) * SATURATION));
			}
		}
		return imageIn;
	}
}
