package com.evlazo.note.ink.imagefilter;

/**
 * Edge detection (Sobel on the luminance), drawn as dark lines on white like a pencil sketch.
 */
public class EdgeFilter implements IImageFilter {

	public Image process(Image imageIn) {
		int w = imageIn.getWidth();
		int h = imageIn.getHeight();
		int[] lum = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				lum[y * w + x] = (imageIn.getRComponent(x, y) * 299 + imageIn.getGComponent(x, y)
						* 587 + imageIn.getBComponent(x, y) * 114) / 1000;
			}
		}
		for (int y = 0; y < h; y++) {
			int y0 = Math.max(y - 1, 0), y1 = Math.min(y + 1, h - 1);
			for (int x = 0; x < w; x++) {
				int x0 = Math.max(x - 1, 0), x1 = Math.min(x + 1, w - 1);
				int gx = lum[y0 * w + x1] + 2 * lum[y * w + x1] + lum[y1 * w + x1]
						- lum[y0 * w + x0] - 2 * lum[y * w + x0] - lum[y1 * w + x0];
				int gy = lum[y1 * w + x0] + 2 * lum[y1 * w + x] + lum[y1 * w + x1]
						- lum[y0 * w + x0] - 2 * lum[y0 * w + x] - lum[y0 * w + x1];
				int v = 255 - (int) Math.sqrt(gx * gx + gy * gy);
				imageIn.setPixelColor(x, y, v, v, v);
			}
		}
		return imageIn;
	}
}
