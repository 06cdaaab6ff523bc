package com.renberen.module.android.library.core.feature.mapdirection.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * The first leg of a Directions API route: the status, the leg's distance and duration texts and
 * the decoded overview polyline.
 */
public class MapDirectiionVO {

    /**
     * Kept as the API's text for callers to compare. Nothing here checks it.
     */
    private String status;
    private String distance;
    private String duration;
    private List<LatLng> points;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setPoints(List<LatLng> points) {
        this.points = points;
    }

    /**
     * The distance and the duration, for example "2.4 km, 4 mins".
     */
    @Override
    public String toString() {
        // An unset field prints as "null", for example "null, 4 mins".
        return distance + ", " + duration;
    }
}
