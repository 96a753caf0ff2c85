/*
 * Declares native engine calls that take image bytes with width and height and return strings,
 * rectangles or int codes. The static block loads the library when the class initializes.
 */
package com.fendemex;

import android.graphics.Point;
import android.graphics.Rect;

public class tie {

	static {
		try {
			System.loadLibrary("fendemexEngine");
		} catch (UnsatisfiedLinkError e) {
			System.err.println("WARNING: Could not load library fendemexEngine!");
		}
	}

	public void tie() {
	}

	public native int EngineInit(boolean _rca, String sFendemex);

	public native String RecognizeFocusWord(byte[] imagedata, int width,
			int height, Point leftupPoint);

	public native Rect GetFocusWordRectPos();

	public native String GetOriginalRecoRes();

	public native int IsRecoResFuzzyMatched();

	public native int GetTextImgQuality(byte[] a, int w, int h, Rect rect);

	public native void EngineDestroy();

}
