/*
 * Checks ImageHandler on tiny hand-built NV21 frames. It covers the quarter-turn rotation of both
 * planes and the decoding of luminance with V/U pairs.
 */
package android.ScanTranscidian;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.AndroidImage.ImageHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageHandlerTest {

	@Test
	public void turnsTheFrameAQuarterTurnClockwise() {
		// 4 x 4 luminance, then V/U pairs a, b (top row) and c, d (bottom row)
		byte[] frame = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
				'a', 'A', 'b', 'B', 'c', 'C', 'd', 'D' };
		byte[] turned = new ImageHandler().rotatedYUV420(frame, frame.length, 4, 4);
		// Column 0 read from bottom to top gives 12, 8, 4, 0. Chroma pair c, from the bottom row,
		// moves in front of a.
		assertArrayEquals(new byte[] { 12, 8, 4, 0, 13, 9, 5, 1, 14, 10, 6, 2, 15, 11, 7, 3,
				'c', 'C', 'a', 'A', 'd', 'D', 'b', 'B' }, turned);
	}

	@Test
	public void decodesLuminanceAndTheVUPairs() {
		// 2 x 2 mid grey with a strong V (red): V comes first in NV21
		byte[] red = { (byte) 128, (byte) 128, (byte) 128, (byte) 128, (byte) 255, (byte) 128 };
		// 17 is the NV21 format code. The decoder does not use it.
		Bitmap bmp = new ImageHandler().getBitmapFromData(red, 17, 2, 2);
		assertEquals(2, bmp.getWidth());
		int pixel = bmp.getPixel(1, 1);
		// V=255 gives red 128+178=306, clamped to 255, and green 128-90=38. U is 128, so blue
		// stays 128.
		assertTrue(Integer.toHexString(pixel), Color.red(pixel) == 255 && Color.green(pixel) < 60
				&& Color.blue(pixel) == 128);

		byte[] grey = { 0, (byte) 255, 0, 0, (byte) 128, (byte) 128 };
		bmp = new ImageHandler().getBitmapFromData(grey, 17, 2, 2);
		// With neutral chroma, a luminance of 0 decodes to pure black and 255 to pure white.
		assertEquals(Color.BLACK, bmp.getPixel(0, 0));
		assertEquals(Color.WHITE, bmp.getPixel(1, 0));
	}
}
