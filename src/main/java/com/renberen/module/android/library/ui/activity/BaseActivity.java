/*
 * A base activity that inflates the layout id passed to its constructor and then runs the hooks
 * onCreate(), onInit() and onAssignValues() in that order. Navigation calls add slide animations,
 * and the WithoutAnimation variants call the superclass directly. When isLauncher is set, finish
 * uses the default transition.
 */
package com.renberen.module.android.library.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.renberen.module.android.library.R;

public abstract class BaseActivity extends AppCompatActivity {

	private final boolean isLauncher;
	private final int layoutId;
	protected View mainView;

	public BaseActivity(int layoutId) {
		super();
		this.layoutId = layoutId;
		this.isLauncher = false;
	}

	public BaseActivity(int layoutId, boolean isLauncher) {
		super();
		this.layoutId = layoutId;
		this.isLauncher = isLauncher;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated root is kept in mainView so subclasses can look up views in it from their
		// hooks.
		mainView = LayoutInflater.from(this).inflate(layoutId, null, false);
		setContentView(mainView);

		// The hooks run after setContentView, so views are already available to all three.
		onCreate();

		onInit();

		onAssignValues();
	}

	protected void onCreate() {

	}

	protected abstract void onInit();

	protected abstract void onAssignValues();

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// The override must follow the start call directly, because it applies to the transition
		// that was just requested.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	public void startActivityWithoutAnimation(Intent intent) {
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	public void startActivityForResultWithoutAnimation(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void finish() {
		super.finish();
		// Launcher activities skip the slide-out and finish with the system default transition.
		if (!isLauncher) {
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		}
	}

	public void finishWithoutAnimation() {
		super.finish();
	}
}
