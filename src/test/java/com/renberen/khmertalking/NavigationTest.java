/*
 * Drives MainActivity's slide menu, the shortcut strip on web page screens, the header buttons and
 * the back key. The current screen is always the fragment in frame_container, and its title is
 * read from headerTitle. pick opens the menu with its button and taps an entry by position. settle
 * then advances the main looper 500 ms so transactions and animations finish. Entry 2 launches an
 * external view intent instead of switching screens, while entries 3, 4 and 6 are web pages.
 */
package com.renberen.khmertalking;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.renberen.khmertalking.activity.MainActivity;
import com.renberen.khmertalking.activity.fragment.FindMeFragment;
import com.renberen.khmertalking.activity.fragment.MenuListFragment;
import com.renberen.khmertalking.activity.fragment.NewsFragment;
import com.renberen.khmertalking.activity.fragment.SettingFragment;
import com.renberen.khmertalking.activity.fragment.VideoFragment;
import com.renberen.khmertalking.activity.fragment.WebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The menu, the shortcut strip and the header buttons, and back. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends AppTestSupport {

    @Test
    public void menuEntriesShowTheirScreens() throws Exception {
        MainActivity a = startMain().get();
        // The slide menu's first child is the menu panel and its second is the content, which
        // slides right while the menu is open.
        View menuRoot = a.getSlideMenu().getChildAt(0);
        View content = a.getSlideMenu().getChildAt(1);
        a.findViewById(R.id.menuButton).performClick();
        settle();
        assertEquals(View.VISIBLE, menuRoot.getVisibility());
        assertTrue(content.getTranslationX() > 0);

        pick(a, 1);
        assertScreen(a, VideoFragment.class, "Videos");
        pick(a, 5);
        assertScreen(a, FindMeFragment.class, "Find Me");
        pick(a, 7);
        assertScreen(a, SettingFragment.class, "Settings");
        assertWebPage(a, 3, Constants.URL_TRAFFIC, "Live Traffic Camera");
        assertWebPage(a, 4, Constants.URL_RADIO, "Radio");
        assertWebPage(a, 6, Constants.URL_EDC, "អគ្គិសនីកម្ពុជា");

        // Kept to prove that entry 2, and tapping the current entry, leave the same fragment
        // instance in place.
        Fragment edc = screen(a);
        pick(a, 2);
        Intent facebook = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("https://www.facebook.com/KhmerTalking", facebook.getDataString());
        assertSame(edc, screen(a));
        // Tapping the current entry only closes the menu.
        pick(a, 6);
        assertSame(edc, screen(a));
        assertEquals(View.INVISIBLE, menuRoot.getVisibility());
        // Closing restores the content to its resting position, with no horizontal offset.
        assertEquals(0f, content.getTranslationX(), 0f);
    }

    @Test
    public void stripAndHeaderButtonsSwitchScreens() throws Exception {
        MainActivity a = startMain().get();
        pick(a, 4);
        // Entry 4's page has an install button that opens the store page for the package in
        // Constants.PKG_FN_EN_VERSION.
        screen(a).getView().findViewById(R.id.installButton).performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + Constants.PKG_FN_EN_VERSION, store.getDataString());

        // Strip item 6 loads its page into the current web view instead of going through the menu.
        shadowOf((ListView) screen(a).getView().findViewById(R.id.shortcutMenuListView)).performItemClick(6);
        settle();
        assertEquals(Constants.URL_EDC, shadowOf(webView(a)).getLastLoadedUrl());

        a.findViewById(R.id.KTTVButton).performClick();
        settle();
        assertScreen(a, VideoFragment.class, "Videos");
    }

    @Test
    public void backGoesThroughWebHistoryThenHomeThenLeaves() throws Exception {
        MainActivity a = startMain().get();
        // The menu fragment is the one that tracks whether home is showing.
        MenuListFragment menu = (MenuListFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragmetMenu);
        pick(a, 4);
        // The page's own link was followed: the engine's history holds two entries.
        shadowOf(webView(a)).pushEntryToHistory(Constants.URL_RADIO);
        shadowOf(webView(a)).pushEntryToHistory(Constants.URL_RADIO + "news");
        // The first back steps back in the page's history, which is one goBack call, and stays off
        // home.
        a.onBackPressed();
        settle();
        assertFalse(menu.isHomeScreen());
        assertEquals(1, shadowOf(webView(a)).getGoBackInvocations());

        // With the page's back step used, the next back replaces the web page with the news home.
        a.onBackPressed();
        settle();
        assertScreen(a, NewsFragment.class, "Khmer Talking");
        assertTrue(menu.isHomeScreen());

        a.findViewById(R.id.KTTVButton).performClick();
        settle();
        // Back from any other screen returns home rather than closing the app.
        a.onBackPressed();
        settle();
        assertScreen(a, NewsFragment.class, "Khmer Talking");
        assertFalse(a.isFinishing());

        // Only back on the home screen finishes the activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    /** Opens the menu with its button and taps the entry. */
    private static void pick(MainActivity a, int position) {
        a.findViewById(R.id.menuButton).performClick();
        MenuListFragment menu = (MenuListFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragmetMenu);
        shadowOf(menu.getListView()).performItemClick(position);
        settle();
    }

    /** Runs the transactions, the posted menu close and the slide animation. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static Fragment screen(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static WebView webView(MainActivity a) {
        // On WebViewFragment, the web view carries the id newsList.
        return (WebView) screen(a).getView().findViewById(R.id.newsList);
    }

    private static void assertScreen(MainActivity a, Class<?> type, String title) {
        assertEquals(type, screen(a).getClass());
        assertEquals(title, ((TextView) a.findViewById(R.id.headerTitle)).getText().toString());
    }

    /** A web page entry: its URL, header title, the shortcut strip shown with the entry highlighted. */
    private static void assertWebPage(MainActivity a, int position, String url, String title) {
        pick(a, position);
        assertScreen(a, WebViewFragment.class, title);
        assertEquals(url, shadowOf(webView(a)).getLastLoadedUrl());
        ListView strip = (ListView) screen(a).getView().findViewById(R.id.shortcutMenuListView);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // Exactly the strip entry at position shows its selected line. The others are INVISIBLE
        // rather than GONE, so every row keeps the same layout.
        for (int i = 0; i < Constants.MENUS.length; i++) {
            View line = strip.getAdapter().getView(i, null, strip).findViewById(R.id.selectedLineView);
            assertEquals(i == position ? View.VISIBLE : View.INVISIBLE, line.getVisibility());
        }
    }
}
