package com.evlazo.note.ink.imagefilter;

/**
 * A filter works on the Image's pixel buffer; the caller then calls copyPixelsFromBuffer.
 */
public interface IImageFilter {
	Image process(Image imageIn);
}
