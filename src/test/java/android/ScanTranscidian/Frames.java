/*
 * Builds synthetic NV21 frames of printed words for tests. paint draws words in black, 40-point
 * sans-serif, on a white grey-scale image. portrait turns a page a quarter turn into the landscape
 * frame. nv21 copies the grey bytes as luminance and fills every chroma byte with 128.
 */
package android.ScanTranscidian;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Arrays;

/**
 * NV21 camera frames of printed words: dark text on white paper, chroma neutral.
 */
public class Frames {
	public static final int WIDTH = 640;
	public static final int HEIGHT = 480;

	/** Prints each word with its left end at (x, baseline y), upright in the frame. */
	public static byte[] upright(Object... wordsAt) {
		return nv21(paint(WIDTH, HEIGHT, wordsAt));
	}

	/**
	 * The frame of a phone held upright: the page, HEIGHT wide and WIDTH high, turned a quarter
	 * turn anticlockwise into the landscape frame.
	 */
	public static byte[] portrait(Object... wordsAt) {
		BufferedImage page = paint(HEIGHT, WIDTH, wordsAt);
		BufferedImage frame = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_BYTE_GRAY);
		// Page pixel (x, y) lands at frame (y, HEIGHT-1-x). Page rows become frame columns, and
		// the page's left edge becomes the frame's bottom row.
		for (int y = 0; y < WIDTH; y++)
			for (int x = 0; x < HEIGHT; x++)
				frame.setRGB(y, HEIGHT - 1 - x, page.getRGB(x, y));
		return nv21(frame);
	}

	private static BufferedImage paint(int w, int h, Object[] wordsAt) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.BLACK);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 40));
		// wordsAt is read as triples of String, Integer x and Integer baseline y, so its length
		// must be a multiple of 3.
		for (int i = 0; i < wordsAt.length; i += 3)
			g.drawString((String) wordsAt[i], (Integer) wordsAt[i + 1], (Integer) wordsAt[i + 2]);
		g.dispose();
		return img;
	}

	private static byte[] nv21(BufferedImage img) {
		byte[] data = new byte[WIDTH * HEIGHT * 3 / 2];
		// A TYPE_BYTE_GRAY raster gives one byte per pixel, filling exactly the first WIDTH*HEIGHT
		// bytes. The image must therefore be WIDTH by HEIGHT.
		img.getRaster().getDataElements(0, 0, WIDTH, HEIGHT, data);
		// The decoder subtracts 128 from each chroma byte, so 128 means no colour.
		Arrays.fill(data, WIDTH * HEIGHT, data.length, (byte) 128);
		return data;
	}
}
