/*
 * Shows the splash layout, then after LAUNCH_DELAY_TIME milliseconds opens PreviewActivity and
 * finishes itself, so Back does not return to the splash.
 */
package android.ScanTranscidian;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class LaunchActivity extends Activity {
	/**
	 * Splash duration in milliseconds.
	 */
	private final int LAUNCH_DELAY_TIME = 1500;
	private final Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.launch_view);

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent i = new Intent();
				i.setClass(LaunchActivity.this, PreviewActivity.class);
				startActivity(i);
				finish();
			}
		}, LAUNCH_DELAY_TIME);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving during the splash opens no preview.
		mHandler.removeCallbacksAndMessages(null);
	}
}
