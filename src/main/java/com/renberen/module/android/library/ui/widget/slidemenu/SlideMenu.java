package com.renberen.module.android.library.ui.widget.slidemenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

import com.renberen.module.android.library.R;

/**
 * Holds a content view and a menu view lying beneath it on the left; opening slides the content
 * right by the menu's width. Each child's role comes from its layout_role attribute.
 */
public class SlideMenu extends ViewGroup {

    /**
     * Compared with the layout_role integer that LayoutParams reads.
     */
    public static final int ROLE_CONTENT = 0;
    public static final int ROLE_PRIMARY_MENU = 1;

    private static final long ANIMATION_DURATION = 300;

    /**
     * Share of the width that a match_parent menu takes.
     */
    private static final float MENU_WIDTH_RATIO = 0.8f;

    private View mContent;
    private View mPrimaryMenu;
    private int mSlideMode;

    public SlideMenu(Context context) {
        super(context);
    }

    /**
     * 1: the content slides aside and uncovers the menu beneath it.
     */
    public void setSlideMode(int slideMode) {
        this.mSlideMode = slideMode;
    }

    /**
     * There is only a primary menu, on the left, so the content always slides right; isSlideLeft
     * is not used.
     */
    public void open(boolean isSlideLeft, boolean animated) {
        // Made visible before the slide so it is uncovered while the content moves.
        mPrimaryMenu.setVisibility(View.VISIBLE);
        // The content stops at the menu's right edge. For a 1080px wide view with a match_parent
        // menu that is 864. Before layout the width is 0, and both children must exist.
        slideContentTo(mPrimaryMenu.getWidth(), animated, null);
    }

    public void close(boolean animated) {
        // The menu is hidden only after the slide ends.
        slideContentTo(0, animated, new Runnable() {
            @Override
            public void run() {
                // Hidden once covered, so that it neither shows through nor takes touches.
                mPrimaryMenu.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * A running slide is cancelled first; a cancelled slide skips its end action.
     */
    private void slideContentTo(float translationX, boolean animated, Runnable endAction) {
        final ViewPropertyAnimator animator = mContent.animate();
        // Cancelling drops any pending end action, so a close interrupted by open never hides the
        // menu.
        animator.cancel();
        if (animated) {
            animator.translationX(translationX).setDuration(ANIMATION_DURATION);
            if (endAction != null) {
                animator.withEndAction(endAction);
            }
        } else {
            // Without animation the end action runs at once, on the calling thread.
            mContent.setTranslationX(translationX);
            if (endAction != null) {
                endAction.run();
            }
        }
    }

    /**
     * The menu goes first, so it is drawn beneath the content.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children must come with SlideMenu.LayoutParams, as the inflater supplies through
        // generateLayoutParams. Any other params fail this cast.
        if (((LayoutParams) params).role == ROLE_PRIMARY_MENU) {
            // A later menu child replaces this reference, but both children stay added.
            mPrimaryMenu = child;
            // Starts hidden until open is called.
            child.setVisibility(View.INVISIBLE);
            super.addView(child, 0, params);
        } else {
            mContent = child;
            super.addView(child, index, params);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        // Takes the full size offered in every mode, so wrap_content gets the parent's maximum.
        setMeasuredDimension(width, height);

        // Both children get exactly this height.
        final int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        if (mContent != null) {
            mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        }
        if (mPrimaryMenu != null) {
            // match_parent takes MENU_WIDTH_RATIO of the width, wrap_content at most that.
            final int menuSpec = MeasureSpec.makeMeasureSpec((int) (width * MENU_WIDTH_RATIO), MeasureSpec.EXACTLY);
            // A fixed menu width in pixels is kept as given, even when it exceeds the ratio.
            mPrimaryMenu.measure(getChildMeasureSpec(menuSpec, 0, mPrimaryMenu.getLayoutParams().width), heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mPrimaryMenu != null) {
            // Both children sit at the origin. The slide comes only from the content's
            // translationX, so a new layout does not undo an open menu.
            mPrimaryMenu.layout(0, 0, mPrimaryMenu.getMeasuredWidth(), mPrimaryMenu.getMeasuredHeight());
        }
        if (mContent != null) {
            mContent.layout(0, 0, mContent.getMeasuredWidth(), mContent.getMeasuredHeight());
        }
    }

    /**
     * Called by the inflater for each root inflated into this view.
     */
    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * Carries the layout_role attribute: content (0, the default) or primaryMenu (1).
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        public final int role;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlideMenu_Layout);
            // A missing attribute gives ROLE_CONTENT, so children without a role become the
            // content.
            role = a.getInt(R.styleable.SlideMenu_Layout_layout_role, ROLE_CONTENT);
            // Recycled once read, as TypedArray requires.
            a.recycle();
        }
    }
}
