/*
 * Fetches a route between two points from the Directions web service and delivers it through a
 * RequestHandler rather than a return value. request reads the API key from the manifest
 * meta-data, builds a GET URL with mode, origin and destination, and sends it through one
 * AsyncHttpClient that every call on this instance shares. The anonymous JSON handler passes start
 * and finish through. On an OK status it turns the first route into a MapDirectiionVO holding
 * distance, duration and decoded points, and it sends failures to handler.onFailure.
 */
package com.renberen.module.android.library.core.feature.mapdirection.service;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.renberen.module.android.library.core.feature.mapdirection.Constants;
import com.renberen.module.android.library.core.feature.mapdirection.model.DirectionMode;
import com.renberen.module.android.library.core.feature.mapdirection.model.MapDirectiionVO;
import com.renberen.module.android.library.core.logger.Logger;
import com.renberen.module.android.library.core.util.DialogUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapDirectionService {

    private final String TAG = MapDirectionService.class.getSimpleName();

    private final AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Returns null when the package is not found, or when metaData is absent, because
     * metaData.getString then throws a NullPointerException that is caught below.
     */
    private String getAPIKey(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("com.google.android.geo.API_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Logger.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }

        return null;
    }

    public void request(final Context context, final LatLng origin, final LatLng destination
            , final RequestHandler handler) {
        request(context, origin, destination, DirectionMode.DRIVING, handler);
    }

    public void request(final Context context, final LatLng origin, final LatLng destination
            , final DirectionMode directionMode, final RequestHandler handler) {

        // A missing or empty key shows an info dialog and returns before sending, so the handler
        // gets no callback at all, not even onStart.
        final String MAP_KEY = getAPIKey(context);
        if (MAP_KEY == null || MAP_KEY.isEmpty()) {
            final String MSG = "API KEY was not found in Manifest.xml file";
            DialogUtils.createInfoDialog(context, MSG).show();
            return;
        }

        final String FORMAT = "json";
        // A null mode falls back to DRIVING, the same default the shorter overload passes.
        DirectionMode dm = (directionMode != null) ? directionMode : DirectionMode.DRIVING;
        String url = Constants.API_URL + FORMAT;
        url += "?mode=" + dm.getMode();
        // Coordinates go in as raw doubles: an origin of 1.5, 103.8 gives &origin=1.5,103.8.
        url += "&origin=" + origin.latitude + "," + origin.longitude;
        url += "&destination=" + destination.latitude + "," + destination.longitude;

        Logger.i(TAG, "Direction API URL: " + url);

        // The params stay empty because every query argument is already in the URL string.
        RequestParams params = new RequestParams();

        client.get(context, url, params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                handler.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {

                MapDirectiionVO mapDirectiionVO = new MapDirectiionVO();

                try {
                    // A missing status makes getString throw JSONException, which reaches
                    // onFailure rather than onResponse.
                    mapDirectiionVO.setStatus(response.getString("status"));
                    // Only the first route and its first leg are read. Any status other than OK
                    // gives onResponse(null), not a failure.
                    if (mapDirectiionVO.getStatus().equals("OK")) {
                        JSONArray jsonArray = response.getJSONArray("routes");
                        JSONObject routes = jsonArray.getJSONObject(0);
                        JSONObject leg = routes.getJSONArray("legs").getJSONObject(0);
                        JSONObject overviewPolylines = routes.getJSONObject("overview_polyline");
                        mapDirectiionVO.setDistance(leg.getJSONObject("distance").getString("text"));
                        mapDirectiionVO.setDuration(leg.getJSONObject("duration").getString("text"));
                        // Decodes the encoded overview polyline into the LatLng list that
                        // MapDirectionUtils.route draws.
                        mapDirectiionVO.setPoints(PolyUtil.decode(overviewPolylines.getString("points")));
                        handler.onResponse(mapDirectiionVO);
                    } else {
                        handler.onResponse(null);
                    }
                } catch (JSONException e) {
                    handler.onFailure(e);
                }
            }

            // All three failure overloads report only the throwable, whatever body type the error
            // carried.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                handler.onFailure(throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                handler.onFailure(throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                handler.onFailure(throwable);
            }

            @Override
            public void onFinish() {
                handler.onFinish();
            }

        });
    }

}
