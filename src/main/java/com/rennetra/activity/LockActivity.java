/*
 * Presents a lock screen over the keyguard with a clock, the system wallpaper and a custom view
 * built from a bundled bitmap. A fling on that view closes the screen, and a button opens the
 * emergency-details screen. onCreate builds the views, starts a background ticker thread that
 * posts a clock update to the main-thread handler every 10 seconds while running is true, and
 * posts the wallpaper load. The "lockCheck" preference is set true on resume and on the launch
 * button, and false when a fling closes the screen. onDestroy clears running so the ticker stops.
 */
package com.rennetra.activity;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.recode.woodruff.R;
import com.rennetra.util.ObjectContainerView;
import app.util.AppUtils2;
import app.util.SecurePrefs;

import java.util.Calendar;

/**
 * Covers the deprecated GestureDetector constructor without a Context and the deprecated keyguard
 * window flags used below.
 */
@SuppressWarnings ("deprecation")
public class LockActivity extends ScreenTimerActivity implements View.OnClickListener {

	private Context context;
	private Handler handler;
	Calendar calendar;
	TextView amPmView;
	TextView timeView;
	TextView dayView;
	private Button launchButton;
	private ObjectContainerView containerView;
	private ImageView wallpaperView;
	private LinearLayout containerLayout;
	GestureDetector gestureDetector;
	// Shared with the ticker thread, hence volatile; the loop reads it after each sleep.
	volatile boolean running= true;
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Marks lockCheck true before opening the emergency screen with the lockScreen extra.
		if (v == launchButton) {
			SecurePrefs.storeBoolean("lockCheck", true);
			startActivity(new Intent(LockActivity.this, InCaseOfEmergecnyActivity.class).putExtra("lockScreen", true));
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window flags are added before super.onCreate and setContentView so they apply when the
		// window is first shown; FLAG_DISMISS_KEYGUARD asks the system to drop a non-secure
		// keyguard.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)

		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}
		
		super.onCreate(savedInstanceState);
		context = this;
		running = true;
		AppUtils2.setSecureWindow(this);
		Bitmap bitmapOrg = null;
		setContentView(R.layout.lock_view);

		TextView textViewTap = findViewById(R.id.lock_textview_tap);
		amPmView = findViewById(R.id.lock_textview_am_pm_value);
		timeView = findViewById(R.id.lock_textview_time_value);
		dayView = findViewById(R.id.lock_textview_day_value);

		LinearLayout linearLayoutParent = findViewById(R.id.lock_linear_parent);
		LinearLayout linearLayoutTap = findViewById(R.id.lock_linear_tap_container);
		launchButton = findViewById(R.id.lock_button_app_launcher);
		wallpaperView = findViewById(R.id.lock_imageview_wallpaper);
		containerLayout = findViewById(R.id.lock_linear_container);
		bitmapOrg = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_lock);
		// The container view is the only target of the fling gesture.
		containerView = new ObjectContainerView(context, bitmapOrg);
		
		containerView.setFocusable(true);

		containerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		containerLayout.addView(containerView);
		// The touch listener feeds every event to this detector but returns false, so it does not
		// consume the event itself.
		gestureDetector = new GestureDetector(new FlingDismissListener());
		containerView.setOnTouchListener(new View.OnTouchListener() {

			private final GestureDetector detector = gestureDetector;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				return false;
			}
		});

		// getting handler
		handler = new Handler();

		// initializing calendar
		calendar = Calendar.getInstance();

		// Each pass posts an update to the main-thread handler and then sleeps 10 seconds. Being a
		// do-while, it posts one update before running is first checked. Once onDestroy clears
		// running, the thread exits after its current sleep. An interrupt is reported to
		// Crashlytics and the loop carries on.
		new LockActivityTicker() {
			@Override
			public void run() {

				do {

					// Initiating runnable object
					handler.post(new LockClockUpdater(this));

					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						FirebaseCrashlytics.getInstance().recordException(e);
					}

				} while (running);
			}
		}.start();
		// A zero delay still defers the wallpaper load until after onCreate returns; it then runs
		// on the main thread.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Drawable wallpaperDrawabale = WallpaperManager.getInstance(context).getDrawable();

				wallpaperView.setImageDrawable(wallpaperDrawabale);
				wallpaperView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
		}, 0);

		launchButton.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			return false;
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		// running is cleared first so the ticker's loop ends after its current sleep.
		running = false;
		super.onDestroy();
		if (currentActivity == this) {
			currentActivity = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		currentActivity = this;
		// Resuming sets running and lockCheck back to true.
		running = true;
		SecurePrefs.getInstance();
		SecurePrefs.storeBoolean("lockCheck", true);
	}

	@Override
	protected void onStop() {	
		super.onStop();
	}



	/** The clock thread; LockClockUpdater reaches this activity through it. */
	abstract class LockActivityTicker extends Thread {
		/**
		 * Gives LockClockUpdater, which receives this thread, a reference to the enclosing
		 * activity.
		 */
		final LockActivity activity = LockActivity.this;
	}

	/**
	 * Closes the lock screen on a fling in any direction.
	 */
	private class FlingDismissListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Horizontal directions are tested first, then vertical, and each needs more than 20
			// pixels of travel and more than 50 pixels per second of speed on that axis. For
			// example, moving from x=300 to x=250 at velocityX -400 passes this first test. Every
			// match finishes the activity and stores lockCheck false.
			if(e1.getX() - e2.getX() > 20 && Math.abs(velocityX) > 50){
				finish();
				SecurePrefs.getInstance();
				SecurePrefs.storeBoolean("lockCheck", false);
				return true;
			} else if (e2.getX() - e1.getX() > 20 && Math.abs(velocityX) > 50){
				finish();
				SecurePrefs.getInstance();
				SecurePrefs.storeBoolean("lockCheck", false);
				return true;
			} else if (e1.getY() - e2.getY() > 20 && Math.abs(velocityY) > 50){
				finish();
				SecurePrefs.getInstance();
				SecurePrefs.storeBoolean("lockCheck", false);
				return true;
			} else if (e2.getY() - e1.getY() > 20 && Math.abs(velocityY) > 50){
				finish();
				SecurePrefs.getInstance();
				SecurePrefs.storeBoolean("lockCheck", false);
				return true;
			}
			return false;
		}
	}

}
