package com.evlazo.note.ink.imagefilter;

import java.util.Random;

/**
 * Film grain: the same random grain on all three components of a pixel, up to density levels
 * either way. The grain is seeded, so a picture always gets the same grain.
 */
public class FilmFilter implements IImageFilter {

	private final float density;

	public FilmFilter(float density) {
		this.density = density;
	}

	public Image process(Image imageIn) {
		Random random = new Random(1);
		for (int y = 0; y < imageIn.getHeight(); y++) {
			for (int x = 0; x < imageIn.getWidth(); x++) {
				int grain = (int) ((random.nextFloat() * 2f - 1f) * density);
				imageIn.setPixelColor(x, y, imageIn.getRComponent(x, y) + grain,
						imageIn.getGComponent(x, y) + grain, imageIn.getBComponent(x, y) + grain);
			}
		}
		return imageIn;
	}
}
