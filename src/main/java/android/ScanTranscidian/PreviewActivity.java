/*
 * Shows a live camera preview and works in one of two modes chosen by mTranslateMode. In auto mode
 * (1), each preview frame is rotated and handed to a CallEngineThread whenever no analysis is in
 * flight. The result comes back as a Handler message and fills the word and translation panel. In
 * manual mode (0), the latest preview frame is kept, and the camera button saves it to a file and
 * hands over to TextImageActivity. Accelerometer readings go to a StabilityDetector that decides
 * when to start autofocus and when to suspend the preview. The inner CameraView opens, configures
 * and releases the Camera as its surface is created, changed and destroyed.
 */
package android.ScanTranscidian;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SubMenu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.AndroidImage.ImageHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PreviewActivity extends Activity {

	private final boolean SHOW_DEBUG_INFO = false;

	/**
	 * Delay in milliseconds, passed to Timer.schedule, between the end of a focus run and the
	 * message that hides the focus image.
	 */
	private final int HIDE_FOCUSIMAGE_DELAY = 100;
	private final int START_AUTOFOCUS_TIME = 3500;

	/**
	 * Reference preview size. surfaceChanged tries the supported preview sizes in order of
	 * nearness to it and keeps the first one the camera accepts.
	 */
	private final int PREVIEW_WIDTH = 640;
	private final int PREVIEW_HEIGHT = 480;

	/**
	 * Picture size kept when no supported picture size is accepted in surfaceChanged.
	 */
	private final int SHOT_WIDTH = 640;
	private final int SHOT_HEIGHT = 480;
	/**
	 * Multiplied by the screen size to get the reference picture size. For example, a 480x800
	 * screen gives 720x1200.
	 */
	private final float SHOT_SIZE_FACTER = 1.5f;

	/**
	 * File name under the sdcard path through which the chosen frame is passed to
	 * TextImageActivity.
	 */
	private final String TEMP_IMAGE_FILE = "shot.jpg";

	/**
	 * Prefix to which the URI-encoded word is appended in searchFromInternet.
	 */
	private final String SEARCH_BAIDU = "http://www.baidu.com/s?wd=";

	ScanTransApp mApp = null;
	CameraView mCameraView = null;
	GestureDetector mGestureDetector = null;

	/**
	 * Focus mode name compared with each entry of getSupportedFocusModes in surfaceChanged.
	 */
	private final String HARDWARE_AUTO_FOCUS_CONST = "continuous-picture";
	boolean mHardwareAutoFocus = false;
	OrientationEventListener mOrientationListener = null;

	StabilityDetector mStbDetector = null;
	private int mStbCount = 0;
	/**
	 * Number of consecutive stable accelerometer readings after which the preview is stopped and
	 * the screen dimmed.
	 */
	private final int CAMERA_SUSPEND_COUNT = 300;
	MySensorListener mSensorListener = null;
	Sensor mSensor = null;
	SensorManager mSensorManager = null;

	Button mScanModeButton = null;
	Button mShotModeButton = null;
	Button mTranslateModeButton = null;

	ImageButton mLockButton = null;
	ImageButton mCameraButton = null;
	ImageButton mDetailButton = null;
	ImageButton mSearchButton = null;
	ImageButton mModeSwithButton = null;

	TextView mDetailText = null;
	TextView mLockText = null;
	TextView mSwitchModeText = null;
	
	/**
	 * Focus state handed to the stability detector on each reading. It starts as FocusNotStart in
	 * detectStabilityForAutoFucos.
	 */
	private int mFocusStatus;

	/**
	 * mZoomValue is the zoom index currently applied to the camera. mZoomX2 and mMaxZoom are the
	 * indices that getZoomStep finds nearest 2x and 3x.
	 */
	int mZoomValue = 0;
	int mZoomX2 = 0;
	int mMaxZoom = 0;

	boolean mIsOnLock = false;
	boolean mIsShowDetail = false;
	boolean mIsEnableAngleFix = true;
	/**
	 * mIsOnSwitchActivity is set once the hand-over to TextImageActivity begins; it also stops
	 * sensor-driven focus. mIsOnSwitchScreen is set by the first mode switch and blocks later
	 * switches and captures.
	 */
	boolean mIsOnSwitchActivity = false;
	boolean mIsOnSwitchScreen = false;

	private int mScanMode = 0;
	private int mShotMode = 0; // 0: snap screen image, 1: snap current photo
	private int mTranslateMode = 1; // 0: select word, 1: auto run
	/**
	 * Degrees applied to the camera display and picture rotation and to the frame bitmaps: 0 in
	 * manual (landscape) and 90 in auto (portrait), as set in setControls.
	 */
	private int mCameraRotate = 0;

	private boolean mIsSnapShot = false;
	/**
	 * Set by the first preview frame. Sensor-driven focus waits for it.
	 */
	private boolean mIsPreviewStarted = false;

	/**
	 * Index-aligned lists: the quality at position i belongs to the frame at position i.
	 * choosePreviewData reads them, and they are cleared when switching to auto mode.
	 */
	private List<byte[]> mPreviewDataList = null;
	private List<Integer> mPreviewQualityList = null;
	/**
	 * Frame written to TEMP_IMAGE_FILE. In manual shot mode 0 it is replaced on every preview
	 * frame, so it is the newest frame when the camera button is pressed.
	 */
	private byte[] mPreviewImageData;

	/**
	 * Private message codes handled in setMessageHandler next to
	 * CallEngineThread.ENGINE_RETURN_MESSAGE.
	 */
	private final int MESSAGE_HIDE_TOPDRAWER = 1000;
	private final int MESSAGE_START_AUTOFOCUS = 2000;
	Handler mHandler = null;
	Timer mAutoFocusTimer = null;
	TimerTask mAutoFocusTimerTask = null;
	Timer mTimer = null;
	TimerTask mTimerTask = null;

	DrawOnTop mTopDrawer = null;
	String mWordname = null;
	String mTranslation = null;
	String mDetail;

	RelativeLayout mTransRetLayout = null;
	/**
	 * Last single-tap position on the preview. The camera button resets it to -1, -1 before a
	 * capture.
	 */
	float mClickX = -1;
	float mClickY = -1;
	boolean mIsOnAnalyzing = false;

	/**
	 * True while the preview is stopped after a long still period. The sensor listener restarts
	 * the preview on movement.
	 */
	boolean mIsCameraSleep = false;
	PowerManager.WakeLock mWakeLock = null;
	float mScreenBrightness = 0;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Item ids 1, 2 and 3 are the cases matched in onOptionsItemSelected.
		SubMenu m1 = menu.addSubMenu(0, 1, 1, R.string.str_search);
		SubMenu m2 = menu.addSubMenu(0, 2, 1, R.string.help);
		SubMenu m3 = menu.addSubMenu(0, 3, 2, R.string.about);

		m1.setIcon(R.drawable.search);
		m2.setIcon(R.drawable.help);
		m3.setIcon(R.drawable.about);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		AlertDialog.Builder builder = null;
		// Id 1 runs the same search as the search button. Ids 2 and 3 show the application's help
		// and about text in a one-button dialog.
		switch (item.getItemId()) {
		case 1:
			doSearch();
			break;
		case 2:
			builder = new AlertDialog.Builder(this);
			builder.setNegativeButton(R.string.confirmyes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setTitle(R.string.help);
			builder.setMessage(mApp.GetHelpString());
			builder.create().show();

			break;
		case 3:
			builder = new AlertDialog.Builder(this);
			builder.setNegativeButton(R.string.confirmyes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setTitle(R.string.about);
			builder.setMessage(mApp.GetAboutString());
			builder.create().show();

			break;
		}

		return true;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		if (mOrientationListener != null) {
			mOrientationListener.disable();
		}
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(mSensorListener);
		}
		// mTimer is created in setMessageHandler during onCreate, so it exists here.
		mTimer.cancel();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first key-down of a back press (repeat count 0) opens the dialog. Confirming
		// shuts down the engine through the application object and then ends the process with
		// System.exit, so the activity is not finished in the usual way.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.confirmmessage);
			builder.setTitle(R.string.confirmnote);
			builder.setPositiveButton(R.string.confirmyes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							mApp.ExitEngine();
							System.exit(0);
						}
					});
			builder.setNegativeButton(R.string.confirmno,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();

		}

		return false;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// Keeps the display on while the preview is visible, independent of the wake lock created
		// at the end of onCreate.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.main);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				findViewById(R.id.imageZoom);
			}

		}, 3000);

		// The field defaults are written to the application object and then read back, so the
		// translate mode comes from the application object. SwitchMode stores it there, so a later
		// onCreate starts in the last chosen mode.
		mApp = (ScanTransApp) getApplication();
		mApp.setShotMode(mShotMode);
		mApp.setScanMode(mScanMode);
		mShotMode = mApp.getShotMode();
		mScanMode = mApp.getScanMode();
		mTranslateMode = mApp.getTranslateMode();

		// The handler and mTimer must exist before the camera view and the sensor listener can
		// produce frames or focus callbacks that post to them.
		setMessageHandler();
		initTransText();

		mTransRetLayout = (RelativeLayout) findViewById(R.id.transRetLayout1);
		mScanModeButton = (Button) findViewById(R.id.scanmodebutton);
		mShotModeButton = (Button) findViewById(R.id.shotmodebutton);
		mTranslateModeButton = (Button) findViewById(R.id.transmodebutton);
		mLockButton = (ImageButton) findViewById(R.id.lockButton);
		mDetailButton = (ImageButton) findViewById(R.id.detailButton);
		mCameraButton = (ImageButton) findViewById(R.id.cameraButton);
		mSearchButton = (ImageButton) findViewById(R.id.searchButton);
		mModeSwithButton = (ImageButton) findViewById(R.id.btnSwithMode);

		mTransRetLayout.setVisibility(View.INVISIBLE);
		mScanModeButton.setVisibility(View.INVISIBLE);
		mShotModeButton.setVisibility(View.INVISIBLE);
		mTranslateModeButton.setVisibility(View.INVISIBLE);
		mCameraButton.setVisibility(View.INVISIBLE);

		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();

		// The result panel is one third of the screen high and pinned to the bottom.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				screenHeight / 3);

		params.leftMargin = 10;
		params.rightMargin = 10;
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

		mTransRetLayout.setLayoutParams(params);
		mTransRetLayout.setPadding(5, 5, 5, 5);
		mTransRetLayout.setBackgroundColor(0x60000000);

		// swallow touches on the translation panel
		View.OnTouchListener handleTouch = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		};

		mTransRetLayout.setOnTouchListener(handleTouch);

		// Created before the camera view, because the preview callback and SwitchMode use these
		// lists.
		mPreviewDataList = new ArrayList<byte[]>();
		mPreviewQualityList = new ArrayList<Integer>();

		RelativeLayout mcamlayout = (RelativeLayout) findViewById(R.id.PreviewLayout);

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.CENTER_IN_PARENT);

		// Inserted at index 0 so the preview lies beneath the overlay and controls added later.
		mCameraView = new CameraView(this);
		mcamlayout.addView(mCameraView, 0, params1);

		detectStabilityForAutoFucos();

		// Needs mCameraView, so it must follow its creation. mTopDrawer must exist before
		// setControls, which calls setBitmap on it.
		setGesture();
		mTopDrawer = new DrawOnTop(this);

		setControls();
		addContentView(mTopDrawer, params1);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"ScantransLock");
		mIsOnSwitchScreen = false;
	}

	/**
	 * Returns the text before the first carriage return, or the whole string if there is none. For
	 * example, "apple\r\nn. fruit" gives "apple". A null input gives null.
	 */
	private String getSimpleTranslation(String translation) {
		String ret = null;
		if (translation != null) {
			int i = 0;
			for (i = 0; i < translation.length(); i++) {
				char byFlag = translation.charAt(i);
				if (byFlag == '\r')
					break;
			}

			ret = translation.substring(0, i);
		}
		return ret;
	}

	private void setMessageHandler() {
		mTimer = new Timer();
		// Created on the main thread during onCreate, so handleMessage runs there. The engine
		// thread and timer tasks, which may not touch views, post messages here instead.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// The engine message carries one recognition result. The labels change only when
				// both wordname and translation are present. mIsOnAnalyzing is cleared either way
				// so the next preview frame can be analysed.
				case CallEngineThread.ENGINE_RETURN_MESSAGE:

					Bundle b = msg.getData();
					String wordname = b.getString("wordname");
					String translation = b.getString("translation");
					String detail = b.getString("detail");

					int left = b.getInt("left");
					int right = b.getInt("right");
					int top = b.getInt("top");
					int bottom = b.getInt("bottom");

					Rect wordrect = new Rect();
					wordrect.set(left, top, right, bottom);
					TextView wordnameview = (TextView) findViewById(R.id.wordText1);
					TextView transretview = (TextView) findViewById(R.id.transRetText1);
					if (wordname != null && translation != null) {
						mWordname = wordname;
						mTranslation = translation;
						mDetail = detail;
						
						// The word is shown in lower case, so doSearch searches the lower-cased
						// form. The panel shows the detail or the short translation according to
						// the current detail toggle.
						wordnameview.setText(wordname.toLowerCase());
						if(mIsShowDetail)
							transretview.setText(detail);
						else 
							transretview.setText(translation);
					}
					mIsOnAnalyzing = false;
					break;

				case MESSAGE_HIDE_TOPDRAWER:
					// The focus images are drawn only in manual mode. In auto mode the overlay
					// keeps its aiming image.
					if (mTranslateMode == 0) {
						mTopDrawer.hideBitmap();
					}
					break;

				case MESSAGE_START_AUTOFOCUS:
					startAutoFocus();
					break;
				}
			}
		};
	}

	private void hideFocusImage()
	{
		// Cancelling the pending task first means each focus callback restarts the delay instead
		// of adding a second hide.
		if (mTimerTask != null)
			mTimerTask.cancel();

		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				// Runs on the Timer thread, so the overlay is hidden by way of the handler on the
				// main thread.
				mHandler.sendEmptyMessage(MESSAGE_HIDE_TOPDRAWER);
			}
		};
		mTimer.schedule(mTimerTask, HIDE_FOCUSIMAGE_DELAY);
	}
	
	private void detectStabilityForAutoFucos() {
		mStbDetector = new StabilityDetector();
		mFocusStatus = StabilityDetector.FocusNotStart;
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mSensorListener = new MySensorListener();

		mSensor = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Only the accelerometer is registered, at the normal delay. Its readings reach
		// MySensorListener.onSensorChanged.
		mSensorManager.registerListener(mSensorListener, mSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * mFocusStatus is FocusRunning while focusing and FocusDone after the callback, and it is
	 * passed to the stability detector on every reading.
	 */
	private void startAutoFocus() {
		// Set before the camera check, then replaced with FocusDone only when the camera's
		// callback fires.
		mFocusStatus = StabilityDetector.FocusRunning;
		if (mCameraView.mCamera != null) {
			if (mTranslateMode == 0)
				mTopDrawer.setBitmap(R.drawable.focus);
			mCameraView.mCamera.autoFocus(new Camera.AutoFocusCallback() {

				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					mFocusStatus = StabilityDetector.FocusDone;

					// The detector is cleared once focus completes, so readings taken before
					// focusing do not count toward the next trigger.
					mStbDetector.clearDetector();
					if (mTranslateMode == 0 && success)
						mTopDrawer.setBitmap(R.drawable.focusdone);
					hideFocusImage();
				}
			});
		}
	}

	private void turnonScreenLight(boolean on) {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Keeps the screen-on flag set while only the brightness changes.
		params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

		if (on) {
			params.screenBrightness = mScreenBrightness;
			getWindow().setAttributes(params);
		} else {
			// Dimming saves the current brightness first, and turning the light back on restores
			// that saved value. A dim call must therefore come before the matching restore.
			mScreenBrightness = getWindow().getAttributes().screenBrightness;
			params.screenBrightness = 0.0f;
			getWindow().setAttributes(params);

		}
	}

	private void searchFromInternet(String word) {
		// A null or empty word opens nothing. Otherwise the encoded word is appended to the prefix
		// and opened with ACTION_VIEW.
		if (word != null && word.length() != 0) {
			String webpageurl = SEARCH_BAIDU + Uri.encode(word);
			Uri webpage = Uri.parse(webpageurl);
			Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
			startActivity(intent);
		}
	}

	private void setGesture() {
		mGestureDetector = new GestureDetector(this,
				new GestureDetector.OnGestureListener() {

					@Override
					public boolean onSingleTapUp(MotionEvent arg0) {
						// Only the single-tap position is recorded, and every gesture callback
						// returns false. switchToTextImageActivity passes the position on as
						// clickx and clicky.
						mClickX = arg0.getX();
						mClickY = arg0.getY();

						return false;
					}

					@Override
					public void onShowPress(MotionEvent arg0) {
					}

					@Override
					public boolean onScroll(MotionEvent arg0, MotionEvent arg1,
							float arg2, float arg3) {
						return false;
					}

					@Override
					public void onLongPress(MotionEvent arg0) {
					}

					@Override
					public boolean onFling(MotionEvent arg0, MotionEvent arg1,
							float arg2, float arg3) {
						return false;
					}

					@Override
					public boolean onDown(MotionEvent arg0) {
						return false;
					}

				});

		View.OnTouchListener handleTouch = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Returns the detector's result, so the touch counts as handled only when the
				// detector consumes it.
				return mGestureDetector.onTouchEvent(arg1);
			}
		};

		mCameraView.setOnTouchListener(handleTouch);
		mCameraView.setLongClickable(true);
	}

	private void handleCameraShotAngle() {
		mOrientationListener = new OrientationEventListener(this) {
			public void onOrientationChanged(int Angle) {
				if (Angle == OrientationEventListener.ORIENTATION_UNKNOWN)
					return;

				// Snaps the device angle to the nearest quarter turn and shifts it by one quarter.
				// For example, 10 gives 55, then quarter 0, then 90; 100 gives 145, then quarter
				// 1, then 180; 260 gives 305, then quarter 3, then 0.
				int angle = (Angle + 45 + 360) % 360;
				int rotation = ((angle / 90) + 1) % 4 * 90;

				// The camera parameters are written only when the snapped rotation changes, not on
				// every orientation event.
				if (mCameraRotate != rotation) {
					mCameraRotate = rotation;
					if (mCameraView.mCamera != null) {
						Camera.Parameters param = mCameraView.mCamera
								.getParameters();
						param.setRotation(mCameraRotate);
						mCameraView.mCamera.setParameters(param);
					}
				}
			}
		};

		mOrientationListener.enable();
	}

	private void setControls() {
		mDetailText = (TextView) findViewById(R.id.textDetail);
		mDetailText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowContentDetail();
			}
		});

		mLockText = (TextView) findViewById(R.id.textLock);
		mLockText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LockContent();
			}
		});

		mSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSearch();
			}
		});

		mLockButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LockContent();
			}
		});

		mDetailButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowContentDetail();
			}
		});

		mCameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A capture from the button carries no tap position, so -1, -1 is passed to the
				// next activity.
				mClickX = -1;
				mClickY = -1;
				getCurrentImage();
			}
		});

		mSwitchModeText = (TextView) findViewById(R.id.textSwitchMode);

		// The starting layout follows the saved mode. Manual uses landscape with the camera button
		// and rotation 0. Auto uses portrait with the aiming image, the result panel and rotation
		// 90, which surfaceCreated later applies to the display.
		if (mTranslateMode == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			mTranslateModeButton.setText("Manual");
			mModeSwithButton.setImageResource(R.drawable.manualmode);
			mCameraButton.setVisibility(View.VISIBLE);
			mCameraRotate = 0;
			mTopDrawer.setBitmap(-1);
			mTransRetLayout.setVisibility(View.INVISIBLE);
			mSwitchModeText.setText(R.string.str_shot_mode);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mCameraRotate = 90;
			mTranslateModeButton.setText("Auto");
			mModeSwithButton.setImageResource(R.drawable.automode);
			mCameraButton.setVisibility(View.INVISIBLE);
			mTopDrawer.setBitmap(R.drawable.scope);
			mTransRetLayout.setVisibility(View.VISIBLE);
			mSwitchModeText.setText(R.string.str_realtime_mode);
		}

		final TextView t1x = (TextView) findViewById(R.id.textZoomX1);
		final TextView t2x = (TextView) findViewById(R.id.textZoomX2);
		final TextView t3x = (TextView) findViewById(R.id.textZoomX3);

		t1x.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectZoom();
			}
		});
		t2x.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectZoom();
			}
		});
		t3x.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectZoom();
			}
		});
		findViewById(R.id.imageZoom).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectZoom();
					}
				});

		findViewById(R.id.textSwitchMode).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SwitchMode();
					}
				});

		mModeSwithButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SwitchMode();
			}
		});
	}

	private void selectZoom() {
		int zoomid = 0;
		// Cycles the zoom index from 0 to mZoomX2, then to mMaxZoom, then back to 0, and records
		// which of the three labels to highlight. For example, with mZoomX2 at 10 and mMaxZoom at
		// 20, presses give 10 (label 2), 20 (label 3) and then 0 (label 1).
		if (mZoomValue == 0) {
			mZoomValue = mZoomX2;
			zoomid = 2;
		} else if (mZoomValue == mZoomX2) {
			zoomid = 3;
			mZoomValue = mMaxZoom;
		} else {
			zoomid = 1;
			mZoomValue = 0;
		}

		Camera.Parameters params = mCameraView.mCamera.getParameters();
		// The zoom is applied only when the camera supports it, but the label highlight below
		// changes either way.
		if (params.isZoomSupported()) {
			params.setZoom(mZoomValue);
			mCameraView.mCamera.setParameters(params);
		}

		TextView t1x = (TextView) findViewById(R.id.textZoomX1);
		TextView t2x = (TextView) findViewById(R.id.textZoomX2);
		TextView t3x = (TextView) findViewById(R.id.textZoomX3);

		switch (zoomid) {
		case 1:
			t1x.setTextColor(0xFFFFFFFF);
			t2x.setTextColor(0xFF888888);
			t3x.setTextColor(0xFF888888);
			break;
		case 2:
			t1x.setTextColor(0xFF888888);
			t2x.setTextColor(0xFFFFFFFF);
			t3x.setTextColor(0xFF888888);
			break;
		case 3:
			t1x.setTextColor(0xFF888888);
			t2x.setTextColor(0xFF888888);
			t3x.setTextColor(0xFFFFFFFF);
			break;

		}
	}

	private void SwitchMode() {
		// Only the first call acts. The flag is reset only in onCreate, and getCurrentImage also
		// refuses to capture once it is set.
		if (!mIsOnSwitchScreen) {
			mIsOnSwitchScreen = true;
			if (mTranslateMode == 0) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				mTranslateMode = 1;
				mModeSwithButton.setImageResource(R.drawable.automode);
				mTopDrawer.setBitmap(R.drawable.cross);
				mTransRetLayout.setVisibility(View.VISIBLE);
				// Frames and qualities gathered earlier are dropped on entering auto mode.
				mPreviewDataList.clear();
				mPreviewQualityList.clear();
				mCameraButton.setVisibility(View.INVISIBLE);
				mSwitchModeText.setText(R.string.str_shot_mode);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				mTranslateMode = 0;
				mModeSwithButton.setImageResource(R.drawable.manualmode);
				mTopDrawer.setBitmap(-1);
				mTransRetLayout.setVisibility(View.INVISIBLE);
				mCameraButton.setVisibility(View.VISIBLE);
				mSwitchModeText.setText(R.string.str_realtime_mode);
			}

			// Stored in the application object so that onCreate reads the new mode back.
			mApp.setTranslateMode(mTranslateMode);
		}
	}

	private void ShowContentDetail() {
		// Toggles between the short translation and the detail, redrawing the panel from the last
		// stored result when one exists.
		if (mIsShowDetail) {
			mIsShowDetail = false;
			mDetailButton.setImageResource(R.drawable.detailgray);
			
			if(mTranslation!=null)
			{
				 TextView transretview = (TextView) findViewById(R.id.transRetText1);
			     transretview.setText(mTranslation);
			}

			mDetailText.setText(R.string.str_brief);
		} else {
			mIsShowDetail = true;
			mDetailButton.setImageResource(R.drawable.detail);
			
			if(mDetail!=null)
			{
				 TextView transretview = (TextView) findViewById(R.id.transRetText1);
			     transretview.setText(mDetail);
			}
			
			mDetailText.setText(R.string.str_detail);
		}
	}

	private void LockContent() {
		// While mIsOnLock is true, onGetPreviewImage starts no new analysis, so the shown result
		// stays until unlocked.
		if (mIsOnLock) {
			mIsOnLock = false;
			mLockButton.setImageResource(R.drawable.unlock);
			mLockButton.setPressed(true);

			mLockText.setText(R.string.str_unlock);
		} else {
			mIsOnLock = true;
			mLockButton.setImageResource(R.drawable.lock);

			mLockText.setText(R.string.str_lock);
		}
	}

	private void doSearch()
	{
		// Searches only in auto mode, using the word currently shown in the panel. An empty label
		// does nothing.
		if (mTranslateMode != 0) {
			TextView wordnameview = (TextView) findViewById(R.id.wordText1);
			String keyword = wordnameview.getText().toString();
			if (keyword.length() != 0)
				searchFromInternet(keyword);
		}
	}

	private void setZoom(int value) {
		// Nothing changes unless getZoomStep has found a nonzero top index. Choices 1, 2 and 3 map
		// to 0, half of mMaxZoom and mMaxZoom; for example, 30 gives 0, 15 and 30. Any other value
		// resets to 0.
		if (mMaxZoom != 0) {
			Camera.Parameters param = mCameraView.mCamera.getParameters();
			switch (value) {
			case 1:
				mZoomValue = 0;
				break;
			case 2:
				mZoomValue = mMaxZoom / 2;
				break;
			case 3:
				mZoomValue = mMaxZoom;
				break;
			default:
				mZoomValue = 0;
				break;
			}

			param.setZoom(mZoomValue);
			mCameraView.mCamera
					.setParameters(param);
		}
	}

	private int EvalutePreviewFrame(byte[] data) {
		int previews = mCameraView.mCamera
				.getParameters().getPreviewFormat();
		int previewwidth = mCameraView.mCamera
				.getParameters().getPreviewSize().width;
		int previewheight = mCameraView.mCamera
				.getParameters().getPreviewSize().height;

		ImageHandler imagehandler = new ImageHandler();
		int format = previews;

		Bitmap bmp = imagehandler.getBitmapFromData(data, format, previewwidth,
				previewheight);

		if (mCameraRotate == 90 || mCameraRotate == 270) {
			Matrix matrix = new Matrix();
			matrix.setRotate(mCameraRotate);
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
					matrix, true);
		}

		int sw = getWindowManager().getDefaultDisplay().getWidth();
		int sh = getWindowManager().getDefaultDisplay().getHeight();
		int xpos = sw / 2;
		int ypos = sh / 2;
		CallEngineThread engineThread = new CallEngineThread(null, null, sw, sh);
		Point p = engineThread.mapPointForEngine(xpos, ypos);

		int k = 40;
		int left = p.x - k;
		int right = p.x + k;
		int top = p.y - k;
		int bottom = p.y + k;

		if (left < 0)
			left = 0;
		if (right > previewwidth)
			right = previewwidth;
		if (top < 0)
			top = 0;
		if (bottom > previewheight)
			bottom = previewheight;

		Rect rectangle = new Rect(left, top, right, bottom);

		return 1;
	}

	private void choosePreviewData() {
		// Picks the frame with the highest quality value. Because the test is >=, a tie goes to
		// the later frame. If the lists are empty, mPreviewImageData is left unchanged.
		int maxvalue = -1;
		int selectid = -1;

		for (int i = 0; i < mPreviewDataList.size(); i++) {
			int eval = mPreviewQualityList.get(i).intValue();
			if (eval >= maxvalue) {
				maxvalue = eval;
				selectid = i;
			}
		}

		if (selectid >= 0 && selectid < mPreviewDataList.size())
			mPreviewImageData = mPreviewDataList.get(selectid);
	}

	private void onGetPreviewImage(byte[] data) {

		// Marks that frames are arriving, which lets MySensorListener start driving focus.
		if (!mIsPreviewStarted)
			mIsPreviewStarted = true;

		// The preview size is read from the camera on each frame, so it reflects whatever
		// surfaceChanged applied.
		int previewwidth = mCameraView.mCamera
				.getParameters().getPreviewSize().width;
		int previewheight = mCameraView.mCamera
				.getParameters().getPreviewSize().height;

		// In manual shot mode 0, the newest frame is kept by reference for a later capture.
		if (mTranslateMode == 0 && mShotMode == 0) {
			mPreviewImageData = data;
		}

		// mIsOnAnalyzing is set here and cleared only when the handler receives the engine message,
		// so at most one engine thread is in flight. A locked result also stops new analysis.
		if (mTranslateMode == 1 && !mIsOnAnalyzing && !mIsOnLock) {
			mIsOnAnalyzing = true;
			int sw = getWindowManager().getDefaultDisplay().getWidth();
			int sh = getWindowManager().getDefaultDisplay().getHeight();

			// The frame is rotated before analysis to match the portrait screen. The engine is
			// given the screen centre as the point of interest.
			data = new ImageHandler().rotatedYUV420(data, data.length,
					previewwidth, previewheight);

			// the rotated frame has width and height swapped
			CallEngineThread engineThread = new CallEngineThread(mApp,
					mHandler, sw, sh);
			engineThread.PrepareYUVdata(data, previewheight, previewwidth,
					sw / 2, sh / 2);
			engineThread.start();
		}
	}

	private void switchToTextImageActivity() {
		// The sensor, focus, preview and every timer are stopped before leaving, so no callback
		// touches the camera or the views after finish().
		mSensorManager.unregisterListener(mSensorListener);
		mCameraView.mCamera.cancelAutoFocus();
		mCameraView.mCamera.stopPreview();
		
		if (mTimerTask != null)
			mTimerTask.cancel();
		if (mAutoFocusTimerTask != null)
			mAutoFocusTimerTask.cancel();
		mTimer.cancel();
		if (mAutoFocusTimer != null)
			mAutoFocusTimer.cancel();

		Intent intent = new Intent();
		intent.setClass(PreviewActivity.this, TextImageActivity.class);

		Bundle b = new Bundle();
		// Format, size and rotation are sent only in shot mode 0, where the file holds raw preview
		// bytes that the next activity must decode.
		if (mShotMode == 0) {
			int previews = mCameraView.mCamera
					.getParameters().getPreviewFormat();
			int previewwidth = mCameraView.mCamera
					.getParameters().getPreviewSize().width;
			int previewheight = mCameraView.mCamera
					.getParameters().getPreviewSize().height;
			b.putInt("format", previews);
			b.putInt("width", previewwidth);
			b.putInt("height", previewheight);
			b.putInt("rotate", mCameraRotate);
		}

		// The frame is written to the sdcard file, and only its path and length travel in the
		// intent extras.
		String filename = AppUtility.getSdcardPath() + "/" + TEMP_IMAGE_FILE;
		savePicture(filename, mPreviewImageData);

		b.putInt("imagedatalen", mPreviewImageData.length);
		b.putString("imagefile", filename);
		b.putFloat("clickx", mClickX);
		b.putFloat("clicky", mClickY);

		intent.putExtras(b);
		startActivity(intent);
		finish();
	}

	public void OnTakePicture(byte[] data) {
	}

	private void savePicture(String filename, byte[] data) {
		// Any existing file is deleted first, so the file holds only the new bytes. Write errors
		// are swallowed after closing the stream, so the caller cannot tell whether the write
		// succeeded.
		File file = new File(filename);
		if (file.exists())
			file.delete();
		FileOutputStream fos = null;
		try {
			file.createNewFile();
			fos = new FileOutputStream(file.getPath());
			fos.write(data);
			fos.close();

		} catch (Exception error) {
			try { if (fos != null) fos.close(); } catch (Exception e) { }
		}
	}

	public void getCurrentImage() {
		// mIsOnSwitchActivity makes a capture start at most once. It is reset only when no frame
		// is available yet, so the button can be pressed again.
		if (!mIsOnSwitchActivity) {
			mIsOnSwitchActivity = true;
			if (!mIsOnSwitchScreen) {
				// Pending autofocus and orientation updates are stopped before the capture.
				if (mAutoFocusTimerTask != null)
					mAutoFocusTimerTask.cancel();

				if (mOrientationListener != null)
					mOrientationListener.disable();
				if (mTranslateMode == 0) {
					if (mShotMode == 0) {
						if (mPreviewImageData != null)
							switchToTextImageActivity();
						else
							mIsOnSwitchActivity = false;
					} else {
						// Shot mode 1 takes a full picture, and the bytes go to OnTakePicture.
						mCameraView.mCamera.takePicture(null, null,
								new Camera.PictureCallback() {

									@Override
									public void onPictureTaken(byte[] data,
											Camera camera) {
										OnTakePicture(data);
									}

								});
					}
				}
			}
		}
	}

	public void setHardwareAutofocus(boolean value) {
		// When true, the sensor listener no longer starts autofocus, because the camera focuses
		// continuously on its own.
		mHardwareAutoFocus = value;
	}

	public boolean getHardwareAutofocus() {
		return mHardwareAutoFocus;
	}

	private void initTransText() {
		TextView transretview = (TextView) findViewById(R.id.transRetText1);

		TextView wordnameview = (TextView) findViewById(R.id.wordText1);
	}

	/**
	 * Owns the Camera for the activity. surfaceCreated opens it and binds the preview surface,
	 * surfaceChanged configures it and starts frames, and surfaceDestroyed stops and releases it.
	 * The rest of the activity reaches the camera through mCamera, which is null outside that
	 * window.
	 */
	class CameraView extends SurfaceView implements SurfaceHolder.Callback {

		Camera mCamera = null;
		SurfaceHolder mHolder = null;
		int mSnapshotWidth = SHOT_WIDTH;
		int mSnapshotHeight = SHOT_HEIGHT;

		public CameraView(Context context) {
			super(context);
			mHolder = getHolder();
			mHolder.addCallback(this);
			// Push buffers are the surface type the camera preview needs on older platform
			// versions.
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		// sizes ordered by distance to the reference size, nearest first
		private List<Camera.Size> getResortPictureSizeList(int refw, int refh,
				List<Camera.Size> orilist) {

			// A null input list gives null. Otherwise the sizes are copied into a new list, so the
			// input list is not reordered. A bubble sort then moves each size and its distance
			// together.
			if (orilist != null) {
				int total = orilist.size();
				List<Camera.Size> list = new ArrayList<Camera.Size>(
						orilist.size());
				int dislist[] = new int[orilist.size()];
				for (int i = 0; i < total; i++) {
					list.add(orilist.get(i));
					int w = list.get(i).width;
					int h = list.get(i).height;

					// Distance is the sum of the absolute width and height differences. For
					// example, 800x400 against 640x480 gives 160 + 80 = 240.
					dislist[i] = Math.abs(w - refw) + Math.abs(h - refh);
				}

				for (int i = 0; i < total - 1; i++) {
					for (int j = 0; j < total - i - 1; j++) {
						// Equal distances are also swapped, so sizes at the same distance may not
						// keep their input order.
						if (dislist[j] >= dislist[j + 1]) {
							int t = dislist[j];
							dislist[j] = dislist[j + 1];
							dislist[j + 1] = t;

							Camera.Size tsize = list.get(j);
							list.set(j, list.get(j + 1));
							list.set(j + 1, tsize);
						}
					}
				}

				return list;
			}

			return null;
		}

		private int selectSnapshotSize(float facter) {
			mSnapshotWidth = SHOT_WIDTH;
			mSnapshotHeight = SHOT_HEIGHT;

			int sw = getWindowManager().getDefaultDisplay().getWidth();
			int sh = getWindowManager().getDefaultDisplay().getHeight();

			int refw = (int) (sw * facter);
			int refh = (int) (sh * facter);

			int selectedid = -1;
			if (mCamera != null) {
				Camera.Parameters params = mCamera.getParameters();
				List<Camera.Size> sizelist = params.getSupportedPictureSizes();

				int mindis = -1;
				for (int i = 0; i < sizelist.size(); i++) {
					int w = sizelist.get(i).width;
					int h = sizelist.get(i).height;
					int d = Math.abs(w - refw) + Math.abs(h - refh);
					if (mindis == -1 || d < mindis) {
						mSnapshotWidth = w;
						mSnapshotHeight = h;
						mindis = d;
						selectedid = i;
					}
				}
			} else {
				mSnapshotWidth = 0;
				mSnapshotHeight = 0;
			}

			mSnapshotWidth = SHOT_WIDTH;
			mSnapshotHeight = SHOT_HEIGHT;
			return selectedid;
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			// mCamera is null when surfaceCreated could not bind the preview display.
			if (mCamera == null)
				return;

			// This one parameters object collects every setting below. Each setParameters call
			// therefore sends all choices made so far.
			Camera.Parameters parameters = mCamera.getParameters();
			parameters.setRotation(mCameraRotate);

			// use continuous focus when the camera supports it
			List<String> list = parameters.getSupportedFocusModes();
			for (int i = 0; i < list.size(); i++) {
				String focusmode = list.get(i);
				if (focusmode.equals(HARDWARE_AUTO_FOCUS_CONST)) {
					String currFocusmode = parameters.getFocusMode();
					try{
						parameters.setFocusMode(focusmode);
						mCamera.setParameters(parameters);
						setHardwareAutofocus(true);
					} 
					catch(Exception e) { 
						// A rejected focus mode is put back only in the local parameters object,
						// so later setParameters calls do not resend it.
						parameters.setFocusMode(currFocusmode);
					}
				}
			}
			
			int sw = getWindowManager().getDefaultDisplay().getWidth();
			int sh = getWindowManager().getDefaultDisplay().getHeight();

			int previewWidth = PREVIEW_WIDTH;
			int previewHeight = PREVIEW_HEIGHT;

			List<Camera.Size> previewsizelist = getResortPictureSizeList(previewWidth, previewHeight, 
			mCamera.getParameters().getSupportedPreviewSizes());

			// Sizes are tried nearest-first, and the first one the camera accepts is kept. If all
			// are rejected, the last size tried remains in the parameters object.
			for(int i=0;i<previewsizelist.size();i++)
			{
				int w = previewsizelist.get(i).width;
				int h = previewsizelist.get(i).height;
				previewWidth = w;
				previewHeight = h;
				boolean bSuccess = false;
				try{
					parameters.setPreviewSize(previewWidth,previewHeight);
					mCamera.setParameters(parameters);
					bSuccess = true;
				} catch(Exception e)  {}
				
				if(bSuccess)
					break;
			}

			// The reference picture size is the screen size times SHOT_SIZE_FACTER. For example,
			// 480x800 gives 720x1200, and a supported 720x1280 lies 0 + 80 = 80 away.
			int refw = (int) (sw * SHOT_SIZE_FACTER);
			int refh = (int) (sh * SHOT_SIZE_FACTER);

			
			mSnapshotWidth = SHOT_WIDTH;
			mSnapshotHeight = SHOT_HEIGHT;
			

			List<Camera.Size> supportlist = getResortPictureSizeList(refw, refh, 
			mCamera.getParameters().getSupportedPictureSizes());
			
			for(int i=0;i<supportlist.size();i++)
			{
				mSnapshotWidth = supportlist.get(i).width;
				mSnapshotHeight = supportlist.get(i).height;
				boolean bSuccess = false;
				try{
					parameters.setPictureSize(mSnapshotWidth,mSnapshotHeight);
					mCamera.setParameters(parameters);
					bSuccess = true;
				} catch(Exception e)  {}
				if(bSuccess)
					break;
			}

			if(parameters.isZoomSupported())
			{
				// The zoom steps are computed before the current mZoomValue is applied, so a
				// restarted surface keeps the user's zoom index.
				getZoomStep();
				parameters.setZoom(mZoomValue);
				mCamera.setParameters(parameters);
			}
			
			// The frame callback is set before startPreview, so every frame reaches
			// onGetPreviewImage.
			mCamera.setPreviewCallback(new Camera.PreviewCallback() {

						@Override
						public void onPreviewFrame(byte[] data, Camera camera) {
							onGetPreviewImage(data);
						}

					});
			
			mCamera.startPreview();
			
			
		}

		// zoom indices closest to 2x and 3x (ratios are in hundredths)
		private void getZoomStep()
		{
			// The two searches run independently. If the index nearest 3x is below 300, the 2x
			// index becomes half of it. For example, ratios 100, 150, 200, 250 give 3 for 3x (250)
			// and 3/2 = 1 for 2x. Ratios 100, 200, 300 give 1 and 2.
			Camera.Parameters params = mCamera.getParameters();
			List<Integer> ratioList = params.getZoomRatios();
			// The starting distance of 1000 means a ratio more than 1000 away is never chosen,
			// leaving index 0.
			int dis = 1000;
			int find2x=0;
			for(int i=0;i<ratioList.size();i++)
			{
				int d = Math.abs(ratioList.get(i)-200);
				if(d<dis)
				{
					dis = d;
					find2x = i;
				}					
			}

			int find3x=0;
			dis = 1000;
			for(int i=0;i<ratioList.size();i++)
			{
				int d = Math.abs(ratioList.get(i)-300);
				if(d<dis)
				{
					dis = d;
					find3x = i;
				}					
			}
			
			if(ratioList.get(find3x)<300)
			{
				find2x = find3x/2;
			}

			mMaxZoom = find3x;
			mZoomX2 = find2x;
		}
		
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Opens the default camera and matches the display rotation to the mode's
			// mCameraRotate. If the preview display cannot be set, the camera is released and left
			// null.
			mCamera = Camera.open();
			mCamera.setDisplayOrientation(mCameraRotate);
			try {
				mCamera.setPreviewDisplay(holder);
			} catch (IOException exception) {
				mCamera.release();
				mCamera = null;
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (mCamera != null) {
				// The callback is cleared before release, so onGetPreviewImage does not get frames
				// from a released camera.
				mCamera.stopPreview();
				mCamera.setPreviewCallback(null);
				mCamera.release();
				mCamera = null;
			}
		}

	}

	class DrawOnTop extends View {

		Bitmap mBitmap = null;

		public DrawOnTop(Context context) {
			super(context);
		}

		public void setBitmap(int resid) {
			// A negative resource id clears the image. Otherwise the bitmap is decoded again on
			// each call. Both paths invalidate, so the view redraws.
			if (resid >= 0) {
				mBitmap = BitmapFactory.decodeResource(this.getResources(),
						resid);
			} else {
				mBitmap = null;
			}
			invalidate();
		}

		public void hideBitmap() {
			mBitmap = null;
			invalidate();

		}

		@Override
		protected void onDraw(Canvas canvas) {
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.BLACK);
			paint.setAntiAlias(true);

			if (mBitmap != null) {
				// Centres the bitmap in the view. For example, a 100x100 image in a 480x800 view
				// at 0,0 is drawn at 190, 350.
				int left = this.getLeft()
						+ (this.getWidth() - mBitmap.getWidth()) / 2;
				int top = this.getTop()
						+ (this.getHeight() - mBitmap.getHeight()) / 2;
				canvas.drawBitmap(mBitmap, left, top, paint);
			}

			super.onDraw(canvas);
		}
	}

	public class MySensorListener implements SensorEventListener {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
		
		@Override
		public void onSensorChanged(SensorEvent event) {
			// Motion-driven focus runs only after the first preview frame, only when continuous
			// hardware focus is off and only while the surface holds a camera.
			if (mIsPreviewStarted && !mHardwareAutoFocus && mCameraView.mCamera != null) {
				// Accelerometer values on the x, y and z axes, passed unchanged to the stability
				// detector.
				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];

				boolean ret;

				switch (event.sensor.getType()) {
				case Sensor.TYPE_ACCELEROMETER: {
					if (!mIsOnSwitchActivity) {
						// ret tells whether to start focusing and takes the current focus state
						// into account. stb tells whether this reading counts as still, for the
						// sleep logic below.
						ret = mStbDetector.detectStabilityF(x, y, z, mFocusStatus);
						boolean stb = mStbDetector.getStbStatusF(x, y, z);

						// suspend the preview after a long still period, resume on movement
						if (mIsCameraSleep) {
							if (!stb) {
								mCameraView.mCamera.startPreview();
								mStbCount = 0;
								turnonScreenLight(true);
								mIsCameraSleep = false;
							}
						} else {
							if (stb) {
								mStbCount++;
								// The count grows only over consecutive still readings and resets
								// on any movement. The preview stops exactly when it reaches
								// CAMERA_SUSPEND_COUNT.
								if (mStbCount == CAMERA_SUSPEND_COUNT) {
									mCameraView.mCamera.stopPreview();
									mStbCount = 0;
									turnonScreenLight(false);
									mIsCameraSleep = true;
								}

							} else {
								mStbCount = 0;
							}
						}

						// No focus is started while asleep, because the preview is stopped.
						if (!mIsCameraSleep && ret) {
							startAutoFocus();
						}
					}
				}
					break;
				case Sensor.TYPE_ORIENTATION: {
					if (!mIsOnSwitchActivity) {
						// This branch uses the detector's non-float methods for orientation
						// readings.
						ret = mStbDetector.detectStability(x, y, z, mFocusStatus);

						if (ret) {
							startAutoFocus();
						}
					}
				}
					break;
				}
			}
		}
	}

}
