/*
 * Checks that the read-more button on the first home news row launches NewsDetailActivity with
 * that item's link. It then builds the activity from the captured intent to check the page load,
 * the banner, sharing and the back button. The test first waits until a news-detail banner is
 * stored, because the detail screen shows the first one in that list.
 */
package com.renberen.khmertalking;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.renberen.khmertalking.activity.MainActivity;
import com.renberen.khmertalking.activity.NewsDetailActivity;
import com.renberen.khmertalking.model.Banner;
import com.renberen.khmertalking.model.News;
import com.renberen.khmertalking.service.BannerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A news row's "read more" opens the detail screen. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailTest extends AppTestSupport {

    @Test
    public void readMoreOpensDetailWithPageBannerShareAndBack() throws Exception {
        final MainActivity main = startMain().get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return new BannerService(main).listByScreenKey(Constants.BANNER_NEWS_DETAIL_SCREEN_KEY).size() > 0;
            }
        });
        ListView list = newsList(main);
        News news = (News) list.getAdapter().getItem(0);
        // A null convertView builds row 0 fresh, whether or not the list has laid it out.
        list.getAdapter().getView(0, null, list).findViewById(R.id.actionButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(news.getLink(), intent.getStringExtra("url"));

        // The started intent is only recorded, not run, so the detail activity is built from it
        // here.
        final NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        WebView webView = (WebView) detail.findViewById(R.id.newsList);
        assertEquals(news.getLink(), shadowOf(webView).getLastLoadedUrl());
        // The banner button is tapped only after its image has loaded.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) detail.findViewById(R.id.detailBannerImageView)).getDrawable() != null;
            }
        });

        // Read before the tap, so the stored click count must be exactly one higher afterwards.
        Banner banner = new BannerService(detail).listByScreenKey(Constants.BANNER_NEWS_DETAIL_SCREEN_KEY).get(0);
        detail.findViewById(R.id.detailBannerButton).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(banner.getActionUrl(), open.getDataString());
        assertEquals(banner.getClickCount() + 1, new BannerService(detail).get(banner.getId()).getClickCount());

        detail.findViewById(R.id.shartButton).performClick();
        // The share intent is wrapped in a chooser, and the inner ACTION_SEND carries the news
        // link as its text.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(news.getLink(), share.getStringExtra(Intent.EXTRA_TEXT));

        detail.findViewById(R.id.backButton).performClick();
        // Back closes only the detail screen.
        assertTrue(detail.isFinishing());
    }
}
