package com.evlazo.note.ink.imagefilter;

import android.graphics.Bitmap;

/**
 * A picture being filtered: image is the source, destImage the result, and the pixel buffer
 * (ARGB ints, row by row) is what the filters change. copyPixelsFromBuffer writes the buffer
 * into destImage. destImage starts as a copy of the source, so an unfiltered Image gives the
 * picture back.
 */
public class Image {

	public Bitmap image;
	public Bitmap destImage;
	int[] colorArray;
	private final int width;
	private final int height;

	public Image(Bitmap img) {
		this.image = img;
		width = img.getWidth();
		height = img.getHeight();
		colorArray = new int[width * height];
		img.getPixels(colorArray, 0, width, 0, 0, width, height);
		destImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		destImage.setPixels(colorArray, 0, width, 0, 0, width, height);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getRComponent(int x, int y) {
		return (colorArray[y * width + x] >> 16) & 0xFF;
	}

	public int getGComponent(int x, int y) {
		return (colorArray[y * width + x] >> 8) & 0xFF;
	}

	public int getBComponent(int x, int y) {
		return colorArray[y * width + x] & 0xFF;
	}

	/**
	 * Sets a pixel's colour, clamping each component to 0..255 and keeping its alpha.
	 */
	public void setPixelColor(int x, int y, int r, int g, int b) {
		int i = y * width + x;
		colorArray[i] = (colorArray[i] & 0xFF000000) | (clamp(r) << 16) | (clamp(g) << 8)
				| clamp(b);
	}

	static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}

	public void copyPixelsFromBuffer() {
		destImage.setPixels(colorArray, 0, width, 0, 0, width, height);
	}

	public Bitmap getImage() {
		return destImage;
	}
}
