/*
 * Draws direction results on a GoogleMap. setMarker shows one marker and centres on it. route
 * draws a MapDirectiionVO's points as a blue line, adds origin and destination markers and fits
 * the camera to the whole path. Both methods clear the map first, so anything drawn earlier is
 * removed.
 */
package com.renberen.module.android.library.core.feature.mapdirection.util;

import android.graphics.Color;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.renberen.module.android.library.core.feature.mapdirection.model.MapDirectiionVO;

import java.util.List;

public class MapDirectionUtils {

    public static void setMarker(final GoogleMap googleMap, final double latitude, final double longitude
            , final BitmapDescriptor bitmapDescriptor, final String title, final String snippet) {

        // Clears the map, adds the single marker, then jumps without animation to it at zoom 14.
        MarkerOptions markerOptions = new MarkerOptions()
                .zIndex(0)
                .position(new LatLng(latitude, longitude))
                .title(title)
                .snippet(snippet)
                .icon(bitmapDescriptor);

        googleMap.clear();
        googleMap.addMarker(markerOptions);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(markerOptions.getPosition(), 14f));
    }

    public static Polyline route(final GoogleMap googleMap, final BitmapDescriptor googleMapMarkerOrigin
            , final BitmapDescriptor googleMapMarkerDestination, final MapDirectiionVO mapDirectiionVO) {
        // Passes null for the destination title and snippet.
        return route(googleMap, googleMapMarkerOrigin, googleMapMarkerDestination, mapDirectiionVO, null, null);
    }

    public static Polyline route(final GoogleMap googleMap, final BitmapDescriptor googleMapMarkerOrigin
            , final BitmapDescriptor googleMapMarkerDestination, final MapDirectiionVO mapDirectiionVO
            , final String destinationTitle, final String destinationSnippet) {

        googleMap.clear();

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // The list must hold at least one point, because its first and last entries become the
        // markers; when it is empty, get(size - 1) fails with an index error.
        List<LatLng> points = mapDirectiionVO.getPoints();

        PolylineOptions polylineOptions = new PolylineOptions().width(7).color(Color.BLUE);
        for (int i = 0; i < points.size(); i++) {
            LatLng point = points.get(i);
            polylineOptions.add(point);
            // Each vertex also widens the bounds, so the camera later frames the entire path.
            builder.include(point);
        }

        Polyline polyline = googleMap.addPolyline(polylineOptions);

        // zIndex 1 draws the destination above the origin marker (zIndex 0) when the two positions
        // overlap, as with a one-point route.
        googleMap.addMarker(new MarkerOptions()
                .zIndex(1)
                .position(points.get(points.size() - 1))
                .title(destinationTitle)
                .snippet(destinationSnippet)
                .icon(googleMapMarkerDestination));

        googleMap.addMarker(new MarkerOptions()
                .zIndex(0)
                .position(points.get(0))
                .title("Your current location.")
                .icon(googleMapMarkerOrigin));

        // Animates to the collected bounds with 100 pixels of padding on every side.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));

        return polyline;
    }

}
