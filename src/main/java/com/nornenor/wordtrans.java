/*
 * Declares native dictionary calls that take and return byte arrays.
 */
package com.nornenor;

public class wordtrans {

	static {
		// Nothing catches a load failure here, so it fails class initialization.
		System.loadLibrary("dictsearch");
	}

	public native int IniDict(byte[] dicfile);
	
	public native byte[] CheckSimilarWord(byte[] key);

	public native byte[] TranslateWord(byte[] cKey);
	
	public native byte[] SearchWordExplain(byte[] cKey);
  
	public native void EndDict();
}
