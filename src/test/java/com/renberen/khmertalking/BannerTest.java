/*
 * Drives the home screen against the test server to check that each banner's views and button taps
 * are counted locally, then reported to the server and cleared by the banner sync. The test waits
 * for the three home banners to be stored, leaves and returns home so the list is rebuilt with
 * them, and waits for the first banner's image. It then taps that banner's button and runs
 * BannerService.sync. Finally it compares the server's totals before and after the sync. In the
 * bannerTotals array, index 0 holds views and index 1 holds clicks.
 */
package com.renberen.khmertalking;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.renberen.khmertalking.activity.MainActivity;
import com.renberen.khmertalking.model.Banner;
import com.renberen.khmertalking.service.BannerService;
import com.renberen.module.android.library.core.util.PreferencesUtils;
import com.renberen.module.android.library.ui.widget.asyncimageview.ImageCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home banners count views and clicks, and the banner sync reports and clears them. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest extends AppTestSupport {

    @Test
    public void shownAndTappedBannersAreCountedAndSynced() throws Exception {
        final MainActivity activity = startMain().get();
        final BannerService service = new BannerService(activity);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The home list is rebuilt only after all three home banners are in local storage;
                // otherwise the rows could be built without them.
                return service.listByScreenKey(Constants.BANNER_HOME_SCREEN_KEY).size() == 3;
            }
        });
        // Banner 3, stored with the others, runs with no end date.
        assertFalse(PreferencesUtils.getInstance().getString("banner.last.modified.date", "").isEmpty());
        // Videos and back home: the home list is rebuilt with the stored banners.
        activity.findViewById(R.id.KTTVButton).performClick();
        // Each idle lets the fragment transaction and list rebuild run before the next step.
        idleFor(100);
        activity.onBackPressed();
        idleFor(100);
        final ListView list = newsList(activity);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The first child is null until the list has laid out rows, and the drawable stays
                // null until the banner image has loaded.
                View row = list.getChildAt(0);
                return row != null && ((ImageView) row.findViewById(R.id.bannerImageView)).getDrawable() != null;
            }
        });
        Banner first = service.listByScreenKey(Constants.BANNER_HOME_SCREEN_KEY).get(0);
        assertNotNull(ImageCache.getInstance(activity).get(first.getImageUrl()));
        // Showing the first row must already have counted at least one view for its banner.
        assertTrue(service.get(first.getId()).getViewCount() > 0);
        // The second banner has no campaign: no button, no view counted.
        View second = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, second.findViewById(R.id.bannerLayout).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.bannerButton).getVisibility());
        assertEquals(0, service.get(2L).getViewCount());

        list.getChildAt(0).findViewById(R.id.bannerButton).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(first.getActionUrl(), open.getDataString());

        // Snapshot taken after the tap but before the sync, so its view count is exactly what the
        // sync must report.
        final Banner counted = service.get(first.getId());
        assertEquals(1, counted.getClickCount());
        // Totals are read before the sync so the check compares deltas, not absolute numbers the
        // server may already hold.
        final int[] before = server.bannerTotals(first.getId());
        BannerService.sync(activity);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Both halves are needed: the server's click total grew, and the local click count
                // was reset to 0 after reporting.
                return server.bannerTotals(counted.getId())[1] > before[1]
                        && service.get(counted.getId()).getClickCount() == 0;
            }
        });
        int[] after = server.bannerTotals(first.getId());
        // If the snapshot held 2 views and the server had {5, 0} before, it must now hold {7, 1}.
        assertArrayEquals(new int[]{counted.getViewCount(), 1}, new int[]{after[0] - before[0], after[1] - before[1]});
    }
}
