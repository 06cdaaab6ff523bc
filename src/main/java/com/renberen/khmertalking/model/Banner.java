/*
 * ORMLite entity mapped to the banner table that stores which screen a banner belongs to, its
 * rank, status, action URL, month count, date range and its view and click counters. Each field
 * maps to the column named in its annotation. The image is not stored: getImageUrl builds its
 * address from the console URL and the id that EntityA holds.
 */
package com.renberen.khmertalking.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.renberen.khmertalking.Constants;
import com.renberen.module.android.library.core.model.EntityA;

import java.util.Date;

/**
 * A banner of a screen, with the views and clicks counted since the last sync.
 */
@DatabaseTable(tableName = "banner")
public class Banner extends EntityA {

    private static final long serialVersionUID = -6314468052376807543L;

    /**
     * No getter here, so screen key, screen name, rank, status and month count are only written to
     * their columns and read back through the database.
     */
    @DatabaseField(columnName = "screen_key")
    private String screenKey;

    @DatabaseField(columnName = "screen_name")
    private String screenName;

    @DatabaseField(columnName = "rank")
    private int rank;

    @DatabaseField(columnName = "status")
    private int status;

    @DatabaseField(columnName = "action_url")
    private String actionUrl;

    @DatabaseField(columnName = "num_month")
    private int numMonth;

    /**
     * Both dates use ORMLite's DATE type, so they map to a date column rather than to a string or
     * a number.
     */
    @DatabaseField(columnName = "start_date", dataType = DataType.DATE)
    private Date startDate;

    @DatabaseField(columnName = "end_date", dataType = DataType.DATE)
    private Date endDate;

    /**
     * The setters replace the counters rather than add to them, so a caller counts a view by
     * reading and writing back, for example getViewCount() of 3 then setViewCount(4).
     */
    @DatabaseField(columnName = "view_count")
    private int viewCount;

    @DatabaseField(columnName = "click_count")
    private int clickCount;

    /**
     * The console serves each banner's image by its id.
     */
    public String getImageUrl() {
        // The suffix has no leading slash, so API_CONSOLE_URL must end with one; for an id of 7
        // the result ends in "banner/image/7".
        return Constants.API_CONSOLE_URL + "banner/image/" + getId();
    }

    public void setScreenKey(String screenKey) {
        this.screenKey = screenKey;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public void setNumMonth(int numMonth) {
        this.numMonth = numMonth;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }
}
