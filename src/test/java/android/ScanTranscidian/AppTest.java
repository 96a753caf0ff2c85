/*
 * Robolectric tests of the application object and AppUtility. They cover the splash-to-preview
 * launch, where the dictionary files land, lookups, word extraction and its box on frames built by
 * Frames, text quality, how modes are kept across onTerminate and onCreate, and MoveFile. Each
 * test reaches the same ScanTransApp through RuntimeEnvironment, so its preferences and files
 * carry over between steps of a test.
 */
package android.ScanTranscidian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Test
	public void launchShowsSplashThenPreview() {
		ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
		assertNotNull(launch.get().findViewById(R.id.imageView1));
		// Until the main looper's clock moves, the splash has started nothing.
		assertNull(shadowOf(launch.get()).getNextStartedActivity());

		// Advancing the main looper 1500 ms runs the splash's delayed start of the preview and its
		// own finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Intent next = shadowOf(launch.get()).getNextStartedActivity();
		assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launch.get().isFinishing());
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, next).setup().get();
		assertEquals(View.VISIBLE, preview.findViewById(R.id.transRetLayout1).getVisibility());

		// After launch the test expects the dictionary files on the sdcard and nothing left in the
		// private lib folder, which is what a copy-then-delete move leaves behind.
		String dir = AppUtility.getSdcardPath() + "/scantrans/";
		assertTrue(new File(dir + "ecdict.dat").exists());
		assertTrue(new File(dir + "wordlist.dat").exists());
		assertFalse(new File(AppUtility.GetPrivatePath(RuntimeEnvironment.getApplication()) + "/lib/libecdict.dat.so").exists());

		ScanTransApp app = (ScanTransApp) RuntimeEnvironment.getApplication();
		// Lookups ignore case, since "Apple" and "APPLE" both hit, and an unknown word gives null.
		assertEquals("苹果", app.TranslateWord("Apple"));
		assertEquals("n. 苹果；苹果树", app.TranslateDetail("APPLE"));
		assertNull(app.TranslateWord("zzzz"));
		assertTrue(app.GetHelpString().startsWith("ScanTrans reads"));
		assertTrue(app.GetAboutString().startsWith("ScanTrans 1.0"));
	}

	private ScanTransApp app() {
		return (ScanTransApp) RuntimeEnvironment.getApplication();
	}

	@Test
	public void extractsTheWordAtThePointAndItsBox() {
		// Words come as word, x, baseline-y triples. "World." keeps its period in the frame, and
		// the expected "World" shows that punctuation is trimmed.
		byte[] frame = Frames.upright("hello", 60, 200, "World.", 360, 200);
		ScanTransApp app = app();

		// (450, 190) lies inside "World.", which is drawn from x 360 on baseline 200 in a 40-point
		// font.
		assertEquals("World", app.ExtractFromPoint(frame, 640, 480, new Point(450, 190)));
		Rect box = app.GetFocusWordRectPos();
		// The bounds are loose ranges around the drawn word because glyph widths depend on the
		// font. The rect's string is the failure message.
		assertTrue(box.toString(), box.left >= 350 && box.left < 380 && box.right > 450 && box.right < 500);
		assertTrue(box.toString(), box.top > 150 && box.top < 190 && box.bottom > 190 && box.bottom < 215);

		assertEquals("hello", app.ExtractFromPoint(frame, 640, 480, new Point(100, 190)));
		// (300, 400) is blank paper below both words, so nothing is extracted.
		assertNull(app.ExtractFromPoint(frame, 640, 480, new Point(300, 400)));
	}

	@Test
	public void ratesPrintedTextAboveBlankPaper() {
		byte[] frame = Frames.upright("apple", 270, 250);
		ScanTransApp app = app();
		int text = app.GetTextImgQuality(frame, 640, 480, new Point(320, 240));
		// (320, 60) is blank paper above "apple", so it must score below the word at the centre.
		int blank = app.GetTextImgQuality(frame, 640, 480, new Point(320, 60));
		assertTrue(text + " vs " + blank, text > 50 && blank < text);
	}

	@Test
	public void savesModesAtTerminateAndReadsThemAtTheNextStart() {
		ScanTransApp app = app();
		SharedPreferences store = app.getSharedPreferences("SCANTRANS", Context.MODE_PRIVATE);
		// the first start wrote the defaults
		assertEquals(1, store.getInt("created", -1));
		assertEquals(1, store.getInt("shotmode", -1));
		assertEquals(0, store.getInt("translatemode", -1));

		// Modes set before onTerminate are what gets saved. The opposite values set afterwards
		// must be replaced when onCreate reads the store back.
		app.setScanMode(1);
		app.setShotMode(0);
		app.onTerminate();
		app.setScanMode(0);
		app.setShotMode(1);
		app.onCreate();
		assertEquals(1, app.getScanMode());
		assertEquals(0, app.getShotMode());
		assertEquals(1, app.getTranslateMode());
	}

	@Test
	public void moveFileReplacesAnOlderCopyAndSkipsAMissingFile() throws Exception {
		// The source is in the private folder and the destination on the sdcard, the two places
		// the app moves files between.
		File src = new File(AppUtility.GetPrivatePath(app()), "new.dat");
		File dst = new File(AppUtility.getSdcardPath() + "/moved", "old.dat");
		dst.getParentFile().mkdirs();
		Files.write(dst.toPath(), "older copy".getBytes());
		Files.write(src.toPath(), "new".getBytes());

		AppUtility.MoveFile(src.getPath(), dst.getParent(), "old.dat");
		assertFalse(src.exists());
		assertEquals("new", new String(Files.readAllBytes(dst.toPath())));

		// The source is gone now, so this call must return early and leave the moved file
		// untouched.
		AppUtility.MoveFile(src.getPath(), dst.getParent(), "old.dat");
		assertEquals("new", new String(Files.readAllBytes(dst.toPath())));
	}
}
