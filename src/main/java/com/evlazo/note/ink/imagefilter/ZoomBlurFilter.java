package com.evlazo.note.ink.imagefilter;

/**
 * Zoom blur: each pixel is the mean of the pixels on the line towards the picture's centre,
 * up to length pixels long at the corners and shorter nearer the centre.
 */
public class ZoomBlurFilter implements IImageFilter {

	private final int length;

	public ZoomBlurFilter(int length) {
		this.length = length;
	}

	public Image process(Image imageIn) {
		int w = imageIn.getWidth();
		int h = imageIn.getHeight();
		int[] src = imageIn.colorArray.clone();
		float cx = w / 2f;
		float cy = h / 2f;
		float maxD = (float) Math.sqrt(cx * cx + cy * cy);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				float dx = cx - x;
				float dy = cy - y;
				float d = (float) Math.sqrt(dx * dx + dy * dy);
				int steps = (int) (length * d / maxD);
				int r = 0, g = 0, b = 0;
				for (int s = 0; s <= steps; s++) {
					float t = d == 0 ? 0 : s / d;
					int sx = Math.min(w - 1, Math.max(0, (int) (x + dx * t)));
					int sy = Math.min(h - 1, Math.max(0, (int) (y + dy * t)));
					int c = src[sy * w + sx];
					r += (c >> 16) & 0xFF;
					g += (c >> 8) & 0xFF;
					b += c & 0xFF;
				}
				int n = steps + 1;
				imageIn.setPixelColor(x, y, r / n, g / n, b / n);
			}
		}
		return imageIn;
	}
}
