package com.renberen.module.android.library.core.service.http;

import org.json.JSONObject;

/**
 * Callback contract for an HTTP request: start, response, failure and finish notifications.
 */
public interface RequestCallBack {

    /**
     * Called when the request starts.
     */
    void onStart();

    /**
     * Called when the request finishes.
     */
    void onFinish();

    /**
     * Called with the response of the request.
     */
    void onRespone(JSONObject response);

    /**
     * Called when the request fails.
     */
    void onFailure(Throwable error);
}
