/*
 * Converts and turns NV21 camera frames. One method decodes a frame into an ARGB bitmap with
 * fixed-point colour arithmetic, and the other rotates the raw bytes a quarter turn. Both read the
 * same layout: a width*height luminance plane, then interleaved V/U bytes at half the width and
 * half the height.
 */
package com.AndroidImage;

import android.graphics.Bitmap;

/**
 * Camera preview frames in NV21: the luminance plane, then V/U pairs at half size.
 */
public class ImageHandler {

	public Bitmap getBitmapFromData(byte[] data, int format, int width, int height) {
		int[] pixels = new int[width * height];
		int frame = width * height;
		for (int j = 0; j < height; j++) {
			// Each chroma row serves two luminance rows, so row j reads chroma row j/2.
			int uvrow = frame + (j >> 1) * width;
			for (int i = 0; i < width; i++) {
				int y = data[j * width + i] & 0xff;
				// i & ~1 rounds the column down to an even one, so columns 2 and 3 share the V at
				// offset 2 and the U at offset 3.
				int v = (data[uvrow + (i & ~1)] & 0xff) - 128;
				int u = (data[uvrow + (i & ~1) + 1] & 0xff) - 128;
				// The factors are scaled by 1024 and shifted back. With y=128 and v=127,
				// 1436*127>>10 is 178, which gives 306, clamped to 255.
				int r = clamp(y + (1436 * v >> 10));
				int g = clamp(y - ((352 * u + 731 * v) >> 10));
				int b = clamp(y + (1815 * u >> 10));
				pixels[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	private static int clamp(int c) {
		return c < 0 ? 0 : (c > 255 ? 255 : c);
	}

	/**
	 * Turns the frame a quarter turn clockwise, so the result is height wide and width high.
	 */
	public byte[] rotatedYUV420(byte[] data, int length, int width, int height) {
		byte[] out = new byte[length];
		int frame = width * height;
		int k = 0;
		// Output row x is input column x read from bottom to top. A 4x4 frame therefore begins 12,
		// 8, 4, 0.
		for (int x = 0; x < width; x++)
			for (int y = height - 1; y >= 0; y--)
				out[k++] = data[y * width + x];
		// Chroma moves as V/U pairs, one pair column at a time over height/2 rows, so each V stays
		// next to its U.
		for (int x = 0; x < width; x += 2)
			for (int y = height / 2 - 1; y >= 0; y--) {
				out[k++] = data[frame + y * width + x];
				out[k++] = data[frame + y * width + x + 1];
			}
		return out;
	}
}
