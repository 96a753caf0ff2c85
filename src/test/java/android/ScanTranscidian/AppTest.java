package android.ScanTranscidian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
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
		assertNull(shadowOf(launch.get()).getNextStartedActivity());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Intent next = shadowOf(launch.get()).getNextStartedActivity();
		assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launch.get().isFinishing());

		String dir = AppUtility.getSdcardPath() + "/scantrans/";
		assertTrue(new File(dir + "ecdict.dat").exists());
		assertTrue(new File(dir + "wordlist.dat").exists());
		assertFalse(new File(AppUtility.GetPrivatePath(RuntimeEnvironment.getApplication()) + "/lib/libecdict.dat.so").exists());

		ScanTransApp app = (ScanTransApp) RuntimeEnvironment.getApplication();
		assertEquals("苹果", app.TranslateWord("Apple"));
		assertEquals("n. 苹果；苹果树", app.TranslateDetail("APPLE"));
		assertNull(app.TranslateWord("zzzz"));
		assertTrue(app.GetHelpString().startsWith("ScanTrans reads"));
		assertTrue(app.GetAboutString().startsWith("ScanTrans 1.0"));
	}
}
