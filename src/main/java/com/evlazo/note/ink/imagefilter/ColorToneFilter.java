package com.evlazo.note.ink.imagefilter;

/**
 * Colour tone: the picture becomes its grey, shifted towards the tone colour (an RGB int, e.g.
 * 65535 is cyan); each component moves by (tone component - 128) * saturation / 255.
 */
public class ColorToneFilter implements IImageFilter {

	private final int shiftR;
	private final int shiftG;
	private final int shiftB;

	public ColorToneFilter(int tone, int saturation) {
		shiftR = (((tone >> 16) & 0xFF) - 128) * saturation / 255;
		shiftG = (((tone >> 8) & 0xFF) - 128) * saturation / 255;
		shiftB = ((tone & 0xFF) - 128) * saturation / 255;
	}

	public Image process(Image imageIn) {
		for (int y = 0; y < imageIn.getHeight(); y++) {
			for (int x = 0; x < imageIn.getWidth(); x++) {
				int grey = (int) (0.299 * imageIn.getRComponent(x, y) + 0.587
						* imageIn.getGComponent(x, y) + 0.114 * imageIn.getBComponent(x, y));
				imageIn.setPixelColor(x, y, grey + shiftR, grey + shiftG, grey + shiftB);
			}
		}
		return imageIn;
	}
}
