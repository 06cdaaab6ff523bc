/*
 * Holds one video entry read from a JSON object: its id, description, source, link and thumbnail
 * strings, plus a date. Fields are filled only by parse; before that they are null.
 */
package com.renberen.khmertalking.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoVO {
    private String id;
    private String description;
    private String source;
    private String link;
    private String thumbnail;
    private Date date;

    /**
     * All five keys are required; getString throws JSONException for a missing key, and fields
     * already set before that stay set.
     */
    public void parse(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getString("id");
        this.description = jsonObject.getString("description");
        this.source = jsonObject.getString("source");
        this.link = jsonObject.getString("link");
        this.thumbnail = jsonObject.getString("thumbnail");
        // The date is the moment of parsing, not a value read from the JSON.
        this.date = new Date();
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getSource() {
        return source;
    }

    public String getLink() {
        return link;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public Date getDate() {
        return date;
    }
}
