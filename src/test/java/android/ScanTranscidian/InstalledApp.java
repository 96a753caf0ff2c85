/*
 * Subclass of the app that unpacks every lib/ entry of target/scantrans.ap_ into the private lib
 * folder before the app's own onCreate runs. Any I/O failure becomes a RuntimeException, so a
 * broken package stops the test run at start.
 */
package android.ScanTranscidian;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Plays the package installer: puts the APK's lib files into the private lib folder, as an
 * install does, before the app's own start.
 */
public class InstalledApp extends ScanTransApp {

	@Override
	public void onCreate() {
		File lib = new File(AppUtility.GetPrivatePath(this), "lib");
		lib.mkdirs();
		try (ZipFile apk = new ZipFile("target/scantrans.ap_")) {
			Enumeration<? extends ZipEntry> entries = apk.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (!entry.getName().startsWith("lib/"))
					continue;
				try (InputStream in = apk.getInputStream(entry);
						FileOutputStream out = new FileOutputStream(new File(lib,
								new File(entry.getName()).getName()))) {
					in.transferTo(out);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		super.onCreate();
	}
}
