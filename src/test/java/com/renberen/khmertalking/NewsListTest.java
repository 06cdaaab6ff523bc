/*
 * Covers the home news list: row layout and banners, pull to refresh, and a pull answered after
 * the user left home. It also covers the NeedRefresh answer and the stored lastModifiedDate from
 * NewsService.sync. Items are added to the test server with putNews(id, title, n), where n sets
 * the image count, as the imageCount and layout checks show. Each such item is deleted in a
 * finally block so later tests see the server's base list of 11.
 */
package com.renberen.khmertalking;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renberen.khmertalking.activity.MainActivity;
import com.renberen.khmertalking.model.News;
import com.renberen.khmertalking.service.BannerService;
import com.renberen.khmertalking.service.NewsService;
import com.renberen.khmertalking.service.http.RequestListener;
import com.renberen.module.android.library.core.util.PreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home news list, its banners and pull to refresh; the rules of NewsService.sync. */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest extends AppTestSupport {

    @Test
    public void homeShowsNewsAndBannersAndPullBringsNewItem() throws Exception {
        final MainActivity activity = startMain().get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Banners must be stored first, or the rows checked below would be built without
                // them.
                return new BannerService(activity).listByScreenKey(Constants.BANNER_HOME_SCREEN_KEY).size() == 3;
            }
        });
        final ListView list = newsList(activity);
        server.putNews(9201, "Pulled news", 3);
        try {
            SwipeRefreshLayout pull = (SwipeRefreshLayout) activity.findViewById(R.id.listView);
            ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
            idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The pulled item is the newest, so once it arrives it is first.
                    return list.getAdapter().getItemId(0) == 9201;
                }
            });
            // 11 base items plus the pulled one give 12.
            assertEquals(12, list.getAdapter().getCount());
            // Publish dates must never increase down the list; newest first.
            for (int i = 1; i < list.getAdapter().getCount(); i++) {
                assertFalse(((News) list.getAdapter().getItem(i)).getPublishDate()
                        .after(((News) list.getAdapter().getItem(i - 1)).getPublishDate()));
            }
            View row = row(list, 0);
            News news = (News) list.getAdapter().getItem(0);
            assertEquals("Pulled news", ((TextView) row.findViewById(R.id.articleTextView)).getText().toString());
            // The row shows the publish date as dd/MM/yyyy hh:mm:ss a, formatted in the US locale.
            assertEquals(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.US).format(news.getPublishDate()),
                    ((TextView) row.findViewById(R.id.dateTextView)).getText().toString());
            assertEquals(View.VISIBLE, row.findViewById(R.id.otherImageLayout).getVisibility());
            assertEquals(View.VISIBLE, row.findViewById(R.id.thirdImageViewLayout).getVisibility());
            // Row 2 is item 11, with one image; banners sit above the first three rows only.
            assertEquals(11, list.getAdapter().getItemId(2));
            assertEquals(View.GONE, row(list, 2).findViewById(R.id.otherImageLayout).getVisibility());
            assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.bannerLayout).getVisibility());
            // Row 3 is past the three banner slots, so it has no banner.
            assertEquals(View.GONE, row(list, 3).findViewById(R.id.bannerLayout).getVisibility());
        } finally {
            // Removes the pulled item so the base list is restored even after a failure.
            server.deleteNews(9201);
        }
    }

    /** Home is left while the pull's answer is on its way; the new item shows on return, a text-only row without images. */
    @Test
    public void pullAnsweredAfterLeavingShowsOnReturn() throws Exception {
        final MainActivity activity = startMain().get();
        // A row built for an item with images is kept, and reused later as convertView to check
        // that recycling hides the image layouts.
        View imageRow = row(newsList(activity), 0);
        server.putNews(9203, "Text only", 0);
        try {
            SwipeRefreshLayout pull = (SwipeRefreshLayout) activity.findViewById(R.id.listView);
            ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
            // One idle sends the pull request before home is left.
            shadowOf(Looper.getMainLooper()).idle();
            // Entry 7 (Settings) replaces home while the answer is pending.
            activity.selectMenu(7);
            activity.getSupportFragmentManager().executePendingTransactions();
            final NewsService service = new NewsService(activity);
            idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    // The item counts as arrived once it is stored locally, even with home no
                    // longer showing.
                    return service.get(9203L) != null;
                }
            });
            activity.onBackPressed();
            idleFor(100);
            ListView list = newsList(activity);
            assertEquals(9203, list.getAdapter().getItemId(0));
            // Rebinding the recycled image row for the text-only item must hide both image
            // layouts.
            View row = list.getAdapter().getView(0, imageRow, list);
            assertEquals(View.GONE, row.findViewById(R.id.firstImageViewLayout).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.otherImageLayout).getVisibility());
        } finally {
            server.deleteNews(9203);
        }
    }

    @Test
    public void syncUpdatesChangedRemovesDeletedAndKeepsLastUpdatedWhenUnchanged() throws Exception {
        NewsService service = new NewsService(RuntimeEnvironment.getApplication());
        server.putNews(9202, "First title", 2);
        try {
            assertTrue(sync(service));
            // A new item makes sync report a refresh and store the item.
            assertEquals("First title", service.get(9202L).getTitle());

            server.putNews(9202, "Changed title", 1);
            assertTrue(sync(service));
            News changed = service.get(9202L);
            assertEquals("Changed title", changed.getTitle());
            // Going from two images to one must also clear the stored second image URL.
            assertEquals(1, changed.imageCount());
            assertNull(changed.getImageUrl2());

            server.deleteNews(9202);
            assertTrue(sync(service));
            assertNull(service.get(9202L));
            // Deleting on the server removes the local copy and leaves the 11 base items.
            assertEquals(11, service.list().size());

            String lastUpdated = PreferencesUtils.getInstance().getString("lastModifiedDate", "");
            // With nothing changed, sync answers false and leaves lastModifiedDate untouched.
            assertFalse(sync(service));
            assertEquals(lastUpdated, PreferencesUtils.getInstance().getString("lastModifiedDate", ""));
        } finally {
            // A repeated delete also covers failures that happen before the earlier delete.
            server.deleteNews(9202);
        }
    }

    /** Runs one sync as the app does and gives its NeedRefresh answer. */
    private static boolean sync(NewsService service) throws Exception {
        // A one-slot array lets the anonymous listener hand back the response, since the local
        // must be effectively final.
        final JSONObject[] answer = new JSONObject[1];
        // Only onResponse is used; the start, error and finish callbacks do nothing.
        service.sync(RuntimeEnvironment.getApplication(), new RequestListener() {
            @Override
            public void onStartRequest() {
            }

            @Override
            public void onResponse(JSONObject response) {
                answer[0] = response;
            }

            @Override
            public void onErrorRequest(Throwable throwable) {
            }

            @Override
            public void onFinishRequest() {
            }
        });
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
        // getBoolean from org.json throws if NeedRefresh is absent, failing the test.
        return answer[0].getBoolean("NeedRefresh");
    }

    /**
     * A fresh view from the adapter, so positions can be checked whether or not they are on
     * screen.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }
}
