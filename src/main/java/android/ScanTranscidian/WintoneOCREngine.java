/*
 * Declares the Java side of native OCR routines. They extract text from a whole bitmap, a focus
 * rectangle, a point or a raw YUV buffer; report line count, text and character rectangles;
 * release engine data; and rate image quality.
 */
package android.ScanTranscidian;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

/**
 * The static block loads the ocrEngine library when this class is first initialized, before any of
 * its native methods can run.
 */
public class WintoneOCREngine {
	public void WintoneOCREngine() {}

	//initial
	public native void ExtractAll(Bitmap bitmap);
	public native void ExtractFromFocusRect(Bitmap bitmap, Rect rect);
	public native void ExtractFromPoint(Bitmap bitmap, Point point);
	
	//analyze result
	public native int GetTotalLine();
	public native String GetLineText(int lineIndex);
	public native Rect[] GetLineCharsRect(int lineIndex);
	public native Rect GetLineTextRect(int lineIndex);
	
	//release data
	public native void ReleaseGlobalData();
	
	//check image quality
	public native int CheckTextImgQuality(Bitmap bitmap, Rect rect);
	
	
	//initial
	public native void ExtractFromFocusRectEx(byte[] yuvdata, int width, int height, Rect rect);
	
	//check image quality
	public native int CheckTextImgQualityEx(byte[] yuv, int width, int height, Rect rect);
	
	
	static{
		//load ocr library
		System.loadLibrary("ocrEngine");
	}
}
