/*
 * Tests manual mode's shot and TextImageActivity on a landscape 470x320 screen. shoot opens the
 * preview, switches to manual mode, re-creates it, feeds two frames and presses the shutter, then
 * returns the intent it started. showShot builds the text image screen from that intent and points
 * mScreen at it, so Phone's helpers act there. touch and tap send events to the screen's
 * MagnifierView, and tap also waits for the analysis to finish.
 */
package android.ScanTranscidian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Manual mode's shot and the text image screen, on a phone held sideways (470 x 320).
 */
@Config(qualifiers = "land")
public class TextImageTest extends Phone {
	// upright in the landscape frame: "apple" at the centre, "zebra" (not in the dictionary) at
	// the top left
	static final byte[] SHOT = Frames.upright("apple", 270, 250, "zebra", 60, 120);

	/**
	 * The text image screen built by showShot; null before then.
	 */
	TextImageActivity mText;

	Intent shoot() throws Exception {
		open();
		click(R.id.btnSwithMode);
		recreate();
		// The world frame comes first, so the file check can prove that only the latest frame is
		// saved.
		frame(Frames.upright("world", 270, 250));
		frame(SHOT);
		click(R.id.cameraButton);
		return shadowOf(mActivity).getNextStartedActivity();
	}

	void showShot() throws Exception {
		mScreen = mText = Robolectric.buildActivity(TextImageActivity.class, shoot()).setup().get();
	}

	void touch(int action, float x, float y) {
		// Events go straight to the magnifier in its own coordinates, with no window dispatch in
		// between.
		mText.mMagnifierView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	void tap(float x, float y) throws Exception {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		waitWhile(() -> mText.mIsOnAnalyzing);
	}

	@Test
	public void shotSavesTheLatestFrameAndOpensTheTextImage() throws Exception {
		Intent intent = shoot();
		assertEquals(TextImageActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(mActivity.isFinishing());
		File file = new File(AppUtility.getSdcardPath(), "shot.jpg");
		// shot.jpg holds the exact NV21 bytes of the latest frame.
		assertArrayEquals(SHOT, Files.readAllBytes(file.toPath()));

		Bundle b = intent.getExtras();
		assertEquals(file.getPath(), b.getString("imagefile"));
		// The extras carry the NV21 code, the 640x480 frame size, and a rotation of 0 because the
		// shot is upright in landscape.
		assertEquals(17, b.getInt("format"));
		assertEquals(640, b.getInt("width"));
		assertEquals(480, b.getInt("height"));
		assertEquals(0, b.getInt("rotate"));
		assertEquals(SHOT.length, b.getInt("imagedatalen"));
	}

	@Test
	public void touchShowsTheLensAndReleaseTranslatesTheWordThere() throws Exception {
		showShot();
		MagnifierView view = mText.mMagnifierView;
		assertEquals(470, view.getWidth());
		assertEquals(320, view.getHeight());

		touch(MotionEvent.ACTION_DOWN, 235, 160);
		Canvas canvas = new Canvas(Bitmap.createBitmap(470, 320, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		String drawn = shadowOf(canvas).getDescription();
		// For a touch at (235, 160) the lens corner is drawn 80 left and 180 up, at (155, -20),
		// and the cross 16 left and 116 up, at (219, 44).
		assertTrue(drawn, drawn.contains("drawable/fisheye at (155,-20)"));
		assertTrue(drawn, drawn.contains("drawable/cross at (219,44)"));

		// Release starts analysis of the word under the touch point.
		touch(MotionEvent.ACTION_UP, 235, 160);
		waitWhile(() -> mText.mIsOnAnalyzing);
		assertEquals("apple", text(R.id.wordText));
		assertEquals("n. 苹果；苹果树", text(R.id.transRetText));
		assertEquals(View.VISIBLE, mText.findViewById(R.id.transRetLayout).getVisibility());
		View frame = mText.findViewById(R.id.textViewFrame);
		RelativeLayout.LayoutParams box = (RelativeLayout.LayoutParams) frame.getLayoutParams();
		assertEquals(View.VISIBLE, frame.getVisibility());
		// Frame coordinates scale by 470/640 onto the view, so apple at x 270 starts near 198. The
		// box must contain the touch point.
		assertTrue(box.leftMargin + " " + box.width, box.leftMargin > 190 && box.leftMargin < 235
				&& box.leftMargin + box.width > 235 && box.leftMargin + box.width < 290);
		assertTrue(box.topMargin + " " + box.height, box.topMargin > 130 && box.topMargin < 160
				&& box.topMargin + box.height > 160 && box.topMargin + box.height < 175);

		click(R.id.closeTransButton);
		assertEquals(View.INVISIBLE, mText.findViewById(R.id.transRetLayout).getVisibility());

		// (100, 250) is blank paper, so the word is empty and the no-word message shows.
		tap(100, 250);
		assertEquals("", text(R.id.wordText));
		assertEquals(mText.getString(R.string.str_no_word_here), text(R.id.transRetText));

		// zebra is drawn at 60, 120 in the frame, about 44, 88 on the view, so (80, 70) falls on
		// it. It is not in the dictionary.
		tap(80, 70);
		assertEquals("zebra", text(R.id.wordText));
		assertEquals(mText.getString(R.string.str_word_not_found), text(R.id.transRetText));

		// a quick tap is also a single click
		MotionEvent[] clicked = new MotionEvent[1];
		// The view sends its gestures to this listener instead of the screen's.
		view.setListener(new MagnifierView.MagnifierViewListener() {
			public void onSingleClick(MotionEvent event) { clicked[0] = event; }
			public void onLongPressStart(MotionEvent event) { }
			public void onLongPressEnd(MotionEvent event) { }
		});
		tap(80, 70);
		assertEquals(80f, clicked[0].getX(), 0f);
	}

	@Test
	public void backReturnsToThePreviewInManualMode() throws Exception {
		showShot();
		mText.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent intent = shadowOf(mText).getNextStartedActivity();
		assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(mText.isFinishing());
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, preview.getRequestedOrientation());
	}

	@Test
	public void menuSearchesTheShownWordAndShowsHelpAndAbout() throws Exception {
		showShot();
		shadowOf(mText).clickMenuItem(1);
		// Before any tap no word is shown, so the search item starts nothing.
		assertNull(shadowOf(mText).getNextStartedActivity());

		tap(235, 160);
		shadowOf(mText).clickMenuItem(1);
		Intent intent = shadowOf(mText).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.getDataString(), intent.getDataString().endsWith("/s?wd=apple"));

		shadowOf(mText).clickMenuItem(2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mApp.GetHelpString(), shadowOf(dialog).getMessage().toString());
		shadowOf(mText).clickMenuItem(3);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mApp.GetAboutString(), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void longStillnessDimsTheScreenAndAMoveWakesIt() throws Exception {
		showShot();
		// 299 still readings leave brightness at -1. The 300th dims it to 0, and one move restores
		// it.
		accel(3f, 299);
		assertEquals(-1f, mText.getWindow().getAttributes().screenBrightness, 0f);
		accel(3f, 1);
		assertEquals(0f, mText.getWindow().getAttributes().screenBrightness, 0f);
		accel(0f, 1);
		assertEquals(-1f, mText.getWindow().getAttributes().screenBrightness, 0f);
	}
}
