/*
 * Wraps two calls to the live TV API: one for a video's view count and one for a page of videos
 * from the configured page. Each call forwards start, finish and error events straight to the
 * caller's listener. The response is reshaped into a new JSONObject before it is handed on.
 */
package com.renberen.khmertalking.service;

import android.content.Context;

import com.renberen.khmertalking.Constants;
import com.renberen.khmertalking.model.VideoVO;
import com.renberen.khmertalking.service.http.RequestListener;
import com.renberen.khmertalking.service.http.WebService;
import com.renberen.module.android.library.core.logger.Logger;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FBTVService {
    private static final String TAG = "FBTVService";
    private static final String FN_LIVE_URL = "http://www.freshnewsasia.com/livetv/api.php";

    /**
     * Sends the videoViews action for one video id; the listener receives the count reshaped as
     * {"viewCount": n}.
     */
    public void getVideoViewCount(Context context, final String videoId, final RequestListener listener) {
        RequestParams params = new RequestParams();
        params.put("mAction", "videoViews");
        params.put("mVideoId", videoId);

        WebService.getInstance().postWithUrl(context, FN_LIVE_URL, params, new RequestListener() {
            @Override
            public void onStartRequest() {
                listener.onStartRequest();
            }

            @Override
            public void onResponse(JSONObject response) throws JSONException {
                // Any code other than 200 reaches the listener as a null response, so callers must
                // check for null.
                if (response.getInt("code") == 200) {
                    JSONObject data = response.getJSONObject("data");

                    JSONObject newRes = new JSONObject();
                    newRes.put("viewCount", data.getInt("views"));

                    listener.onResponse(newRes);
                } else {
                    listener.onResponse(null);
                }
            }

            @Override
            public void onErrorRequest(Throwable error) {
                Logger.e(TAG, error.getMessage());
                listener.onErrorRequest(error);
            }

            @Override
            public void onFinishRequest() {
                listener.onFinishRequest();
            }
        });
    }

    /**
     * Requests one page of videos; a null page is sent as an empty page id.
     */
    public void listingFBVideo(Context context, String page, final RequestListener listener) {
        RequestParams params = new RequestParams();
        params.put("mAction", "videos");
        params.put("mPageId", Constants.FACEBOOK_KT_PAGE_ID);
        if (page != null) {
            params.put("mNextPageId", page);
        } else {
            params.put("mNextPageId", "");
        }

        WebService.getInstance().postWithUrl(context, FN_LIVE_URL, params, new RequestListener() {
            @Override
            public void onStartRequest() {
                listener.onStartRequest();
            }

            @Override
            public void onResponse(JSONObject response) throws JSONException {
                JSONObject data = response.getJSONObject("data");
                String nextPageId = null;
                // nextPageId stays null when the key is absent.
                if (data.has("nextPageId")) {
                    nextPageId = data.getString("nextPageId");
                }
                List<VideoVO> voList = new ArrayList<>();
                JSONArray videos = data.getJSONArray("videos");
                // An entry that fails to parse is logged and skipped, so the page still returns
                // its other videos.
                for (int i = 0; i < videos.length(); i++) {
                    try {
                        VideoVO vo = new VideoVO();
                        vo.parse(videos.getJSONObject(i));

                        voList.add(vo);
                    } catch (JSONException e) {
                        Logger.e(TAG, e.getMessage());
                    }
                }

                JSONObject newRes = new JSONObject();
                // Putting a null value removes the key, so a response without nextPageId reaches
                // the listener with no such key at all.
                newRes.put("nextPageId", nextPageId);
                // The list is stored as the Java List itself, so the caller must read it back with
                // get and cast it.
                newRes.put("voList", voList);

                listener.onResponse(newRes);
            }

            @Override
            public void onFinishRequest() {
                listener.onFinishRequest();
            }

            @Override
            public void onErrorRequest(Throwable error) {
                listener.onErrorRequest(error);
            }
        });
    }
}
