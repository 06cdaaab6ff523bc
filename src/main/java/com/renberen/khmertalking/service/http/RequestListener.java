/*
 * Callback contract for HTTP requests: start, then a JSON response or an error, then finish.
 */
package com.renberen.khmertalking.service.http;

import org.json.JSONException;
import org.json.JSONObject;

public interface RequestListener {
    void onStartRequest();

    void onErrorRequest(Throwable ex);

    void onResponse(JSONObject json) throws JSONException;

    void onFinishRequest();
}
