package com.renberen.khmertalking.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.renberen.khmertalking.Constants;
import com.renberen.khmertalking.R;
import com.renberen.khmertalking.activity.fragment.WebViewFragment;
import com.renberen.khmertalking.model.Banner;
import com.renberen.khmertalking.service.BannerService;
import com.renberen.module.android.library.core.logger.Logger;
import com.renberen.module.android.library.ui.activity.BaseActivity;
import com.renberen.module.android.library.ui.widget.asyncimageview.AsyncImageView;

import java.sql.SQLException;
import java.util.List;

/**
 * Shows one news article in a zoomable web view together with an optional banner. onInit binds the
 * views and the banner click, and reads the article URL from the "url" extra. onAssignValues then
 * loads that URL and takes the first banner for the news detail screen key from BannerService. The
 * back button closes the screen, and the share button sends the article URL as plain text.
 */
public class NewsDetailActivity extends BaseActivity implements View.OnClickListener {

    private WebViewFragment webViewFragment;
    private AsyncImageView bannerImageView;
    private String url;

    private BannerService bannerService;
    private Banner banner;

    /**
     * The layout id goes to the base activity, which inflates it; the views below are looked up
     * from that layout.
     */
    public NewsDetailActivity() {
        super(R.layout.activity_news_detail);
    }

    @Override
    protected void onInit() {

        webViewFragment = (WebViewFragment)getSupportFragmentManager().findFragmentById(R.id.webViewFragment);
        webViewFragment.setAllowZoom();

        bannerImageView = (AsyncImageView)findViewById(R.id.detailBannerImageView);
        ((Button)findViewById(R.id.detailBannerButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // banner stays null when no banner exists for this screen, so taps do nothing.
                if(banner != null) {

                    // A click is recorded as a statistic only for a banner with a start date; the
                    // ad link opens either way.
                    if(bannerService != null && banner.getStartDate() != null) {
                        bannerService.saveStatistic(banner.getId(), true);
                    }

                    Intent adsIntent = new Intent(Intent.ACTION_VIEW);
                    adsIntent.setData(Uri.parse(banner.getActionUrl()));
                    startActivity(adsIntent);
                }

            }
        });

        // Read here so onAssignValues can load it and the share button can send it.
        url = getIntent().getStringExtra("url");
    }

    @Override
    protected void onAssignValues() {
        webViewFragment.loadUrl(url);

        try {
            bannerService = new BannerService(this);
            List<Banner> bannerList = bannerService.listByScreenKey(Constants.BANNER_NEWS_DETAIL_SCREEN_KEY);
            // Only the first banner in the list is shown.
            if(bannerList.size() > 0) {
                banner = bannerList.get(0);
                // The banner id is passed with the image URL when loading the image.
                bannerImageView.loadImage(banner.getId(), banner.getImageUrl());
            }
        } catch (SQLException e) {
            Logger.e("NewsAdapter", e.getMessage());
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.backButton) {
            finish();
        }else if (view.getId() == R.id.shartButton) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, url);
            startActivity(Intent.createChooser(share, "Share News!"));
        }
    }
}
