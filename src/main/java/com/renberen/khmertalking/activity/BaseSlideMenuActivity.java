package com.renberen.khmertalking.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.analytics.Tracker;
import com.renberen.khmertalking.AppContext;
import com.renberen.module.android.library.ui.widget.slidemenu.SlideMenu;

/**
 * Activity whose content view is a SlideMenu; subclasses fill it in onContentChanged through
 * setSlideRole.
 */
public class BaseSlideMenuActivity extends AppCompatActivity {

    protected Tracker mTracker;

    private SlideMenu mSlideMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView, so it is ready when onContentChanged runs. The Application
        // must be an AppContext or this cast fails.
        mTracker = ((AppContext) getApplication()).getDefaultTracker();

        // Set as the content view, so onContentChanged runs once the slide menu is in place.
        mSlideMenu = new SlideMenu(this);
        setContentView(mSlideMenu);
    }

    /**
     * Inflates the layout into the slide menu; the layout_role of its root tells whether it is
     * the content or the menu.
     */
    public void setSlideRole(int layoutId) {
        // Attaching right away lets the slide menu's addView read the role from the layout params
        // and keep the child.
        getLayoutInflater().inflate(layoutId, mSlideMenu, true);
    }

    public SlideMenu getSlideMenu() {
        return mSlideMenu;
    }
}
