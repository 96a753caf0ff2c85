/*
 * Static helpers for file locations and moves: the external storage path, the app's data folder, a
 * copy-then-delete move between the two, and path strings turned into bytes.
 */
package android.ScanTranscidian;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Paths and file helpers shared by the application and the activities.
 */
public class AppUtility {

	public static String getSdcardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	// The app's private data folder; an install puts the APK's lib files in its "lib" folder.
	public static String GetPrivatePath(Context context) {
		return context.getApplicationInfo().dataDir;
	}

	/**
	 * Moves src into dstDir as dstName, replacing an older copy. The private folder and the sdcard
	 * are two filesystems, so the file is copied and then deleted. A missing src does nothing.
	 */
	public static void MoveFile(String src, String dstDir, String dstName) {
		File srcfile = new File(src);
		if (!srcfile.exists())
			return;

		File dstfile = new File(dstDir, dstName);
		// mkdirs creates any missing folders of the destination and does nothing when they already
		// exist.
		dstfile.getParentFile().mkdirs();
		// The older copy goes first, so the destination ends up holding only what the stream below
		// writes.
		dstfile.delete();
		try {
			InputStream in = new FileInputStream(srcfile);
			OutputStream out = new FileOutputStream(dstfile);
			byte[] buf = new byte[8192];
			int n;
			// Copies in 8192-byte chunks until read returns -1 at the end of the file.
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			in.close();
			out.close();
			// The source is deleted only after both streams closed without an exception, so a copy
			// that fails part way keeps the source.
			srcfile.delete();
		} catch (Exception e) {
		}
	}

	// The native engines take paths as the filesystem's bytes.
	public static byte[] GetByteArrayFromString(String str) {
		return str.getBytes();
	}
}
