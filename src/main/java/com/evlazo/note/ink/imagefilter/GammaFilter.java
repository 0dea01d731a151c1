package com.evlazo.note.ink.imagefilter;

/**
 * Gamma correction with gamma = value / 100: out = 255 * (in / 255) ^ gamma, so values below
 * 100 brighten the picture, the smaller the more.
 */
public class GammaFilter implements IImageFilter {

	private final int[] table = new int[256];

	public GammaFilter(int gamma) {
		double g = gamma / 100.0;
		for (int i = 0; i < 256; i++) {
			table[i] = Image.clamp((int) Math.round(255 * Math.pow(i / 255.0, g)));
		}
	}

	public Image process(Image imageIn) {
		for (int y = 0; y < imageIn.getHeight(); y++) {
			for (int x = 0; x < imageIn.getWidth(); x++) {
				imageIn.setPixelColor(x, y, table[imageIn.getRComponent(x, y)],
						table[imageIn.getGComponent(x, y)], table[imageIn.getBComponent(x, y)]);
			}
		}
		return imageIn;
	}
}
