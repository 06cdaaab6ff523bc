/*
 * Talks to the find-me service with pin codes. generateFindMeCode posts a position and hands the
 * reply to the listener when its data field is not empty. getLocationByPinCode asks for the
 * position behind a pin and then chains into getLocationInfo. That second request adds details
 * from a second host and reports finishing for the whole chain. Together the two steps drive a
 * single listener, so it sees one start, one result or error, and one finish.
 */
package com.renberen.khmertalking.service;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.renberen.khmertalking.Constants;
import com.renberen.khmertalking.service.http.RequestListener;
import com.renberen.khmertalking.service.http.WebService;
import com.renberen.module.android.library.core.logger.Logger;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.auth.AuthScope;

import org.json.JSONException;
import org.json.JSONObject;

public class FindMeService {
    /**
     * Sends the getpin request with the coordinates and 10000 as the timeout argument.
     */
    public static void generateFindMeCode(final double lat, final double lng, final RequestListener listener, final Context context) {
        RequestParams params = new RequestParams();
        params.put("mod", "getpin");
        params.put("pw", "FINDME_PASSWORD_PLACEHOLDER");
        params.put("uniq", "FINDME_DEVICE_ID_PLACEHOLDER");
        params.put("dev", "a");
        params.put("lat", lat);
        params.put("lng", lng);

        WebService.getInstance().postWithUrl(context, Constants.FIND_ME_URL, params, 10000, new RequestListener() {
            @Override
            public void onStartRequest() {
                listener.onStartRequest();
            }

            @Override
            public void onErrorRequest(Throwable e) {
                listener.onErrorRequest(e);
            }

            @Override
            public void onResponse(JSONObject response) throws JSONException {
                // An empty data string reaches the listener as a null response.
                if (!response.getString("data").isEmpty()) {
                    listener.onResponse(response);
                } else {
                    listener.onResponse(null);
                }
            }

            @Override
            public void onFinishRequest() {
                listener.onFinishRequest();
            }
        });
    }

    public static void getLocationByPinCode(final String pinCode, final RequestListener listener, final Context context) {
        RequestParams params = new RequestParams();
        params.put("mod", "getloc");
        params.put("pw", "FINDME_PASSWORD_PLACEHOLDER");
        params.put("uniq", "FINDME_DEVICE_ID_PLACEHOLDER");
        params.put("dev", "a");
        params.put("pin", pinCode);

        WebService.getInstance().postWithUrl(context, Constants.FIND_ME_URL, params, 10000, new RequestListener() {
            @Override
            public void onStartRequest() {
                listener.onStartRequest();
            }

            // The outer onFinishRequest is empty, so finishing is reported here on error.
            @Override
            public void onErrorRequest(Throwable e) {
                listener.onErrorRequest(e);
                listener.onFinishRequest();
            }

            @Override
            public void onResponse(JSONObject response) throws JSONException {
                // Both coordinates must be non-empty strings before they are read as doubles.
                if (!response.getString("lat").isEmpty() && !response.getString("lng").isEmpty()) {
                    LatLng latlng = new LatLng(response.getDouble("lat"), response.getDouble("lng"));
                    // finishing is reported by getLocationInfo
                    getLocationInfo(pinCode, latlng, listener, context);
                } else {
                    // A pin with no position gives a null response followed by a finish, with no
                    // second request.
                    listener.onResponse(null);
                    listener.onFinishRequest();
                }
            }

            @Override
            public void onFinishRequest() {
            }
        });
    }

    /**
     * Looks up details for a pin on the second host and passes {"latlng": position} to the
     * listener, with "info" added when the lookup status is 200.
     */
    private static void getLocationInfo(final String pinCode, final LatLng latLng, final RequestListener listener, Context context) {
        String url = Constants.AP_URL + pinCode;
        // The client is shared, so the credentials are kept to this host.
        WebService.getInstance().getClient().setBasicAuth("example_user", "PASSWORD_PLACEHOLDER", new AuthScope("api.aseanpage.com", AuthScope.ANY_PORT));
        WebService.getInstance().postWithUrl(context, url, new RequestParams(), 10000, new RequestListener() {
            @Override
            public void onStartRequest() {

            }

            @Override
            public void onErrorRequest(Throwable e) {
                // fall back to the location alone when the info lookup fails
                try {
                    JSONObject data = new JSONObject();
                    data.put("latlng", latLng);
                    listener.onResponse(data);
                } catch (JSONException e1) {
                    // Reports the original request error, not the JSON error.
                    listener.onErrorRequest(e);
                }
            }

            @Override
            public void onResponse(JSONObject response) throws JSONException {
                Logger.i("FindMeService", "onResponse: " + response.toString());
                JSONObject data = new JSONObject();
                data.put("latlng", latLng);
                // With another status, only the position is passed on.
                if (response.getInt("status") == 200) {
                    data.put("info", response.getJSONObject("data"));
                }

                listener.onResponse(data);
            }

            @Override
            public void onFinishRequest() {
                listener.onFinishRequest();
            }
        });
    }
}
