/*
 * Builds the side menu list and swaps the main content area when an entry is tapped. When the host
 * activity is ready, the list gets its colors, divider, click listener and MenuAdapter, and the
 * news screen is shown first. A tap goes through selectMenu, which looks up the EMenu at that
 * position and sets the activity header title. It then either replaces the fragment in
 * frame_container or starts an intent, and finally closes the slide menu. selectedIndex records
 * the shown position, so tapping the current entry again only closes the menu, and the accessor
 * methods inspect whichever fragment currently sits in frame_container.
 */
package com.renberen.khmertalking.activity.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;

import com.renberen.khmertalking.AppContext;
import com.renberen.khmertalking.Constants;
import com.renberen.khmertalking.R;
import com.renberen.khmertalking.activity.MainActivity;
import com.renberen.khmertalking.adapter.MenuAdapter;
import com.renberen.khmertalking.model.EMenu;

public class MenuListFragment extends ListFragment implements AdapterView.OnItemClickListener {
    /**
     * Position of the menu entry on screen: null until the first navigation, and 0 for the home
     * (news) screen.
     */
    private Integer selectedIndex;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The background color is applied only when the root view exists.
        if (getView() != null) {
            int bgColor = ContextCompat.getColor(getContext(), R.color.menu_bg);
            getView().setBackgroundColor(bgColor);
        }

        ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.menu_bg_select));
        getListView().setDivider(divider);
        getListView().setDividerHeight(1);
        getListView().setOnItemClickListener(this);
        setListAdapter(new MenuAdapter());
        // The home screen is loaded each time the activity is created, so the content area starts
        // on the news list and selectedIndex starts at 0.
        goToHomeScreen();
    }

    public void goToHomeScreen() {
        // Casts the host to MainActivity, so this fragment only works inside that activity.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new NewsFragment()).commit();
        // Index 0 is taken as the home entry, and isHomeScreen compares against this value.
        setSelectedIndex(0);
        mainActivity.setHeaderTitle(getString(R.string.app_name));
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public boolean isHomeScreen() {
        return this.selectedIndex == 0;
    }

    public boolean isWebViewScreen(){
        return getWebViewFragment() != null;
    }

    public WebViewFragment getWebViewFragment() {
        // Returns the fragment currently in frame_container only if it is a WebViewFragment,
        // otherwise null; isWebViewScreen is a null check on this result.
        Fragment fragment = ((MainActivity) getActivity()).getSupportFragmentManager().findFragmentById(R.id.frame_container);
        if(fragment instanceof WebViewFragment){
            return (WebViewFragment) fragment;
        }
        return null;
    }

    public NewsFragment getNewsFragment() {
        Fragment fragment = ((MainActivity) getActivity()).getSupportFragmentManager().findFragmentById(R.id.frame_container);
        if(fragment instanceof NewsFragment){
            return (NewsFragment) fragment;
        }
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        selectMenu(position);
    }

    public void selectMenu(final int position) {
        final MainActivity mainActivity = (MainActivity) getActivity();
        // Navigation runs only when nothing has been selected yet or a different position was
        // tapped; otherwise the method goes straight to closing the menu.
        if (this.selectedIndex == null || selectedIndex != position) {
            Intent menuIntent = null;
            BaseFragment fragment = null;
            EMenu menu = (EMenu) getListAdapter().getItem(position);
            // The title is taken from the menu entry first, and the live traffic and EDC cases
            // then overwrite it with fixed text.
            mainActivity.setHeaderTitle(getString(menu.getTitleId()));

            switch (menu.getTitleId()){
                case R.string.menu_home:
                    // Home builds no fragment here, because goToHomeScreen replaces the content
                    // and resets selectedIndex to 0 itself.
                    goToHomeScreen();
                    break;
                case R.string.menu_find_me:
                    fragment = new FindMeFragment();
                    break;
                case R.string.menu_settings:
                    fragment = new SettingFragment();
                    break;
                case R.string.menu_live_traffic:
                    fragment = new WebViewFragment();
                    ((WebViewFragment) fragment).setUrl(Constants.URL_TRAFFIC);
                    mainActivity.setHeaderTitle("Live Traffic Camera");
                    break;
                case R.string.menu_facebook:
                    // Facebook opens as an intent rather than a fragment, so selectedIndex keeps
                    // its old value and the content area is left unchanged.
                    menuIntent = AppContext.openFacebookIntent(getActivity(), Constants.FACEBOOK_KT_PAGE_ID, Constants.FACEBOOK_KT_PAGE_NAME);
                    break;

                case R.string.menu_radio:
                    fragment = new WebViewFragment();
                    ((WebViewFragment) fragment).setUrl(Constants.URL_RADIO);
                    break;
                case R.string.menu_videos:
                    fragment = new VideoFragment();
                    break;
                case R.string.menu_edc:
                    fragment = new WebViewFragment();
                    ((WebViewFragment) fragment).setUrl(Constants.URL_EDC);
                    mainActivity.setHeaderTitle("អគ្គិសនីកម្ពុជា");
                    break;

            }

            // selectedIndex changes here only when a fragment was built, which covers every case
            // except home and Facebook.
            if (fragment != null) {
                selectedIndex = position;
                if(fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).setSelectedShortcutMenu(position);
                }
                // Web pages opened from the menu carry the isShowShortcutMenu flag, which
                // WebViewFragment reads in onActivityCreated to show its shortcut menu.
                if(fragment instanceof WebViewFragment) {
                    Bundle arguments = new Bundle();
                    arguments.putBoolean("isShowShortcutMenu", true);
                    fragment.setArguments(arguments);
                }
                mainActivity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
            }

            if (menuIntent != null) {
                getActivity().startActivity(menuIntent);
            }

        }
        // Closing the slide menu is posted to the current thread's message queue so that it runs
        // after this click handling returns. It happens even when the same entry was tapped again.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mainActivity.getSlideMenu().close(true);
            }
        });
    }
}
