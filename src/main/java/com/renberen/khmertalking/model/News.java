/*
 * ORMLite entity mapped to the news table that holds a feed item's title, link, publish date and
 * up to three image URLs. The three URLs are separate columns rather than a list, and imageCount
 * reports how many of them hold a value.
 */
package com.renberen.khmertalking.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.renberen.module.android.library.core.model.EntityA;

import java.util.Date;

/**
 * A news item of the feed; its id is the feed's id.
 */
@DatabaseTable(tableName = "news")
public class News extends EntityA {

    private static final long serialVersionUID = 2203877036283150121L;

    @DatabaseField(columnName = "title")
    private String title;

    @DatabaseField(columnName = "link")
    private String link;

    @DatabaseField(columnName = "publish_date", dataType = DataType.DATE)
    private Date publishDate;

    /**
     * The three image slots are independent: any of them may be null or empty while a later one is
     * set.
     */
    @DatabaseField(columnName = "image_url_1")
    private String imageUrl1;

    @DatabaseField(columnName = "image_url_2")
    private String imageUrl2;

    @DatabaseField(columnName = "image_url_3")
    private String imageUrl3;

    /**
     * Counts the image URLs that are set and not empty.
     */
    public int imageCount() {
        int count = 0;
        // A temporary array lets one loop test all three slots in order.
        for (String imageUrl : new String[] {imageUrl1, imageUrl2, imageUrl3}) {
            // Null and empty strings both count as no image; for example "a.jpg", "" and null give
            // 1. The count says how many slots are filled, not which, so a count of 1 does not
            // mean imageUrl1 is the filled one.
            if (imageUrl != null && !imageUrl.isEmpty()) {
                count++;
            }
        }
        return count;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Date getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(Date publishDate) {
        this.publishDate = publishDate;
    }

    public String getImageUrl1() {
        return imageUrl1;
    }

    public void setImageUrl1(String imageUrl1) {
        this.imageUrl1 = imageUrl1;
    }

    public String getImageUrl2() {
        return imageUrl2;
    }

    public void setImageUrl2(String imageUrl2) {
        this.imageUrl2 = imageUrl2;
    }

    public String getImageUrl3() {
        return imageUrl3;
    }

    public void setImageUrl3(String imageUrl3) {
        this.imageUrl3 = imageUrl3;
    }
}
