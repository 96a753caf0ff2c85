/*
 * Drives PreviewActivity through the Phone helpers. It covers auto mode's translation of the word
 * at the centre, frames dropped during analysis, lock, detail, search, the menu, zoom steps,
 * switching between portrait auto mode and landscape manual mode, the exit dialog, autofocus and
 * sleep driven by the accelerometer, and camera set-up from offered parameters. frame waits for
 * the engine thread, so assertions after it see the answer.
 */
package android.ScanTranscidian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import host.ExitGuard;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The preview screen as a user runs it; the test plays the phone: surface, camera, frames,
 * autofocus and accelerometer.
 * Native graphics measures text as a phone does, for the panel's layout.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewTest extends Phone {

	// the phone upright, "apple" or "world" at the centre of the screen
	static byte[] apple() {
		// The page is 480 wide and 640 high. A word of about 100 pixels starting at x 190 on
		// baseline 335 sits near the page centre (240, 320).
		return Frames.portrait("apple", 190, 335);
	}

	static byte[] world() {
		return Frames.portrait("world", 190, 335);
	}

	@Test
	public void autoModeShowsTheWordAtTheCentreAndItsTranslation() throws Exception {
		open();
		// Auto mode starts in portrait with the scope mark drawn and the result panel shown.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mActivity.getRequestedOrientation());
		assertEquals(R.drawable.scope, shadowOf(mActivity.mTopDrawer.mBitmap).getCreatedFromResId());
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.transRetLayout1).getVisibility());

		// "Dictionary" starts further left because it is longer. The shown word comes out in lower
		// case.
		frame(Frames.portrait("Dictionary", 150, 335));
		assertEquals("dictionary", text(R.id.wordText1));
		assertEquals("词典", text(R.id.transRetText1));
		// the word and its translation clear of the panel's five controls
		for (int shown : new int[] { R.id.wordText1, R.id.transRetText1 })
			for (int control : new int[] { R.id.textLock, R.id.lockButton, R.id.textDetail,
					R.id.detailButton, R.id.searchButton })
				assertFalse(Rect.intersects(place(shown), place(control)));
	}

	/**
	 * Window coordinates plus size give rects that can be compared across views in different
	 * parents. Native graphics makes the widths real text widths.
	 */
	Rect place(int id) {
		View view = mActivity.findViewById(id);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
	}

	@Test
	public void aFrameThatComesWhileOneIsAnalysedIsDropped() throws Exception {
		open();
		// This call does not wait, so the world frame below arrives while apple is still being
		// analysed and is expected to be dropped.
		shadowOf(mCamera).invokePreviewCallback(apple());
		frame(world());
		assertEquals("apple", text(R.id.wordText1));
	}

	@Test
	public void lockHoldsTheShownWord() throws Exception {
		open();
		frame(apple());
		// Lock shows the lock icon and label, and later frames leave the shown word alone.
		click(R.id.lockButton);
		assertEquals(R.drawable.lock, image(R.id.lockButton));
		assertEquals(mActivity.getString(R.string.str_lock), text(R.id.textLock));

		frame(world());
		assertEquals("apple", text(R.id.wordText1));

		// The label toggles the lock just as the button does.
		click(R.id.textLock);
		assertEquals(R.drawable.unlock, image(R.id.lockButton));
		assertEquals(mActivity.getString(R.string.str_unlock), text(R.id.textLock));
		frame(world());
		assertEquals("world", text(R.id.wordText1));
	}

	@Test
	public void detailSwitchesBetweenTranslationAndExplanation() throws Exception {
		open();
		frame(apple());
		// Detail replaces the short translation with the full entry.
		click(R.id.detailButton);
		assertEquals("n. 苹果；苹果树", text(R.id.transRetText1));
		assertEquals(R.drawable.detail, image(R.id.detailButton));
		assertEquals(mActivity.getString(R.string.str_detail), text(R.id.textDetail));

		// Detail stays on for later frames.
		frame(world());
		assertEquals("n. 世界，地球", text(R.id.transRetText1));

		click(R.id.textDetail);
		assertEquals("世界", text(R.id.transRetText1));
		assertEquals(R.drawable.detailgray, image(R.id.detailButton));
		assertEquals(mActivity.getString(R.string.str_brief), text(R.id.textDetail));
	}

	@Test
	public void searchOpensTheShownWordInABrowser() throws Exception {
		open();
		// With no word shown, search starts nothing.
		click(R.id.searchButton);
		assertNull(shadowOf(mActivity).getNextStartedActivity());

		frame(apple());
		click(R.id.searchButton);
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The shown word is sent as the wd query of the search page.
		assertTrue(intent.getDataString(), intent.getDataString().endsWith("/s?wd=apple"));

		// Menu item 1 repeats the same search.
		shadowOf(mActivity).clickMenuItem(1);
		assertEquals(intent.getDataString(), shadowOf(mActivity).getNextStartedActivity().getDataString());

		// After switching to manual mode, the search button starts nothing.
		click(R.id.btnSwithMode);
		click(R.id.searchButton);
		assertNull(shadowOf(mActivity).getNextStartedActivity());
	}

	@Test
	public void menuShowsHelpAndAbout() {
		open();
		// Menu items 2 and 3 open help and about dialogs built from the app's strings.
		shadowOf(mActivity).clickMenuItem(2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mApp.GetHelpString(), shadowOf(dialog).getMessage().toString());
		assertEquals(mActivity.getString(R.string.help), shadowOf(dialog).getTitle().toString());

		shadowOf(mActivity).clickMenuItem(3);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mApp.GetAboutString(), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void zoomCyclesTwoThreeAndNone() {
		// zoom-ratios gives a percentage for each zoom index 0 to 6: 200 is at index 2 and 300 at
		// index 4.
		open("zoom-supported", "true", "max-zoom", "6", "zoom-ratios", "100,150,200,250,300,350,400");
		TextView x1 = (TextView) mActivity.findViewById(R.id.textZoomX1);
		TextView x2 = (TextView) mActivity.findViewById(R.id.textZoomX2);
		TextView x3 = (TextView) mActivity.findViewById(R.id.textZoomX3);

		// Each zoom control moves the cycle one step, from none to 2x to 3x and back to none. The
		// active label turns white and the previous one grey.
		click(R.id.textZoomX1);
		assertEquals(2, mCamera.getParameters().getZoom());
		assertEquals(0xFFFFFFFF, x2.getCurrentTextColor());
		assertEquals(0xFF888888, x1.getCurrentTextColor());

		click(R.id.imageZoom);
		assertEquals(4, mCamera.getParameters().getZoom());
		assertEquals(0xFFFFFFFF, x3.getCurrentTextColor());
		assertEquals(0xFF888888, x2.getCurrentTextColor());

		click(R.id.textZoomX3);
		assertEquals(0, mCamera.getParameters().getZoom());
		assertEquals(0xFFFFFFFF, x1.getCurrentTextColor());
		assertEquals(0xFF888888, x3.getCurrentTextColor());
	}

	@Test
	public void zoomShortOfThreeXTakesHalfTheLastStepForTwoX() {
		// With 250 as the largest ratio, 3x cannot be reached. The first step goes to half of
		// max-zoom, 3, and the second to max-zoom, 6.
		open("zoom-supported", "true", "max-zoom", "6", "zoom-ratios", "100,125,150,175,200,225,250");
		click(R.id.textZoomX1);
		assertEquals(3, mCamera.getParameters().getZoom());
		click(R.id.textZoomX1);
		assertEquals(6, mCamera.getParameters().getZoom());
	}

	@Test
	public void switchModeSwapsAutoAndManualAndIsKept() {
		open();
		// Manual mode asks for landscape, drops the scope mark, hides the result panel, shows the
		// shutter button and makes the translate mode 0.
		click(R.id.btnSwithMode);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mActivity.getRequestedOrientation());
		assertEquals(R.drawable.manualmode, image(R.id.btnSwithMode));
		assertNull(mActivity.mTopDrawer.mBitmap);
		assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.transRetLayout1).getVisibility());
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.cameraButton).getVisibility());
		assertEquals(0, mApp.getTranslateMode());

		// the orientation change re-creates the screen, in manual mode
		recreate();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mActivity.getRequestedOrientation());
		assertEquals(R.drawable.manualmode, image(R.id.btnSwithMode));
		assertEquals(mActivity.getString(R.string.str_shot_mode), text(R.id.textSwitchMode));

		// The label switches back to auto mode, portrait, and translate mode 1.
		click(R.id.textSwitchMode);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mActivity.getRequestedOrientation());
		assertEquals(R.drawable.automode, image(R.id.btnSwithMode));
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.transRetLayout1).getVisibility());
		assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.cameraButton).getVisibility());
		assertEquals(1, mApp.getTranslateMode());
	}

	@Test
	public void backAsksAndYesShutsTheEnginesDown() {
		open();
		// Back only asks first, with the confirm message.
		mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mActivity.getString(R.string.confirmmessage), shadowOf(dialog).getMessage().toString());
		// The negative button closes the dialog and keeps the engines.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNotNull(mApp.mOCREngine);

		mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		AlertDialog yes = dialog;
		assertEquals(0, ExitGuard.run(() -> {
			yes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}));
		// The positive button releases both engines before the process ends.
		assertNull(mApp.mOCREngine);
		assertNull(mApp.mTranslateEngine);
		// the process ended; the next start brings the engines back for the host's own terminate
		mApp.onCreate();
	}

	@Test
	public void motionThenStillnessFocusesAndLongStillnessSleeps() throws Exception {
		open();
		// Manual mode uses the autofocus path. One frame arrives first.
		click(R.id.btnSwithMode);
		frame(apple());
		accel(0f, 1);
		// A move from 0 to 3 alone requests no focus. The next equal reading, stillness after
		// motion, does.
		accel(3f, 1);
		assertFalse(shadowOf(mCamera).hasRequestedAutoFocus());
		accel(3f, 1);
		assertTrue(shadowOf(mCamera).hasRequestedAutoFocus());
		assertEquals(R.drawable.focus, shadowOf(mActivity.mTopDrawer.mBitmap).getCreatedFromResId());
		shadowOf(mCamera).invokeAutoFocusCallback(true, mCamera);
		// A successful focus swaps the focus mark for the done mark, which is expected to be
		// cleared within 300 ms.
		assertEquals(R.drawable.focusdone, shadowOf(mActivity.mTopDrawer.mBitmap).getCreatedFromResId());
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(mActivity.mTopDrawer.mBitmap);

		// the still reading that focused counts too: 300 in all
		accel(3f, 298);
		// After 299 still readings the preview still runs. The 300th stops it and sets the window
		// brightness to 0.
		assertTrue(shadowOf(mCamera).isPreviewing());
		accel(3f, 1);
		assertFalse(shadowOf(mCamera).isPreviewing());
		assertEquals(0f, mActivity.getWindow().getAttributes().screenBrightness, 0f);

		// in the background the surface and its camera are gone: a move there touches no camera
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder().getCallbacks()))
			callback.surfaceDestroyed(holder());
		// This move comes while no camera exists and must not fail.
		accel(0f, 1);
		// surfaceCreated runs again and opens a new camera into mCamera.
		recreated();
		holder().emitSurfaceChanged(PixelFormat.RGBA_8888, 320, 470);

		accel(0f, 1);
		// A move wakes the screen: the preview runs again and brightness is back to -1, the
		// system's own setting.
		assertTrue(shadowOf(mCamera).isPreviewing());
		assertEquals(-1f, mActivity.getWindow().getAttributes().screenBrightness, 0f);
	}

	@Test
	public void cameraSetUpFollowsTheModeAndWhatTheCameraOffers() {
		// The camera offers two focus modes and three picture sizes. The activity is expected to
		// pick continuous focus, a 640x480 preview, the 480x720 picture, and a display rotation of
		// 90 in portrait.
		open("focus-mode-values", "auto,continuous-picture",
				"picture-size-values", "640x480,480x720,1280x960");
		Camera.Parameters params = mCamera.getParameters();
		assertEquals(90, shadowOf(mCamera).getDisplayOrientation());
		assertEquals("continuous-picture", params.getFocusMode());
		assertEquals(640, params.getPreviewSize().width);
		assertEquals(480, params.getPreviewSize().height);
		assertEquals(480, params.getPictureSize().width);
		assertEquals(720, params.getPictureSize().height);
		assertTrue(shadowOf(mCamera).isPreviewing());

		// continuous focus: motion no longer starts autofocus
		shadowOf(mCamera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
		// The same move and stillness that focused in the previous test must request nothing under
		// continuous focus.
		accel(0f, 1);
		accel(3f, 1);
		accel(3f, 1);
		assertFalse(shadowOf(mCamera).hasRequestedAutoFocus());

		for (SurfaceHolder.Callback callback : new ArrayList<>(holder().getCallbacks()))
			callback.surfaceDestroyed(holder());
		// Destroying the surface releases the camera and clears the view's field.
		assertTrue(shadowOf(mCamera).isReleased());
		assertNull(mActivity.mCameraView.mCamera);

		// manual mode shows the camera's own orientation
		click(R.id.btnSwithMode);
		// Manual mode, re-created in landscape, leaves the display rotation at 0.
		recreate();
		assertEquals(0, shadowOf(mCamera).getDisplayOrientation());
	}
}
