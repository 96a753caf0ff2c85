/*
 * Base class for the screen tests that plays the device. It registers a shadow accelerometer,
 * builds PreviewActivity, fires the fake surface's callbacks so the activity opens its camera, and
 * pushes preview frames and sensor events. The text, image, click and accel helpers act on
 * mScreen, which subclasses may point at another activity. open must come before frame or
 * recreate, because mCamera exists only once surfaceCreated has run.
 */
package android.ScanTranscidian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Plays the phone for the screens' tests: the surface, camera, frames and accelerometer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Phone {
	ScanTransApp mApp;
	Sensor mAccel;
	ActivityController<PreviewActivity> mController;
	PreviewActivity mActivity;
	Camera mCamera;
	// the screen that the helpers below look at and touch
	Activity mScreen;

	@Before
	public void setUp() {
		mApp = (ScanTransApp) RuntimeEnvironment.getApplication();
		SensorManager sm = (SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE);
		mAccel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The shadow sensor manager has to list the sensor before an activity can register a
		// listener for it.
		shadowOf(sm).addSensor(mAccel);
	}

	/** Opens the preview as the splash does, and creates and changes its surface. */
	void open(String... offered) {
		mController = Robolectric.buildActivity(PreviewActivity.class).setup();
		// Surface creation comes before the parameter overrides, since mCamera is read from the
		// camera view only afterwards.
		recreated();
		Camera.Parameters params = mCamera.getParameters();
		// offered is read as key/value pairs set on the camera's parameters before the surface
		// change, so the activity's set-up sees them.
		for (int i = 0; i < offered.length; i += 2)
			params.set(offered[i], offered[i + 1]);
		// A 320x470 surface is the portrait screen the tests assume.
		holder().emitSurfaceChanged(PixelFormat.RGBA_8888, 320, 470);
	}

	/** The orientation changed: the phone re-creates the preview and its surface. */
	void recreate() {
		mController.recreate();
		recreated();
		holder().emitSurfaceChanged(PixelFormat.RGBA_8888, 320, 470);
	}

	void recreated() {
		mScreen = mActivity = mController.get();
		// The callbacks are copied first, so a callback that adds or removes callbacks does not
		// disturb the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder().getCallbacks()))
			callback.surfaceCreated(holder());
		mCamera = mActivity.mCameraView.mCamera;
	}

	ShadowSurfaceView.FakeSurfaceHolder holder() {
		return shadowOf(mActivity.mCameraView).getFakeSurfaceHolder();
	}

	/** A frame arrives; waits for the engine thread's answer. */
	void frame(byte[] data) throws InterruptedException {
		// The callback starts analysis on the engine thread.
		shadowOf(mCamera).invokePreviewCallback(data);
		waitWhile(() -> mActivity.mIsOnAnalyzing);
	}

	static void waitWhile(BooleanSupplier analyzing) throws InterruptedException {
		// Polls up to 500 times, 20 ms apart (about 10 seconds), idling the main looper each time
		// so the answer posted back gets applied. The assertion fails if analysis is still
		// running.
		for (int i = 0; i < 500 && analyzing.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(analyzing.getAsBoolean());
	}

	String text(int id) {
		return ((TextView) mScreen.findViewById(id)).getText().toString();
	}

	int image(int id) {
		// getCreatedFromResId tells which drawable resource the button shows now.
		return shadowOf(((ImageButton) mScreen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	void click(int id) {
		mScreen.findViewById(id).performClick();
	}

	void accel(float x, int times) {
		SensorManager sm = (SensorManager) mScreen.getSystemService(Context.SENSOR_SERVICE);
		for (int i = 0; i < times; i++)
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(mAccel).setValues(new float[] { x, 0f, 9.8f }).build());
	}
}
