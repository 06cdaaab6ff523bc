/*
 * Lists videos from FBTVService page by page in a pull-to-refresh list and opens the player for a
 * tapped item. loadVideos requests the page after nextPageId and appends the results to
 * VideoAdapter. Reaching the last visible item loads the next page while hasMore is true, and a
 * pull resets the paging and starts again from the first page. Tapping an item hands the adapter's
 * full list to the player through a static field on AppContext and passes the tapped index in the
 * intent.
 */
package com.renberen.khmertalking.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renberen.khmertalking.AppContext;
import com.renberen.khmertalking.R;
import com.renberen.khmertalking.activity.VideoPlayerActivity;
import com.renberen.khmertalking.adapter.VideoAdapter;
import com.renberen.khmertalking.service.FBTVService;
import com.renberen.khmertalking.service.http.RequestListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "VideoFragment";
    private PullToRefreshListView listView;
    private VideoAdapter adapter;
    private FBTVService fnTVService;
    private View loadingLayout;
    /**
     * Paging cursor sent with each request; null asks for the first page.
     */
    private String nextPageId;
    /**
     * Becomes false once a response has no next page id, which stops loads from the last-item
     * listener until a pull refresh resets it.
     */
    private boolean hasMore = true;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fnTVService = new FBTVService();
        View view = inflater.inflate(R.layout.video_fragment, container, false);
        loadingLayout = view.findViewById(R.id.loadingLayout);
        listView = (PullToRefreshListView) view.findViewById(R.id.videoListView);
        listView.setOnItemClickListener(this);
        adapter = new VideoAdapter(getActivity());
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting the cursor, the flag and the items before loading makes the pull show
                // a fresh first page instead of appending to the old list.
                hasMore = true;
                nextPageId = null;
                adapter.clearItems();
                loadVideos();
            }
        });

        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if(hasMore) {
                    loadVideos();
                }
            }
        });

        // The first page is requested as soon as the view is built.
        loadVideos();
        return view;
    }

    private void loadVideos() {
        fnTVService.listingFBVideo(getActivity(), nextPageId, new RequestListener() {
            @Override
            public void onStartRequest() {
                // The loading layout stays visible from the start of the request until
                // onFinishRequest hides it.
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(JSONObject response) throws JSONException {
                if (response != null) {
                    // The last page has no "nextPageId", which reads as null and ends the paging.
                    nextPageId = response.optString("nextPageId", null);
                    if(nextPageId == null) {
                        hasMore = false;
                    }
                    // The "voList" value is cast to a raw List and appended, so items from earlier
                    // pages are kept.
                    List voList = (List) response.get("voList");
                    adapter.addItems(voList);
                }
            }

            @Override
            public void onErrorRequest(Throwable throwable) {

            }

            @Override
            public void onFinishRequest() {
                listView.onRefreshComplete();
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The list is shared through a static field instead of the intent, and the player reads
        // items from it by the index passed below.
        AppContext.videoVOList = adapter.getItems();

        Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
        // The clicked position is one ahead of the adapter index, so the first video, at position
        // 1, is sent as index 0.
        intent.putExtra("index", position - 1);
        getActivity().startActivity(intent);
    }
}
