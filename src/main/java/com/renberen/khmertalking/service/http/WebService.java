/*
 * Wraps a lazily created shared AsyncHttpClient and turns its callbacks into RequestListener
 * events. Every get and post overload funnels into requestWithUrl; those without a timeout
 * argument use 30000 ms. A JSON reply with status 200 reaches onResponse as parsed, and a text
 * reply arrives wrapped under a "data" key. Other statuses and failures become a Throwable passed
 * to onErrorRequest. The class also posts the device token and push statistics, only logging the
 * outcome.
 */
package com.renberen.khmertalking.service.http;

import android.content.Context;

import com.renberen.khmertalking.AppContext;
import com.renberen.khmertalking.Constants;
import com.renberen.module.android.library.core.exception.BusinessException;
import com.renberen.module.android.library.core.logger.Logger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class WebService {
    private static final String TAG = "WebService";

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static WebService instance;

    private AsyncHttpClient client;

    public static WebService getInstance() {
        if (instance == null)
            instance = new WebService();
        return instance;
    }

    public AsyncHttpClient getClient() {
        return client;
    }

    public void getWithUrl(Context context, String url, RequestParams params, RequestListener listener) {
        // 30000 ms is thirty seconds.
        requestWithUrl(false, context, url, params, 30000, listener, true);
    }

    public void getWithUrl(Context context, String url, RequestParams params, int timeout, RequestListener listener) {
        requestWithUrl(false, context, url, params, timeout, listener, true);
    }

    public void postWithUrl(Context context, String url, RequestParams params, RequestListener listener) {
        requestWithUrl(true, context, url, params, 30000, listener, true);
    }

    public void postWithUrl(Context context, String url, RequestParams params, int timeout, RequestListener listener) {
        requestWithUrl(true, context, url, params, timeout, listener, true);
    }

    public void requestWithUrl(boolean post, Context context, final String url, RequestParams params,
                               int timeout, final RequestListener listener, boolean isJson) {
        // One client for all requests, so cancel reaches every request of the context.
        if (client == null)
            client = new AsyncHttpClient();
        // The timeout is set on the shared client, not on this request alone, so it stays in force
        // for later requests until another call sets it.
        client.setTimeout(timeout);

        JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(isJson) {

            @Override
            public void onStart() {
                listener.onStartRequest();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                Logger.d("Response", content);

                try {
                    JSONObject json = new JSONObject();
                    json.put("data", content);
                    listener.onResponse(json);
                } catch (JSONException ex) {
                    Logger.e("Error", ex.getMessage());
                    listener.onErrorRequest(new Throwable(ex.getMessage(), ex));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject content) {
                Logger.d("Response", content.toString());

                try {
                    // Success codes other than 200, such as 201, are reported as errors. The
                    // message comes from "msg", inside "response" when that key exists. For
                    // example, {"response":{"msg":"x"}} becomes a BusinessException with message
                    // "x".
                    if (statusCode == 200) {
                        listener.onResponse(content);
                    } else {
                        JSONObject response = (content.has("response") ? content.getJSONObject("response") : content);
                        String errorMessage = response.getString("msg");

                        Logger.e("Error", errorMessage);
                        BusinessException ex = new BusinessException(errorMessage);
                        listener.onErrorRequest(ex);
                    }
                } catch (JSONException ex) {
                    Logger.e("Error", ex.getMessage());
                    // Also reached when the error body has no "msg" key, because getString throws.
                    listener.onErrorRequest(new Throwable(ex.getMessage(), ex));
                }
            }

            @Override
            public void onFinish() {
                listener.onFinishRequest();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // This endpoint answers with non-JSON text; pass it on as data
                if (statusCode == 200 && url.equals(Constants.FIND_ME_URL)) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("data", responseString);
                        listener.onResponse(json);
                    } catch (JSONException ex) {
                        Logger.e("Error", ex.getMessage());
                        listener.onErrorRequest(new Throwable(ex.getMessage(), ex));
                    }
                } else {
                    // A null throwable keeps responseString as the message that reaches the
                    // listener.
                    sendFailure(listener, null, responseString);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                try {
                    // A JSON error body with no "msg" throws inside this try, and the catch
                    // reports it as "Internal error.".
                    if (errorResponse != null)
                        sendFailure(listener, null, errorResponse.getString("msg"));
                    else
                        sendFailure(listener, throwable, "Internal error.");
                } catch (Exception ex) {
                    sendFailure(listener, ex, "Internal error.");
                }
            }
        };
        // The context passed here is what cancel(context) later matches.
        if (post)
            client.post(context, url, params, responseHandler);
        else
            client.get(context, url, params, responseHandler);
    }

    /**
     * Does nothing before the first request, because the client is only created then. The true
     * argument lets requests that are already running be interrupted.
     */
    public void cancel(Context context) {
        if (client != null)
            client.cancelRequests(context, true);
    }

    /**
     * When a throwable is given, its text is replaced by "Internal error." and it becomes the
     * cause. For example, sendFailure(l, null, "Bad") sends Throwable("Bad") with no cause.
     */
    private void sendFailure(RequestListener listener, Throwable ex, String message) {
        if (ex != null) {
            if (ex.getCause() != null)
                ex.printStackTrace();
            message = "Internal error.";
        }

        listener.onErrorRequest(new Throwable(message, ex));
    }

    /**
     * Posts the token together with the device id from AppContext. The reply and any error are
     * only logged; the caller gets no callback.
     */
    public void sendRegistrationToServer(String token, final Context context) {
        RequestParams params = new RequestParams();
        params.put("apiKey", "YOUR_API_KEY");
        params.put("uuid", AppContext.getInstance().getDeviceUniqueId());
        params.put("deviceType", 1);
        params.put("token", token);

        WebService.getInstance().postWithUrl(context, "http://console.push-server.example:8181/api/device/checkToken", params, new RequestListener() {
            @Override
            public void onStartRequest() {
                Logger.d(TAG, "onStartRequest - Check token with server");
            }

            @Override
            public void onErrorRequest(Throwable ex) {
                Logger.e(TAG, ex.getMessage());
            }

            @Override
            public void onResponse(JSONObject response) throws JSONException {
                Logger.d(TAG, response.toString());
            }

            @Override
            public void onFinishRequest() {
                Logger.d(TAG, "onFinishRequest - Check token with server");
            }
        });
    }

    public void sendPushStatisticToServer(Long pushId, boolean receive, boolean open, final Context context) {
        RequestParams params = new RequestParams();
        params.put("apiKey", "YOUR_API_KEY");
        params.put("uuid", AppContext.getInstance().getDeviceUniqueId());
        params.put("deviceType", 1);
        params.put("pushId", pushId);
        // The booleans are sent as 1 or 0: receive=true and open=false send receive=1 and open=0.
        params.put("receive", receive ? 1 : 0);
        params.put("open", open ? 1 : 0);

        WebService.getInstance().postWithUrl(context, "http://console.push-server.example:8181/api/push/statistic", params, new RequestListener() {
            @Override
            public void onStartRequest() {
                Logger.d(TAG, "onStartRequest - send push statistic to server");
            }

            @Override
            public void onErrorRequest(Throwable ex) {
                Logger.e(TAG, ex.getMessage());
            }

            @Override
            public void onResponse(JSONObject response) throws JSONException {
                Logger.d(TAG, response.toString());
            }

            @Override
            public void onFinishRequest() {
                Logger.d(TAG, "onFinishRequest - send push statistic to server");
            }
        });

    }
}
