/*
 * A full-screen PopupWindow built in two layers. An outer frame layout holds a FrameLayout
 * container and a close button, and the caller's layout is inflated into that container.
 * Subclasses supply the frame's ids in initMainViewIds, which the constructor runs before it
 * inflates anything. initViews then runs at once, while assignValues is posted to a Handler so it
 * runs only after construction has returned.
 */
package com.renberen.module.android.library.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.renberen.module.android.library.core.logger.Logger;
import com.renberen.module.android.library.core.util.DisplayUtils;

/**
 * Class handling PopUp screens for an application
 *
 * Subclass of {@link PopupWindow}.
 *
 */
public abstract class PopUpScreen extends PopupWindow {

	private static final String TAG = PopUpScreen.class.getSimpleName();

	private Handler handler;
	private Context context;
	protected FrameLayout container;
	private boolean mDismissOnClick;

	protected int mainLayoutId;
	protected int contentId;
	protected View mainLayout;
	protected ImageView btnClose;
	protected int btnCloseId;
	private int mScreenWidth;
	private int mScreenHeight;

	/**
	 * None of the setup below happens here, so context, container and btnClose stay null.
	 */
	@SuppressWarnings("unused")
	protected PopUpScreen(Context context) {
		super(context);
	}

	public PopUpScreen(Context context, int layoutId) {
		// Shows the close button by default.
		this(context, true, layoutId);
	}

	/**
	 * Creates a new {@link PopUpScreen} object
	 *
	 * @param context the context in which the PopUpScreen was instantiated
	 */
	public PopUpScreen(Context context, boolean displayCloseButton, int layoutId) {
		super(context);
		this.context = context;
		this.handler = new Handler();

		// Subclasses must set mainLayoutId, contentId and btnCloseId in this override, because the
		// following lines read them. The override runs before the subclass's own field
		// initializers, so ids assigned in those initializers would still be zero here.
		initMainViewIds();

		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		// The size is read once at construction, and getScreenWidth and getScreenHeight return
		// these cached values.
		mScreenWidth = DisplayUtils.getDisplayWidth(getContext());
		mScreenHeight = DisplayUtils.getDisplayHeight(getContext());

		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// This calls the superclass version because the overloads here write into container, which
		// does not exist until the frame is inflated.
		super.setContentView(getLayoutInflater().inflate(mainLayoutId, null));

		container = (FrameLayout) findViewById(contentId);
		btnClose = (ImageView) findViewById(btnCloseId);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				unbindDrawables(container);
				dismiss();

			}
		});
		if (displayCloseButton) {
			btnClose.setVisibility(View.VISIBLE);
		} else {
			btnClose.setVisibility(View.GONE);

		}

		// The container is passed as parent with attachToRoot false, so the root's FrameLayout
		// layout params from the XML apply before addView.
		container.addView(getLayoutInflater().inflate(layoutId, container, false));

		initViews();
		// The Handler belongs to the constructing thread, so assignValues runs there after the
		// current message finishes.
		handler.post(new Runnable() {
			public void run() {
				assignValues();
			}
		});
	}

	/**
	 * The search covers the whole frame, so it finds both the frame's views and the inflated
	 * content.
	 */
	public View findViewById(int id) {
		return super.getContentView().findViewById(id);
	}

	public LayoutInflater getLayoutInflater() {
		return LayoutInflater.from(context);
	}


	public void show() {
		show(Gravity.CENTER);
	}

	public void show(int gravity) {
		showAtLocation(super.getContentView(), gravity, 0, 0);
	}

	/**
	 * The int overload replaces the container's content, while the View overload appends without
	 * clearing it.
	 */
	public void setContentView(int layoutId) {
		container.removeAllViews();
		container.addView(getLayoutInflater().inflate(layoutId, container, false));
	}

	public void setContentView(View view) {
		container.addView(view);
	}

	protected int getScreenWidth() {
		return mScreenWidth;
	}

	protected int getScreenHeight() {
		return mScreenHeight;
	}

	protected abstract void initViews();

	protected abstract void assignValues();

	public void initMainViewIds() {

	}

	public void setDismissOnClick(boolean dismissOnClick) {
		this.mDismissOnClick = dismissOnClick;
	}

	public boolean getDismissOnClick() {
		return mDismissOnClick;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Drawable callbacks are cleared depth first, and then each ViewGroup's children are removed.
	 * An AdapterView throws UnsupportedOperationException from removeAllViews; that exception is
	 * logged and the walk stops at that point.
	 */
	protected void unbindDrawables(View view) {
		try {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}
		} catch (UnsupportedOperationException ex) {
			Logger.e(TAG, ex.getMessage());
		}
	}


}
