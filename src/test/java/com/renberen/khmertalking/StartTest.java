/*
 * Starts MainActivity and checks the first screen: the header title, the eight-row side menu in
 * its home state, and the news list loaded from the server, newest first. It then idles until
 * background work has registered the Firebase token under the device id and stored the home-screen
 * banners. Last, it checks the permission request and that something was logged under the GAv4
 * tag.
 */
package com.renberen.khmertalking;

import android.Manifest;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.renberen.khmertalking.activity.MainActivity;
import com.renberen.khmertalking.activity.fragment.MenuListFragment;
import com.renberen.khmertalking.model.News;
import com.renberen.khmertalking.service.BannerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    @Test
    public void startShowsHomeSyncsAndRegisters() throws Exception {
        final MainActivity activity = startMain().get();

        assertEquals("Khmer Talking", ((TextView) activity.findViewById(R.id.headerTitle)).getText().toString());
        MenuListFragment menu = (MenuListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmetMenu);
        assertEquals(8, menu.getListAdapter().getCount());
        assertTrue(menu.isHomeScreen());

        // The stand-in's eleven live items, newest first; the deleted one is not stored.
        ListView list = newsList(activity);
        // Eleven items are expected; an item the server marks as deleted is not stored, so it is
        // not listed.
        assertEquals(11, list.getAdapter().getCount());
        News first = (News) list.getAdapter().getItem(0);
        News second = (News) list.getAdapter().getItem(1);
        // Comparing the first two publish dates checks the newest-first order.
        assertTrue(first.getPublishDate().after(second.getPublishDate()));

        // Token registration and banner sync both finish in the background, so the test idles
        // until both are done instead of asserting at once.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return server.token(AppContext.getInstance().getDeviceUniqueId()) != null
                        && new BannerService(activity).listByScreenKey(Constants.BANNER_HOME_SCREEN_KEY).size() > 0;
            }
        });
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.token(AppContext.getInstance().getDeviceUniqueId()));
        // The last permission request must include fine location and SMS sending; other
        // permissions may come with them.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS)));
        // Only requires that at least one entry was logged under the tag, whatever its content.
        assertFalse(ShadowLog.getLogsForTag("GAv4").isEmpty());
    }
}
