package com.renberen.module.android.library.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

/**
 * Splash screen that shows a layout for splashTime ms, then opens the launcher class with the
 * incoming extras and finishes.
 */
public abstract class BaseSplashScreenActivity extends AppCompatActivity {

	public static final String URL_KEY = "key.url";
	public static final String REDIRECT_SCREEN_KEY = "key.redirect.screen";

	protected volatile boolean active = true;
	/**
	 * Counted in 100 ms steps by the splash thread, so values that are not multiples of 100 round
	 * up to the next step.
	 */
	protected int splashTime = 1500; // time to display the splash screen in ms
	private Thread splashThread;

	private boolean isTouchCancel = true;
	private Class<?> mainClass;
	private View layoutView;
	private Integer layoutId;

	public BaseSplashScreenActivity(final Class<?> launcher, final int layoutId) {
		this.mainClass = launcher;
		this.layoutView = null;
		this.layoutId = layoutId;
	}

	public BaseSplashScreenActivity(final Class<?> launcher, final View layoutView) {
		this.mainClass = launcher;
		this.layoutView = layoutView;
		this.layoutId = null;
	}

	protected Class<?> getLauncherClass() {
		return mainClass;
	}

	public abstract void init();


	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// removing title bar
		// must be called before setContentView
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// loading the new view after drawing the splash screen
		onNewIntent(getIntent());
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);


		// check if this intent asks to go straight to the main screen
		final Bundle bundle = intent.getExtras();
		// With the redirect flag set the splash is skipped entirely and no timer thread is
		// started.
		if ((bundle != null) && bundle.getBoolean(REDIRECT_SCREEN_KEY, false)) {
			openMainScreen(bundle);
			finish();
		} else {

			// Either layoutId or layoutView is null, depending on which constructor was used; both
			// null only happens when a subclass clears them.
			if ((layoutId == null) && (layoutView == null)) {

				// if there is no content in this activity (neither id, nor view has been set),
				// show a placeholder view
				final TextView textView = new TextView(this);
				textView.setTextColor(Color.BLUE);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
				textView.setText("Please implement this view");
				textView.setGravity(Gravity.CENTER);
				textView.setBackgroundColor(Color.WHITE);
				textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				setContentView(textView);

			} else {
				if (layoutId != null) {
					setContentView(layoutId);
				} else {
					setContentView(layoutView);
				}
			}

			// Runs after setContentView, so subclasses can look up views here.
			init();

			// thread for displaying the SplashScreen
			splashThread = new Thread() {
				@Override
				public void run() {
					try {
						int waited = 0;
						// Clearing active from back, touch or elsewhere ends the wait early.
						while (active && (waited < splashTime)) {
							sleep(100);
							if (active) {
								waited += 100;
							}
						}
					} catch (final InterruptedException e) {
						// do nothing
					} finally {
						// Back sets active to false, so the activity finishes without opening the
						// main screen; touch has already opened it.
						if (active) {
							openMainScreen(getIntent().getExtras());
						}
						finish();
						// Runs on the splash thread, not the UI thread.
						this.interrupt();
					}
				}
			};
			splashThread.start();
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back is consumed so the activity closes through the splash thread rather than the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			active = false;
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public void setSplashTime(final int ms) {
		splashTime = ms;
	}

	public void isTouchCancel(final boolean touchCancel) {
		isTouchCancel = touchCancel;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent evt) {
		// Only the first down event matters, because active is cleared and the thread then skips
		// its own openMainScreen.
		if (active && isTouchCancel && (evt.getAction() == MotionEvent.ACTION_DOWN)) {
			active = false;
			openMainScreen(getIntent().getExtras());
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		if (splashThread != null) {
			// Interrupting ends the sleep early; with active cleared the finally block does not open
			// the main screen, which a recreated splash opens instead.
			active = false;
			splashThread.interrupt();
		}
		super.onDestroy();
	}

	protected void openMainScreen(final Bundle extras) {
		final Intent intent = new Intent(this, getLauncherClass());
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
	}
}
