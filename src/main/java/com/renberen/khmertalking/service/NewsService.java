/*
 * Keeps local News records in step with a remote feed and lists them newest first. sync reads the
 * feed timestamp saved by the last run from preferences and requests items changed since then. For
 * each item it inserts, updates or deletes the local record, and it clears the disk-cached images
 * of any record it rewrites or removes. After the batch it stores the feed's new timestamp and
 * hands the caller's listener a JSON object with a NeedRefresh flag. Start, error and finish
 * events from the request are relayed to that same listener.
 */
package com.renberen.khmertalking.service;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;
import com.renberen.khmertalking.model.News;
import com.renberen.khmertalking.service.http.RequestListener;
import com.renberen.khmertalking.service.http.WebService;
import com.renberen.module.android.library.core.model.StatusRecord;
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

public class NewsService extends EntityServiceImpl<News> {

    public NewsService(Context context) throws SQLException {
        super(context, News.class);
    }

    @Override
    public List<News> list() throws SQLException {
        QueryBuilder<News, Long> builder = getQueryBuilder();
        // The second argument false makes the order descending, so the newest publish_date comes
        // first.
        builder.orderBy("publish_date", false);
        return super.list(builder);
    }

    /**
     * Removes the disk-cached copy of each of the three image URLs. Null or empty URLs are
     * skipped, and a null item does nothing.
     */
    private void deleteImages(News item) {
        ImageCache cache = ImageCache.getInstance(this.getContext());
        if (item != null) {
            if (item.getImageUrl1() != null && !item.getImageUrl1().isEmpty())
                cache.removeFromDisk(item.getImageUrl1());
            if (item.getImageUrl2() != null && !item.getImageUrl2().isEmpty())
                cache.removeFromDisk(item.getImageUrl2());
            if (item.getImageUrl3() != null && !item.getImageUrl3().isEmpty())
                cache.removeFromDisk(item.getImageUrl3());
        }
    }

    /**
     * The context goes to WebService, so WebService.cancel with the same context also stops this
     * request.
     */
    public void sync(Context context, final RequestListener listener) {
        final String lastModifiedDate = getLastModifiedDate();

        RequestParams params = new RequestParams();
        params.put("catid", 2);
        params.put("page", 1);
        params.put("limit", 90);
        params.put("order", 1);
        // Until saveLastModifiedDate has run once, this sends the default value that
        // getLastModifiedDate returns.
        params.put("lastUpdated", lastModifiedDate);

        WebService.getInstance().getWithUrl(context, "http://news-feed.example/api/v1/feed", params, new RequestListener() {
            // One parser per sync call. Locale.US keeps parsing of "pubDate" and "modDate"
            // independent of the device locale.
            SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

            @Override
            public void onStartRequest() {
                listener.onStartRequest();
            }

            @Override
            public void onResponse(JSONObject response) throws JSONException {
                // These reads sit outside the try, and so do the getters in the loop. A missing
                // key throws JSONException out of onResponse, which WebService catches and reports
                // through onErrorRequest.
                int count = response.getInt("count");
                JSONObject value = response.getJSONObject("value");

                // This is true whenever the feed reports items, even if every one of them is a
                // deletion.
                boolean needRefresh = (count > 0);
                try {
                    if (count > 0) {
                        JSONArray items = value.getJSONArray("items");
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject rec = items.getJSONObject(i);

                            long id = rec.getLong("id");
                            // Returns the stored record for this id, or null if there is none. The
                            // result decides between save and update below.
                            News item = get(id);
                            boolean isProcessAsNew;

                            // Only deleted == 0 keeps the record; any other value removes it
                            // locally.
                            if (rec.getInt("deleted") == 0) {
                                if (item == null) {
                                    isProcessAsNew = true;
                                    item = new News();
                                    item.setId(id);
                                    item.setStatusRecord(StatusRecord.ACTIVE);
                                } else {
                                    isProcessAsNew = false;
                                    // Old images and URLs are cleared first, so a shorter images
                                    // array leaves no stale slot. For example, a record with three
                                    // images that now arrives with one ends with url2 and url3
                                    // null.
                                    deleteImages(item);
                                    item.setImageUrl1(null);
                                    item.setImageUrl2(null);
                                    item.setImageUrl3(null);
                                }

                                item.setTitle(rec.getString("title"));
                                item.setLink(rec.getString("link"));
                                item.setPublishDate(dateFormater.parse(rec.getString("pubDate")));
                                item.setLastUpdate(dateFormater.parse(rec.getString("modDate")));

                                // Only indexes 0 to 2 match a case. With four images, index 3
                                // falls through the switch and is ignored.
                                JSONArray images = rec.getJSONArray("images");
                                for (int j = 0; j < images.length(); j++) {
                                    switch (j) {
                                        case 0:
                                            item.setImageUrl1(images.getString(j));
                                            break;

                                        case 1:
                                            item.setImageUrl2(images.getString(j));
                                            break;

                                        case 2:
                                            item.setImageUrl3(images.getString(j));
                                            break;
                                    }
                                }

                                if (isProcessAsNew)
                                    save(item);
                                else
                                    update(item);
                            } else {
                                // Recycle image
                                deleteImages(item);

                                // The item can be null here when the feed deletes an id that was
                                // never stored; deleteImages ignores null.
                                delete(item);
                            }
                        }
                    }

                    // The timestamp is saved only after every item has been processed. If an
                    // exception leaves this try early, the old timestamp stays and the next sync
                    // asks from the same point again.
                    saveLastModifiedDate(value.getString("lastUpdated"));

                    JSONObject refreshResponse = new JSONObject();
                    refreshResponse.put("NeedRefresh", needRefresh);
                    listener.onResponse(refreshResponse);
                } catch (SQLException | ParseException ex) {
                    // Records saved before the failure stay in the database, and no NeedRefresh
                    // response is sent.
                    listener.onErrorRequest(ex);
                }
            }

            @Override
            public void onErrorRequest(Throwable ex) {
                listener.onErrorRequest(ex);
            }

            @Override
            public void onFinishRequest() {
                listener.onFinishRequest();
            }
        });
    }

    /**
     * Reads the same preferences key that saveLastModifiedDate writes.
     */
    private String getLastModifiedDate() {
        return PreferencesUtils.getInstance().getString("lastModifiedDate", "");
    }

    private void saveLastModifiedDate(String value) {
        PreferencesUtils.getInstance().putString("lastModifiedDate", value);
    }
}
