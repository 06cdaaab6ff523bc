/*
 * Serves as the main screen: a slide-menu activity that hosts the menu list fragment and the news
 * content. Every intent, both the launch intent and later ones, goes through onNewIntent. It
 * clears the icon badge, opens a pushed article in NewsDetailActivity and re-sends the Firebase
 * token. When the content view is set, onContentChanged wires the slide menu, caches the menu
 * fragment, syncs banners and news, and asks for permissions. The back key first goes back in the
 * web view, then returns to the home screen, and only then leaves the activity.
 */
package com.renberen.khmertalking.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.iid.FirebaseInstanceId;
import com.renberen.khmertalking.AppContext;
import com.renberen.khmertalking.Constants;
import com.renberen.khmertalking.R;
import com.renberen.khmertalking.activity.fragment.MenuListFragment;
import com.renberen.khmertalking.activity.fragment.NewsFragment;
import com.renberen.khmertalking.service.BannerService;
import com.renberen.khmertalking.service.NewsService;
import com.renberen.khmertalking.service.http.RequestListener;
import com.renberen.khmertalking.service.http.WebService;
import com.renberen.module.android.library.core.feature.appicon.badge.ShortcutBadger;
import com.renberen.module.android.library.core.logger.Logger;
import com.renberen.module.android.library.ui.widget.slidemenu.SlideMenu;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseSlideMenuActivity implements View.OnClickListener {

    private static final String TAG = "MainActivity";

    private MenuListFragment menuListFragment;
    private SlideMenu mSlideMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launch intent goes through onNewIntent, so a push that starts the app is handled the
        // same way as one arriving while it runs.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ShortcutBadger.clear(this);

        String externalUrl = intent.getStringExtra("external_url");
        // The "opened" statistic is sent only when push_id, a numeric string, is there; the article
        // opens either way.
        if(externalUrl != null && !externalUrl.isEmpty()) {
            String pushId = intent.getStringExtra("push_id");
            if (pushId != null) {
                WebService.getInstance().sendPushStatisticToServer(Long.valueOf(pushId), false, true, this);
            }
            Intent openExternalUrl = new Intent(MainActivity.this, NewsDetailActivity.class);
            openExternalUrl.putExtra("url", externalUrl);
            startActivity(openExternalUrl);
        }

        // Runs on every intent; when a token exists it is sent to the server each time, not only
        // when it changes.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        if(refreshedToken != null) {
            WebService.getInstance().sendRegistrationToServer(refreshedToken, getBaseContext());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ShortcutBadger.clear(this);
        // mTracker comes from the base activity; a screen view hit is sent each time the activity
        // comes to the foreground.
        mTracker.setScreenName("Android - Mobile App Data");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Runs when the content view is set, so the slide roles and the menu fragment are ready before
     * onSync's callback uses menuListFragment.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();

        setSlideRole(R.layout.fragment_main);
        setSlideRole(R.layout.fragment_menus);

        mSlideMenu = getSlideMenu();
        mSlideMenu.setSlideMode(1);

        if(menuListFragment == null) {
            // Looked up only once; later content changes reuse the cached fragment.
            menuListFragment = (MenuListFragment)getSupportFragmentManager().findFragmentById(R.id.fragmetMenu);
        }

        onSync();

        // Asks for location and SMS permissions with request code 0 each time the content changes.
        ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS}, 0);
    }

    /**
     * Requires menuListFragment to be set, which happens in onContentChanged.
     */
    public void selectMenu(int index) {
        menuListFragment.selectMenu(index);
    }

    public void setHeaderTitle(String string) {
        ((TextView)findViewById(R.id.headerTitle)).setText(string);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.installButton) {

            String playStoreUrl = String.format(Constants.PLAY_STORE_URL, Constants.PKG_FN_EN_VERSION);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(playStoreUrl));
            startActivity(intent);

        } else if(view.getId() == R.id.menuButton) {
            mSlideMenu.open(false, true);
        } else if(view.getId() == R.id.KTTVButton) {
            // The null check keeps a tap before the fragment is found from failing.
            if(menuListFragment != null) {
                menuListFragment.selectMenu(1);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The && chain stops early: the web view gets the back key only on the web view screen,
        // and only a true return from onBack consumes it.
        if(menuListFragment != null && menuListFragment.isWebViewScreen() && menuListFragment.getWebViewFragment().onBack()) {
            return;
        }else if(menuListFragment != null && !menuListFragment.isHomeScreen()){
            menuListFragment.goToHomeScreen();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Banners are synced first, then news; the SQLException can only come from the service setup,
     * not from the async request.
     */
    private void onSync() {
        try {
            BannerService.sync(this);

            NewsService newsService = new NewsService(this);
            newsService.sync(this, new RequestListener() {
                @Override
                public void onStartRequest() {

                }

                @Override
                public void onResponse(JSONObject response) throws JSONException {

                    // A true NeedRefresh reloads the news list when that fragment exists, then
                    // plays the update sound.
                    boolean needRefresh = response.getBoolean("NeedRefresh");
                    if(needRefresh) {

                        NewsFragment newsFragment = menuListFragment.getNewsFragment();
                        if(newsFragment != null) {
                            newsFragment.initView();
                        }
                        ((AppContext)getApplication()).playListUpdatedSound();
                    }

                }

                @Override
                public void onErrorRequest(Throwable throwable) {

                    Logger.e(TAG, throwable.getMessage());

                }

                @Override
                public void onFinishRequest() {

                }
            });

        } catch (SQLException e) {
            Logger.e(TAG, e.getMessage());
        }
    }

}
