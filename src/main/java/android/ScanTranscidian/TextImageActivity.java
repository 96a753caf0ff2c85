/*
 * Shows a captured text image under a magnifier and looks up the word at a tapped point.
 * getTextImage loads the image named in the launching Intent and starts a first lookup at the tap
 * passed in. Each later tap starts a CallEngineThread, which posts its result to mHandler; the
 * handler fills the bottom translation panel and outlines the word. mIsOnAnalyzing allows only one
 * lookup at a time. Alongside this, accelerometer readings pass through StabilityDetector to dim
 * the screen after a long still period and to restore it on movement or on back.
 */
package android.ScanTranscidian;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.AndroidImage.ImageHandler;

import java.io.File;
import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;

public class TextImageActivity extends Activity {

	private final boolean SHOW_DEBUG_INFO = false;

	ScanTransApp mApp = null;

	/**
	 * Raw bytes read from the image file: camera frame data in shot mode 0, otherwise an encoded
	 * image for BitmapFactory.
	 */
	byte[] mYUVdata = null;

	int mYUVwidth;
	int mYUVheight;
	int mYUVformat;

	Bitmap mDrawBitmap = null;

	TextView mTransRetTextView = null;
	TextView mWordNameTextView= null;
	RelativeLayout mTransRetLayout = null;
	TextView mTextFrame = null;
	GestureDetector mGestureDetector = null;

	MagnifierView mMagnifierView = null;

	ProgressDialog mProgressDialog = null;

	/**
	 * Set while a lookup runs. Only the handler's result or hide message, or a tap with negative
	 * coordinates, clears it.
	 */
	boolean mIsOnAnalyzing = false;
	boolean mIsShowProcessDialog = false;

	Handler mHandler = null;

	Timer mTimer = null;
	TimerTask mTimerTask = null;
	boolean mIsCalledOCREngine = false;

	private final int HIDE_DIALOG_MESSAGE = 1000;
	private final int ENGINE_RETURN_MESSAGE = 2000;

	StabilityDetector mStbDetector = null;
	/**
	 * Counts consecutive stable accelerometer readings; the screen dims when it reaches
	 * CAMERA_SUSPEND_COUNT.
	 */
	private int mStbCount = 0;

	private final int CAMERA_SUSPEND_COUNT = 300;

	MySensorListener mSensorListener = null;
	Sensor mSensor = null;
	SensorManager mSensorManager = null;
	
	/**
	 * Brightness saved before dimming. It stays 0 until the first dim, and onKeyDown uses that to
	 * skip restoring.
	 */
	float mScreenBrightness = 0f;
	boolean mIsSleep = false;
	
	private final String SEARCH_BAIDU = "http://www.baidu.com/s?wd=";

	/**
	 * Item ids 1 to 3 must match the cases in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		SubMenu menuSearchItem = menu.addSubMenu(0, 1, 1, R.string.str_search);
		SubMenu menuHelpItem = menu.addSubMenu(0, 2, 1, R.string.help);
		SubMenu menuAboutItem = menu.addSubMenu(0, 3, 2, R.string.about);

		menuSearchItem.setIcon(R.drawable.search);
		menuHelpItem.setIcon(R.drawable.help);
		menuAboutItem.setIcon(R.drawable.about);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1: {
			doSearch();
			break;
		}
		case 2: {
			AlertDialog.Builder alertViewDialog = new AlertDialog.Builder(
					TextImageActivity.this);
			alertViewDialog.setNegativeButton(R.string.confirmyes,
					new AlertDialog.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			alertViewDialog.setTitle(R.string.help);
			alertViewDialog.setMessage(mApp.GetHelpString());
			alertViewDialog.create().show();
			break;
		}
		case 3: {
			AlertDialog.Builder alertViewDialog = new AlertDialog.Builder(
					TextImageActivity.this);
			alertViewDialog.setNegativeButton(R.string.confirmyes,
					new AlertDialog.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			alertViewDialog.setTitle(R.string.about);
			alertViewDialog.setMessage(mApp.GetAboutString());
			alertViewDialog.create().show();
			break;
		}
		}

		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// 销毁传感器
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(mSensorListener);
		}
		mTimer.cancel();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		this.setContentView(R.layout.textimageview);

		mApp = (ScanTransApp) getApplication();

		mTimer = new Timer();

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				default: {
					break;
				}
				// 识别引擎返回结果
				case CallEngineThread.ENGINE_RETURN_MESSAGE: {
					// This message carries the engine result. The dialog is dismissed only if
					// showImageAnalyzeProcess created it; otherwise mProgressDialog is null.
					if (mIsShowProcessDialog) {
						mProgressDialog.dismiss();
					}

					Bundle bundle = msg.getData();
					String wordname = bundle.getString("wordname");
					String translation = bundle.getString("detail");
					int left = bundle.getInt("left");
					int right = bundle.getInt("right");
					int top = bundle.getInt("top");
					int bottom = bundle.getInt("bottom");

					Rect wordrect = new Rect();
					wordrect.set(left, top, right, bottom);

					showResult(wordname, translation, wordrect);

					mIsOnAnalyzing = false;
					break;
				}
				case HIDE_DIALOG_MESSAGE: {
					mTransRetLayout.setVisibility(View.VISIBLE);

					if (mIsShowProcessDialog) {
						mProgressDialog.dismiss();
					}

					mIsOnAnalyzing = false;
					break;
				}
				}
			}
		};

		mTextFrame = (TextView) findViewById(R.id.textViewFrame);
		mTextFrame.setVisibility(View.INVISIBLE);

		mTransRetLayout = (RelativeLayout) findViewById(R.id.transRetLayout);
		int screenHeight = this.getWindowManager().getDefaultDisplay()
				.getHeight();

		// The panel spans the full width and a third of the screen height, for example 400 px on a
		// 1200 px display. It is pinned to the bottom with a translucent black background.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, screenHeight / 3);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

		mTransRetLayout.setLayoutParams(params);
		mTransRetLayout.setPadding(5, 5, 5, 5);
		mTransRetLayout.setBackgroundColor(0x60000000);

		// Consuming every touch keeps taps on the panel from reaching the magnifier beneath it.
		View.OnTouchListener transOnTouch = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		};
		mTransRetLayout.setOnTouchListener(transOnTouch);
		mTransRetLayout.setVisibility(View.INVISIBLE);

		setButtons();

		setCloseTransButton();

		// Order matters: the handler and the result text views must exist before getTextImage
		// starts the first lookup, and createMagnifierView needs the bitmap that getTextImage
		// sets.
		initTransText();

		getTextImage();

		createMagnifierView();

		createStbDetectSensor();
	}

	private void createStbDetectSensor() {
		mStbDetector = new StabilityDetector();
		mStbCount = 0;
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mSensorListener = new MySensorListener();

		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensorManager.registerListener(mSensorListener, mSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	/**
	 * Passing false saves the current brightness and sets it to 0; passing true puts the saved
	 * value back. The keep-screen-on flag is set again in both cases.
	 */
	private void turnonScreenLight(boolean b) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        
        if(b) {
        	lp.screenBrightness = mScreenBrightness;
        	getWindow().setAttributes(lp);
        } else {
        	mScreenBrightness = getWindow().getAttributes().screenBrightness;
        	lp.screenBrightness = 0;
        	getWindow().setAttributes(lp);
        }
    }

	private void getTextImage() {
		// 获取数据
		Bundle bundle = getIntent().getExtras();

		// The buffer length comes from the extra, not from the file, and a single read call fills
		// it.
		int imagedatalen = bundle.getInt("imagedatalen");
		mYUVdata = new byte[imagedatalen];

		int format;
		int width;
		int height;
		int rotate;

		{
			String rFilePathString = bundle.getString("imagefile");

			File file = new File(rFilePathString);
			try {
				FileInputStream in = new FileInputStream(file.getPath());
				in.read(mYUVdata);
				in.close();
			} catch (Exception e) {

			}
		}

		Bitmap oriBitmap = null;

		// Shot mode 0 treats the bytes as a camera frame and converts them with ImageHandler using
		// the format and size extras. Any other mode decodes them as a compressed image at full
		// size.
		if (mApp.getShotMode() == 0) {
			format = bundle.getInt("format");
			width = bundle.getInt("width");
			height = bundle.getInt("height");
			rotate = bundle.getInt("rotate");

			mYUVwidth = width;
			mYUVheight = height;
			mYUVformat = format;

			// convert to bitmap
			ImageHandler imageHandler = new ImageHandler();
			// For 90 or 270 degrees only the bitmap is rotated. mYUVwidth and mYUVheight keep the
			// unrotated frame size, and that size is later handed to the engine thread.
			if (rotate == 90 || rotate == 270) {
				oriBitmap = imageHandler.getBitmapFromData(mYUVdata, format,
						width, height);

				Matrix matrix = new Matrix(); // transformation matrix
				matrix.setRotate(rotate);

				oriBitmap = Bitmap.createBitmap(oriBitmap, 0, 0,
						oriBitmap.getWidth(), oriBitmap.getHeight(), matrix,
						true);
			} else {
				oriBitmap = imageHandler.getBitmapFromData(mYUVdata, format,
						mYUVwidth, mYUVheight);
			}
		} else {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			oriBitmap = BitmapFactory.decodeByteArray(mYUVdata, 0,
					mYUVdata.length, options);

			width = bundle.getInt("width");
			height = bundle.getInt("height");

			mYUVwidth = width;
			mYUVheight = height;
		}

		mDrawBitmap = oriBitmap;

		// The tap that opened this screen is replayed at once, so a lookup starts before any touch
		// here.
		float clickx = bundle.getFloat("clickx");
		float clicky = bundle.getFloat("clicky");
		onClickTextImage(clickx, clicky);
	}

	private void setButtons() {
		Button resetButton = (Button) findViewById(R.id.backbutton);
		resetButton.setVisibility(View.INVISIBLE);
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TextImageActivity.this, PreviewActivity.class);
				startActivity(intent);
				finish();
			}
		});

		Button showbutton = (Button) findViewById(R.id.buttonshow);
		showbutton.setVisibility(View.INVISIBLE);
		showbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mIsCalledOCREngine) {
				}
			}
		});

		// mIsCalledOCREngine is never reset, so this dialog appears at most once per activity.
		Button ocrbutton = (Button) findViewById(R.id.testbutton);
		ocrbutton.setVisibility(View.INVISIBLE);
		ocrbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mIsCalledOCREngine) {
					mIsCalledOCREngine = true;

					showConfirmDialog("ScanTrans", "extract done...", "ok");
				}
			}
		});

	}

	private void setCloseTransButton() {
		ImageButton imagebutton = (ImageButton) findViewById(R.id.closeTransButton);
		imagebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTransRetLayout.setVisibility(View.INVISIBLE);
			}
		});
	}

	private void initTransText() {
		mTransRetTextView = (TextView) findViewById(R.id.transRetText);
		mWordNameTextView = (TextView) findViewById(R.id.wordText);
	}

	private void createMagnifierView() {
		mMagnifierView = new MagnifierView(this);
		mMagnifierView.setBitmap(mDrawBitmap);
		mMagnifierView
				.setListener(new MagnifierView.MagnifierViewListener() {
					@Override
					public void onSingleClick(MotionEvent event) {
						onClickTextImage(event.getX(), event.getY());
					}

					// Starting a long press hides the panel and the word frame; releasing it runs
					// a lookup at the release point.
					@Override
					public void onLongPressStart(MotionEvent event) {
						// 隐藏翻译框
						mTransRetLayout.setVisibility(View.INVISIBLE);
						mTextFrame.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onLongPressEnd(MotionEvent event) {
						onClickTextImage(event.getX(), event.getY());
					}
				});

		RelativeLayout textAndImageLayout = (RelativeLayout) findViewById(R.id.TextImageView);
		// Index 0 puts the magnifier first among the layout's children, so it draws beneath the
		// panel and the frame.
		textAndImageLayout.addView(mMagnifierView, 0);
	}

	public void onClickTextImage(float clickx, float clicky) {
		// Taps that arrive while a lookup runs are dropped, not queued.
		if (!mIsOnAnalyzing) {
			mIsOnAnalyzing = true;

			// The cast truncates, so a tap at 12.7 becomes 12.
			final int x = (int) clickx;
			final int y = (int) clicky;

			if (x < 0 || y < 0) {
				mIsOnAnalyzing = false;
			} else {
				int yy = y - 0;
				if (yy < 0)
					yy = 0;

				int sw = getWindowManager().getDefaultDisplay().getWidth();
				int sh = getWindowManager().getDefaultDisplay().getHeight();

				// The thread receives the screen size, the image data with its stored size, and
				// the tap point. mIsOnAnalyzing stays set until mHandler gets the reply.
				CallEngineThread callEngineThread = new CallEngineThread(mApp,
						mHandler, sw, sh);
				callEngineThread.PrepareYUVdata(mYUVdata, mYUVwidth, mYUVheight,
						x, yy);
				callEngineThread.start();
			}
		}
	}

	public void showResult(String wordname, String translation, Rect wordrect) {
		// update UI
		if (translation != null) {
			mTransRetTextView.setText(translation);
		} else {
			mTransRetTextView.setText(R.string.str_word_not_found);
		}

		// A null word name replaces the translation text with the no-word message, even when a
		// translation came back.
		if (wordname != null) {
			mWordNameTextView.setText(wordname);
		} else {
			mWordNameTextView.setText("");
			mTransRetTextView.setText(R.string.str_no_word_here);
		}
		mTransRetLayout.setVisibility(View.VISIBLE);

		// show rect in the image
		if (wordrect != null) {
			// The frame's size and margins come straight from the rectangle. For example, (10, 20,
			// 110, 60) gives a 100 by 40 frame placed 10 right and 20 down from the layout's
			// top-left.
			RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(
					wordrect.width(), wordrect.height());

			pp.leftMargin = wordrect.left;
			pp.topMargin = wordrect.top;

			mTextFrame.setLayoutParams(pp);
			mTextFrame.setVisibility(View.VISIBLE);
		}
	}

	private void showConfirmDialog(String title, String message, String confirm) {
		new AlertDialog.Builder(TextImageActivity.this).setTitle(title)
				.setMessage(message).setPositiveButton(confirm, null).show();
	}

	private void showImageAnalyzeProcess() {
		// This sets the flag the handler checks, so the handler dismisses a dialog only after this
		// method has created one.
		mIsShowProcessDialog = true;

		mProgressDialog = new ProgressDialog(TextImageActivity.this);
		mProgressDialog.setMessage("analyzing...");
		mProgressDialog.show();
	}

	private void doSearch() {
		// The word comes from the panel's word text, which showResult empties when no word was
		// found, so the search then does nothing.
		String keyword = mWordNameTextView.getText().toString();
		Log.e("scantrans", "keyword:" + keyword + ":" + keyword.length());
		if (keyword.length() != 0) {
			searchFromInternet(keyword);
		}
	}

	private void searchFromInternet(String searchWord) {
		if (searchWord == null || searchWord.length() == 0)
			return;

		// The word is encoded into the query.
		String url = SEARCH_BAIDU + Uri.encode(searchWord);
		// For example, "hello world" is appended as hello%20world.
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back, ignoring auto-repeats, restores brightness if it was dimmed and returns to
		// PreviewActivity. The method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if(mScreenBrightness != 0) {
				turnonScreenLight(true);
			}
			
			Intent intent = new Intent();
			intent.setClass(TextImageActivity.this, PreviewActivity.class);
			startActivity(intent);
			finish();
		}

		return false;
	}

	// 传感器侦听器
	public class MySensorListener implements SensorEventListener {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			float x = event.values[SensorManager.DATA_X];
			float y = event.values[SensorManager.DATA_Y];
			float z = event.values[SensorManager.DATA_Z];

			boolean stb = false;

			switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				// The returned value is discarded; this call only updates the score that
				// getStbStatusF reads on the next line.
				mStbDetector.detectStabilityF(x, y, z,
						StabilityDetector.FocusNotStart);
				stb = mStbDetector.getStbStatusF(x, y, z);
				
				// While dimmed, any non-stable reading restores brightness. Otherwise a non-stable
				// reading resets the count, so dimming needs 300 stable readings in a row.
				if(mIsSleep) {
					if(! stb) {
						mStbCount = 0;
						turnonScreenLight(true);
						mIsSleep = false;
					}
				} else if (stb) {
					mStbCount += 1;

					if (mStbCount == CAMERA_SUSPEND_COUNT) {
						mStbCount = 0;
						turnonScreenLight(false);
						mIsSleep = true;
					}
				} else {
					mStbCount = 0;
				}

				break;
			default:
				break;
			}
		}
	}
}
