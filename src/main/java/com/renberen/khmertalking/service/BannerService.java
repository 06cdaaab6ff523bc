/*
 * Stores banners locally through the shared entity service and keeps them in step with the banner
 * server. Each view or click adds to a banner's counter in the database. sync sends the
 * home-screen counters together with the last stored modification date. Once the server answers
 * with status 200, it resets those counters and inserts or updates every banner in the response,
 * per screen. The server's lastUpdate value is kept in preferences for the next call.
 */
package com.renberen.khmertalking.service;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;
import com.renberen.khmertalking.Constants;
import com.renberen.khmertalking.model.Banner;
import com.renberen.khmertalking.service.http.RequestListener;
import com.renberen.khmertalking.service.http.WebService;
import com.renberen.module.android.library.core.logger.Logger;
import com.renberen.module.android.library.core.service.entity.generic.impl.EntityServiceImpl;
import com.renberen.module.android.library.core.util.PreferencesUtils;
import com.renberen.module.android.library.ui.widget.asyncimageview.ImageCache;
import com.loopj.android.http.RequestParams;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerService extends EntityServiceImpl<Banner> {
    public BannerService(Context context) throws SQLException {
        super(context, Banner.class);
    }

    /**
     * Returns the banners of one screen in ascending rank order; an unknown key gives an empty
     * list.
     */
    public List<Banner> listByScreenKey(String screenKey) throws SQLException {
        QueryBuilder<Banner, Long> builder =  this.getQueryBuilder();
        builder.orderBy("rank", true);
        builder.where().eq("screen_key", screenKey);

        return this.list(builder);
    }

    /**
     * A banner id not in the database is silently ignored; database errors are logged, not thrown.
     */
    public void saveStatistic(Long bannerId, boolean isClick) {
        try {
            Banner banner = this.get(bannerId);
            if (banner != null) {
                if (isClick) {
                    banner.setClickCount(banner.getClickCount() + 1);
                } else {
                    banner.setViewCount(banner.getViewCount() + 1);
                }
                this.update(banner);
            }
        } catch (SQLException e) {
            Logger.e("BannerService", e.getMessage());
        }
    }

    /**
     * Builds a JSON object keyed by banner id with "views:clicks" as the value; for example banner
     * 7 with 3 views and 1 click gives {"7":"3:1"}. Banners with no views and no clicks are left
     * out.
     */
    private static String getStatisticData(Context context) {
        JSONObject statistic = new JSONObject();
        try {
            BannerService service = new BannerService(context);
            for (Banner banner : service.listByScreenKey(Constants.BANNER_HOME_SCREEN_KEY)) {
                if (banner.getViewCount() > 0 || banner.getClickCount() > 0) {
                    statistic.put(String.valueOf(banner.getId()), banner.getViewCount() + ":" + banner.getClickCount());
                }

            }
        } catch (SQLException | JSONException e) {
            // On an error the object built so far is still returned, so the server may receive
            // partial counters.
            Logger.e("BannerService - getStatisticData", e.getMessage());
        }

        // With no counters recorded this is the string "{}".
        return String.valueOf(statistic);
    }

    /**
     * Resets to zero the counters of every home-screen banner, one database update per banner.
     */
    private static void clearStatisticData(Context context) {
        try {
            BannerService service = new BannerService(context);
            for (Banner banner : service.listByScreenKey(Constants.BANNER_HOME_SCREEN_KEY)) {
                banner.setViewCount(0);
                banner.setClickCount(0);

                service.update(banner);
            }
        } catch (SQLException e) {
            Logger.e("BannerService - clearStatisticData", e.getMessage());
        }
    }

    public static void sync(final Context context) {
        // Before the first successful sync the date is empty.
        String bannerLastModified = PreferencesUtils.getInstance().getString("banner.last.modified.date", "");
        String statisticData = BannerService.getStatisticData(context);
        RequestParams params = new RequestParams();
        params.put("apiKey", "API_KEY_PLACEHOLDER");
        params.put("lastUpdate", bannerLastModified);
        params.put("statistic", statisticData);
        WebService.getInstance().postWithUrl(context, "http://console.app.example:8181/api/banner/sync", params, new RequestListener() {
            @Override
            public void onStartRequest() {
                Logger.d("BannerService", "Start Sync Banner");
            }

            @Override
            public void onErrorRequest(Throwable e) {
                Logger.e("BannerService", e.getMessage());
            }

            @Override
            public void onResponse(JSONObject jsonObject) throws JSONException {
                if (jsonObject.getInt("statusCode") == 200) {
                    // The counters were sent with this request, so they are reset as soon as the
                    // server answers 200, before the banner data below is read.
                    BannerService.clearStatisticData(context);
                    try {
                        JSONObject response = jsonObject.getJSONObject("response");
                        JSONArray screens = response.getJSONArray("data");
                        // With an empty data array, nothing is written and the stored lastUpdate
                        // stays as it was.
                        if (screens.length() > 0) {
                            ImageCache cache = ImageCache.getInstance(context);
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                            BannerService service = new BannerService(context);
                            for (int i = 0; i < screens.length(); i++) {
                                JSONObject objScreen = screens.getJSONObject(i);
                                String screenName = objScreen.getString("name");
                                String screenKey = objScreen.getString("key");
                                JSONArray banners = objScreen.getJSONArray("banners");
                                for (int j = 0; j < banners.length(); j++) {
                                    JSONObject objBanner = banners.getJSONObject(j);
                                    boolean isNew = false;

                                    long bannerId = objBanner.getLong("id");
                                    Banner banner = service.get(bannerId);
                                    // A banner new to the database starts with zero counters and
                                    // is later inserted; a known one has its old image removed
                                    // from the disk cache, so the image is fetched again from its
                                    // current URL.
                                    if (banner == null) {
                                        banner = new Banner();
                                        banner.setId(bannerId);
                                        banner.setViewCount(0);
                                        banner.setClickCount(0);

                                        isNew = true;
                                    } else {
                                        cache.removeFromDisk(banner.getImageUrl());
                                    }

                                    banner.setScreenKey(screenKey);
                                    banner.setScreenName(screenName);
                                    banner.setRank(objBanner.getInt("rank"));
                                    banner.setStatus(objBanner.getInt("status"));
                                    // The presence of startDate decides the case: with it, action
                                    // URL, month count and dates are taken from the server;
                                    // without it, all four are cleared.
                                    if (objBanner.has("startDate")) {
                                        String startDate = objBanner.getString("startDate");
                                        // A JSON null endDate leaves the banner with no end date.
                                        String endDate = objBanner.isNull("endDate") ? null : objBanner.getString("endDate");

                                        banner.setActionUrl(objBanner.getString("actionUrl"));
                                        banner.setNumMonth(objBanner.getInt("numMonth"));
                                        banner.setStartDate(format.parse(startDate));
                                        if (endDate != null) {
                                            banner.setEndDate(format.parse(endDate));
                                        } else {
                                            banner.setEndDate(null);
                                        }
                                    } else {
                                        banner.setActionUrl(null);
                                        banner.setNumMonth(0);
                                        banner.setStartDate(null);
                                        banner.setEndDate(null);
                                    }
                                    // New banners are inserted and known ones updated, chosen by
                                    // the lookup by id above.
                                    if (isNew) {
                                        service.save(banner);
                                    } else {
                                        service.update(banner);
                                    }
                                }
                            }

                            // Stored only after every banner has been written, so a failure
                            // partway through keeps the old date and the next sync sends the same
                            // date again.
                            String lastUpdate = response.getString("lastUpdate");
                            PreferencesUtils.getInstance().putString("banner.last.modified.date", lastUpdate);
                        }
                    } catch (SQLException | ParseException e) {
                        Logger.e("BannerService - sync", e.getMessage());
                    }
                }
            }

            @Override
            public void onFinishRequest() {
                Logger.d("BannerService", "Finished Sync Banner");
            }
        });
    }
}
