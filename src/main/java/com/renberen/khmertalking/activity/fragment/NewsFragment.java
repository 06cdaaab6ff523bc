/*
 * Shows the news list with banners built from locally stored data and refreshes it from the server
 * on pull-to-refresh. onCreateView wires the pull gesture to onSync and fills the list through
 * initView, which reads news and home-screen banners from NewsService and BannerService. onSync
 * asks NewsService to sync, and when the response says new data exists, it rebuilds the list and
 * plays a sound. The refresh indicator is stopped when the request finishes or when the sync
 * cannot start.
 */
package com.renberen.khmertalking.activity.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renberen.khmertalking.AppContext;
import com.renberen.khmertalking.Constants;
import com.renberen.khmertalking.R;
import com.renberen.khmertalking.adapter.NewsAdapter;
import com.renberen.khmertalking.model.Banner;
import com.renberen.khmertalking.model.News;
import com.renberen.khmertalking.service.BannerService;
import com.renberen.khmertalking.service.NewsService;
import com.renberen.khmertalking.service.http.RequestListener;
import com.renberen.module.android.library.core.logger.Logger;
import com.renberen.module.android.library.ui.widget.pulltorefreshlistview.PullToRefreshListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends BaseFragment {

    private static final String TAG = "NewsFragment";

    /**
     * The pull-to-refresh list; it is set in onCreateView and used by every other method.
     */
    private PullToRefreshListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);
        listView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSync();
            }
        });

        // initView needs listView, so it runs only after the view has been found above.
        initView();
        return view;
    }

    /**
     * Builds a new NewsAdapter on each call, so a call after a sync replaces the whole list with
     * what is currently stored.
     */
    public void initView() {

        List<News> newsList;
        List<Banner> bannerList;

        try {
            newsList = new NewsService(getActivity()).list();
            bannerList = new BannerService(getActivity()).listByScreenKey(Constants.BANNER_HOME_SCREEN_KEY);
        } catch (SQLException e) {
            // On a database error the list still gets an adapter, holding an empty news list and
            // no banners.
            Logger.e(TAG, e.getMessage());
            newsList = new ArrayList<News>();
            bannerList = null;
        }

        listView.setAdapter(new NewsAdapter(newsList, bannerList, getActivity()));
    }

    /**
     * Stops the pull-to-refresh indicator through a runnable posted on the list view with a 50 ms
     * delay.
     */
    private void onRefreshComplete() {
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        }, 50);
    }

    public void onSync() {
        // The sync starts from a runnable posted to the list view, not directly inside the refresh
        // callback.
        listView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    NewsService newsService = new NewsService(NewsFragment.this.getActivity());
                    newsService.sync(NewsFragment.this.getActivity(), new RequestListener() {
                        @Override
                        public void onStartRequest() {

                        }

                        @Override
                        public void onResponse(JSONObject response) throws JSONException {
                            // getBoolean throws JSONException when "NeedRefresh" is missing, so
                            // such a response does not rebuild the list.
                            boolean isNeedRefresh = response.getBoolean("NeedRefresh");
                            // After the screen is left, the new data shows when it is opened again.
                            if (isNeedRefresh && getActivity() != null) {
                                // initView rereads news and banners from storage and swaps in a
                                // new adapter.
                                initView();
                                ((AppContext) getActivity().getApplication()).playListUpdatedSound();
                            }
                        }

                        @Override
                        public void onErrorRequest(Throwable throwable) {
                            Logger.e(TAG, throwable.getMessage());
                        }

                        @Override
                        public void onFinishRequest() {
                            // Stopping the indicator here covers both successful and failed
                            // requests that reach the finish callback.
                            onRefreshComplete();
                        }
                    });
                } catch (SQLException e) {
                    // When creating the service or starting the sync fails with a database error,
                    // the indicator is stopped here so it does not keep spinning.
                    Logger.e(TAG, e.getMessage());
                    onRefreshComplete();
                }
            }
        });
    }
}
