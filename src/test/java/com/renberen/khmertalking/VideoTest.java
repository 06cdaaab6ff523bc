/*
 * Tests the video tab and VideoPlayerActivity. The tab is a pull-to-refresh list filled from the
 * server in pages; the player plays from a start index, moves on when a video completes, shares
 * the current video and counts views. openVideos taps the tab and waits for the first page of
 * five, adapter unwraps the list's header adapter to reach the VideoAdapter, and endOfList replays
 * the scroll events that load the next page. Loading and view counting run in the background, so
 * the tests idle until a count or a text appears rather than asserting at once.
 */
package com.renberen.khmertalking;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renberen.khmertalking.activity.MainActivity;
import com.renberen.khmertalking.activity.VideoPlayerActivity;
import com.renberen.khmertalking.adapter.VideoAdapter;
import com.renberen.khmertalking.model.VideoVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Videos and the video player. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest extends AppTestSupport {

    @Test
    public void videosPageUntilNoCursorAndRefresh() throws Exception {
        final MainActivity activity = startMain().get();
        final PullToRefreshListView list = openVideos(activity);
        final VideoAdapter adapter = adapter(list);
        assertEquals(5, adapter.getCount());
        final String id = ((VideoVO) adapter.getItem(0)).getId();
        // Waits until a non-empty file fb_video_ plus the first video's id exists in the files
        // dir; a missing file has length 0.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new File(activity.getFilesDir(), "fb_video_" + id).length() > 0;
            }
        });

        // Each end-of-list event loads one more page: from 5 to 10 items, then from 10 to 12.
        reachEnd(list, 10);
        reachEnd(list, 12);
        // The twelfth item, at index 11, has the last id of the sequence.
        assertEquals("2024050112", ((VideoVO) adapter.getItem(11)).getId());
        // One more end-of-list event after the last page must add nothing; the 500 ms idle gives a
        // stray load time to arrive before the count is checked.
        endOfList(list);
        idleFor(500);
        assertEquals(12, adapter.getCount());

        // The refresh listener is read from the private mOnRefreshListener field and called
        // directly, as a pull-down would call it.
        PullToRefreshBase.OnRefreshListener<ListView> refresh = ReflectionHelpers.getField(list, "mOnRefreshListener");
        refresh.onRefresh(list);
        // Refresh replaces the list with the first page again. The count drops back to 5 with the
        // same first id, and the extra 300 ms idle checks that no page is appended after it.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getCount() == 5;
            }
        });
        idleFor(300);
        assertEquals(5, adapter.getCount());
        assertEquals(id, ((VideoVO) adapter.getItem(0)).getId());
    }

    @Test
    public void tapPlaysVideoNextOnCompletionSharesAndBack() throws Exception {
        MainActivity activity = startMain().get();
        ListView rows = openVideos(activity).getRefreshableView();
        // The list has a header row, so position 2 is the second video and the player is started
        // with index 1.
        rows.performItemClick(null, 2, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("index", -1));

        // The recorded intent is replayed into a real player activity.
        final VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, started).setup().get();
        TextView title = (TextView) player.findViewById(R.id.headerTitleView);
        VideoView video = (VideoView) player.findViewById(R.id.videoView);
        assertEquals("Traffic on Monivong Boulevard", title.getText().toString());
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/2024050102.mp4"));

        // Calling the completion listener directly ends the current video, and the player moves on
        // to index 2.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals("Press conference", title.getText().toString());
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/2024050103.mp4"));

        // Share wraps an ACTION_SEND intent in a chooser; its text is the post link for the video
        // now playing.
        player.findViewById(R.id.headerShareButton).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://www.freshnewsasia.com/livetv/post/2024050103", share.getStringExtra(Intent.EXTRA_TEXT));

        // Past the last of the 5 videos, share still sends the last one.
        for (int i = 0; i < 3; i++) {
            shadowOf(video).getOnCompletionListener().onCompletion(null);
        }
        player.findViewById(R.id.headerShareButton).performClick();
        share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://www.freshnewsasia.com/livetv/post/2024050105", share.getStringExtra(Intent.EXTRA_TEXT));

        player.findViewById(R.id.headerBackButton).performClick();
        assertTrue(player.isFinishing());
    }

    /** Over 900 in thousands with one decimal, under 900 in full; each start counts a view. */
    @Test
    public void viewCountShownInFullUnder900ElseInThousands() throws Exception {
        MainActivity activity = startMain().get();
        // Position 1 is the first row after the header, so playback starts at the first video.
        openVideos(activity).getRefreshableView().performItemClick(null, 1, 0);
        String[] ids = {"2024050101", "2024050102", "2024050103"};
        int[] before = new int[3];
        for (int i = 0; i < 3; i++) {
            before[i] = server.videoViews(ids[i]);
        }
        // The first video needs at least 900 views and the second fewer than 899, so after each
        // start adds one, both display formats are covered.
        assertTrue("covers both sides", before[0] >= 900 && before[1] < 899);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        VideoView video = (VideoView) player.findViewById(R.id.videoView);
        for (int i = 0; i < 3; i++) {
            final int n = before[i] + 1;
            // Expected text once this start has added a view: below 900 the plain number,
            // otherwise thousands with one decimal; 899 gives "899", 900 gives "0.9K", 1234 gives
            // "1.2K". Locale.US keeps the decimal point a dot.
            final String expected = n < 900 ? String.valueOf(n) : String.format(Locale.US, "%.1fK", n / 1000.0);
            final TextView count = (TextView) player.findViewById(R.id.viewCountText);
            idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return expected.equals(count.getText().toString());
                }
            });
            // The server count rose by exactly one; the completion then moves the player to the
            // next video for the next round.
            assertEquals(n, server.videoViews(ids[i]));
            shadowOf(video).getOnCompletionListener().onCompletion(null);
        }
    }

    /**
     * Taps the video tab, idles briefly, waits for the first page of five, and then clears the
     * recorded started activities so a test reads only the ones it starts.
     */
    private static PullToRefreshListView openVideos(Activity activity) throws Exception {
        activity.findViewById(R.id.KTTVButton).performClick();
        idleFor(100);
        final PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.videoListView);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter(list).getCount() == 5;
            }
        });
        shadowOf(activity).clearNextStartedActivities();
        return list;
    }

    /**
     * The ListView wraps its adapter in a HeaderViewListAdapter for the header rows, so the
     * VideoAdapter is reached through getWrappedAdapter.
     */
    private static VideoAdapter adapter(PullToRefreshListView list) {
        return (VideoAdapter) ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    /** The end of the list as the list reports it: last row visible, then scrolling stops. */
    private static void endOfList(PullToRefreshListView list) {
        // total includes the header and footer rows, so first visible 0 with total visible rows
        // puts the last row on screen.
        int total = list.getRefreshableView().getCount();
        list.onScroll(list.getRefreshableView(), 0, total, total);
        // The idle state change must follow onScroll, because it acts on the last-row-visible
        // state that onScroll recorded.
        list.onScrollStateChanged(list.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * Fires one end-of-list event and waits until the adapter holds expected items; the wait never
     * ends if that count is not reached.
     */
    private static void reachEnd(final PullToRefreshListView list, final int expected) throws Exception {
        endOfList(list);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter(list).getCount() == expected;
            }
        });
    }
}
