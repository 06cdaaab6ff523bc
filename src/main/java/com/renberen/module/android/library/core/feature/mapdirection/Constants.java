/*
 * Holds the Directions API base URL, to which a response format such as json is appended, plus the
 * names of the request parameters.
 */
package com.renberen.module.android.library.core.feature.mapdirection;

public interface Constants {

    String API_URL = "https://maps.googleapis.com/maps/api/directions/";

    String KEY_ORIGIN = "origin";

    String KEY_DESTINATION = "destination";

    String KEY_MODE = "mode";

    String KEY_ALTERNATIVES = "alternatives";

}
