/*
 * A map screen that lets the user share their position as a code and look up another user's code.
 * It also routes from the current fix to that code's location, sends the user's own code by SMS,
 * and keeps a three-slot history of generated codes in preferences. onActivityCreated adds the map
 * and builds the location client, onStart connects it, and onConnected starts fused location
 * updates that keep mLocation current. Every button goes through one click listener: generate and
 * search call FindMeService, and a successful search is stored in otherLocationInfo, which both
 * drawDirection and the map's info window read. All requests share one progressDialog field, and
 * history rows are read back from the same preference keys that saveHistory writes.
 */
package com.renberen.khmertalking.activity.fragment;

import android.Manifest;
import android.animation.Animator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.renberen.khmertalking.R;
import com.renberen.khmertalking.activity.MainActivity;
import com.renberen.khmertalking.adapter.APCompanyInfoWindowAdapter;
import com.renberen.khmertalking.service.FindMeService;
import com.renberen.khmertalking.service.http.RequestListener;
import com.renberen.module.android.library.core.feature.mapdirection.model.MapDirectiionVO;
import com.renberen.module.android.library.core.feature.mapdirection.service.MapDirectionService;
import com.renberen.module.android.library.core.feature.mapdirection.service.RequestHandler;
import com.renberen.module.android.library.core.feature.mapdirection.util.MapDirectionUtils;
import com.renberen.module.android.library.core.logger.Logger;
import com.renberen.module.android.library.core.util.DialogUtils;
import com.renberen.module.android.library.core.util.DisplayUtils;
import com.renberen.module.android.library.core.util.PreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as its own map-ready callback, API-client connection callback and fused location
 * listener, so all three sources of events land on this instance.
 */
public class FindMeFragment extends BaseFragment implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, LocationListener {

    private final String TAG = "FindMeFragment";
    /**
     * Number of history slots; keys carry suffixes 1 to this value, and renderHistoryView reads
     * exactly slots LIMIT, LIMIT-1 and LIMIT-2 into three buttons.
     */
    private final int HISTORY_SAVE_LIMIT = 3;

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private GoogleMap mGoogleMap;

    private EditText searchEditText;

    /**
     * Latest fix from onLocationChanged, null until the first update arrives; onGenerate, onSearch
     * and drawDirection all read it.
     */
    private Location mLocation;
    /**
     * Code this device last generated; onSearch refuses to search for it, onSendSMS sends it only
     * when non-empty, and a search or history click clears it.
     */
    private String myPinCode;

    private LinearLayout generateLayout, historyLayout;
    private TextView myPinCodeTextView;
    private Button historyRow1Button, historyRow2Button, historyRow3Button;
    /**
     * True while the history panel is slid into view; renderHistoryView resets it to false after
     * sliding the panel away.
     */
    private boolean isShowHistory;

    /**
     * One dialog shared by every request, so each new request's start callback overwrites whatever
     * dialog was stored here.
     */
    private ProgressDialog progressDialog;

    /**
     * Last successful search response; drawDirection expects a "latlng" entry holding a LatLng
     * object, and the info window reads its "info" object.
     */
    private JSONObject otherLocationInfo;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Map
        SupportMapFragment mapFragment = new SupportMapFragment();
        mapFragment.getMapAsync(this);
        getChildFragmentManager().beginTransaction()
                .add(R.id.mapFragment, mapFragment)
                .commit();

        // GoogleApi
        if (getActivity() != null) {
            // The client is only built when an activity is attached, while onStart later calls
            // connect on it without a null check.
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        // Location request
        mLocationRequest = LocationRequest.create();
        // Updates are asked for every 10 seconds but accepted as often as every 5 seconds, at high
        // accuracy.
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        renderHistoryView();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_me, container, false);

        ImageButton searchButton = (ImageButton) view.findViewById(R.id.searchButton);
        ImageButton generateButton = (ImageButton) view.findViewById(R.id.generateButton);
        ImageButton historyButton = (ImageButton) view.findViewById(R.id.historyButton);
        Button clearHistoryButton = (Button) view.findViewById(R.id.clearHistoryButton);
        ImageButton sendButton = (ImageButton) view.findViewById(R.id.sendButton);
        searchButton.setOnClickListener(onClickListener);
        generateButton.setOnClickListener(onClickListener);
        historyButton.setOnClickListener(onClickListener);
        clearHistoryButton.setOnClickListener(onClickListener);
        sendButton.setOnClickListener(onClickListener);

        historyLayout = (LinearLayout) view.findViewById(R.id.historyLayout);
        historyRow1Button = (Button) view.findViewById(R.id.historyRow1Button);
        historyRow2Button = (Button) view.findViewById(R.id.historyRow2Button);
        historyRow3Button = (Button) view.findViewById(R.id.historyRow3Button);
        historyRow1Button.setOnClickListener(onClickListener);
        historyRow2Button.setOnClickListener(onClickListener);
        historyRow3Button.setOnClickListener(onClickListener);

        generateLayout = (LinearLayout) view.findViewById(R.id.generateLayout);
        myPinCodeTextView = (TextView) view.findViewById(R.id.myPinCodeTextView);
        searchEditText = (EditText) view.findViewById(R.id.searchEditText);

        return view;
    }

    private void hideSoftKeyboard() {
        // Does nothing when no view has focus, since there is then no window token to hide the
        // keyboard from.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onStart() {
        // Connect the client.
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    public void onStop() {
        // Disconnecting the client invalidates it.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only start the updates if Google Play services is connected.
        if (mGoogleApiClient.isConnected()) {
            startLocationUpdates();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // If the client is connected, remove location updates.
        if (mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }
    }

    private void startLocationUpdates() {
        // Registers this fragment as the listener only when checkLocationPermission passes;
        // otherwise no updates arrive and mLocation stays as it was.
        if (checkLocationPermission()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    private void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    private void askToEnableLocation() {
        // On API 23 and up it asks for the fine-location runtime permission with request code 0;
        // on older versions, where that permission is granted at install, it offers to open the
        // system location settings instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Location is not enable. \nPlease enable location to access fine me!");
            builder.setPositiveButton("Open Setting", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    getActivity().startActivity(myIntent);
                }
            });
            builder.setNegativeButton("Cancel", null);
            builder.show();
        }
    }

    private boolean checkLocationPermission() {
        // The meaning of "permission" depends on the version: on API 22 and below it is true when
        // either the GPS or the network provider is switched on, and above that it is true only
        // when fine-location permission is granted, whatever the providers' state.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = false;
            boolean networkEnabled = false;

            try {
                // An exception from the provider check leaves the flag false, so that provider
                // counts as disabled.
                gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
            }

            try {
                networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
            }

            if (!gpsEnabled && !networkEnabled) {
                return false;
            }
        } else {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // Zoom level 14 matches the one used for the first fix in onLocationChanged, so the camera
        // ends up the same whichever callback comes first.
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // A fix that came before the map was ready moves the camera now.
        if (mLocation != null) {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()), 14));
        }
        // The adapter is given the search box and pulls its content from the current search result
        // each time an info window is drawn.
        mGoogleMap.setInfoWindowAdapter(new APCompanyInfoWindowAdapter(getActivity(), searchEditText) {
            @Override
            protected JSONObject getInfoData() throws JSONException {
                // otherLocationInfo is set only after a search succeeds, and a new search clears it
                // while the old markers stay on the map.
                if (otherLocationInfo != null && otherLocationInfo.has("info")) {
                    return otherLocationInfo.getJSONObject("info");
                }
                return null;
            }
        });
    }

    @Override
    public void onConnectionSuspended(int i) {
    }


    @Override
    public void onConnected(Bundle bundle) {
        // Gets the most recent location currently available, which may be null.
        if (checkLocationPermission()) {
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (lastLocation != null) {
                Logger.i(TAG, "Last Location: " + lastLocation.getLatitude() + ", " + lastLocation.getLongitude());
            }
        } else {
            askToEnableLocation();
        }

        // Called even after asking for permission, but startLocationUpdates checks again and
        // registers nothing until access is granted.
        startLocationUpdates();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null && mGoogleMap != null) {
            Logger.i(TAG, "Location Changed: " + location.getLatitude() + ", " + location.getLongitude());

            if (mLocation == null) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
            }
        }
        // This is stored even when the map is not ready yet; onMapReady then moves the camera to it.
        mLocation = location;
    }

    /**
     * Fills the three history rows newest first once all slots are used: row 1 shows slot 3, row 2
     * slot 2 and row 3 slot 1. With one saved entry only row 3 is shown, because that entry sits
     * in slot 1. Each row's tag holds its code for onHistoryClick.
     */
    private void renderHistoryView() {
        PreferencesUtils sharedPref = PreferencesUtils.getInstance();
        String code;
        float myLat, myLng;
        String dateTime;

        // history3
        code = sharedPref.getString("findMeCode-" + HISTORY_SAVE_LIMIT);

        if (code != null) {
            myLat = sharedPref.getFloat("findMeLat-" + HISTORY_SAVE_LIMIT);
            myLng = sharedPref.getFloat("findMeLng-" + HISTORY_SAVE_LIMIT);
            dateTime = sharedPref.getString("dateTime-" + HISTORY_SAVE_LIMIT);
            historyRow1Button.setText("On " + dateTime + " - Code: " + code);
            historyRow1Button.setTag(code);
            historyRow1Button.setVisibility(View.VISIBLE);
        } else {
            historyRow1Button.setVisibility(View.GONE);
        }


        // history2
        code = sharedPref.getString("findMeCode-" + (HISTORY_SAVE_LIMIT - 1));

        if (code != null) {
            myLat = sharedPref.getFloat("findMeLat-" + (HISTORY_SAVE_LIMIT - 1));
            myLng = sharedPref.getFloat("findMeLng-" + (HISTORY_SAVE_LIMIT - 1));
            dateTime = sharedPref.getString("dateTime-" + (HISTORY_SAVE_LIMIT - 1));
            historyRow2Button.setText("On " + dateTime + " - Code: " + code);
            historyRow2Button.setTag(code);
            historyRow2Button.setVisibility(View.VISIBLE);
        } else {
            historyRow2Button.setVisibility(View.GONE);
        }


        // history1
        code = sharedPref.getString("findMeCode-" + (HISTORY_SAVE_LIMIT - 2));

        if (code != null) {
            myLat = sharedPref.getFloat("findMeLat-" + (HISTORY_SAVE_LIMIT - 2));
            myLng = sharedPref.getFloat("findMeLng-" + (HISTORY_SAVE_LIMIT - 2));
            dateTime = sharedPref.getString("dateTime-" + (HISTORY_SAVE_LIMIT - 2));
            historyRow3Button.setText("On " + dateTime + " - Code: " + code);
            historyRow3Button.setTag(code);
            historyRow3Button.setVisibility(View.VISIBLE);
        } else {
            historyRow3Button.setVisibility(View.GONE);
        }


        (new Handler()).post(new Runnable() {
            @Override
            public void run() {
                // The panel is moved down by the offset DisplayUtils.getPixel gives for 195 and is
                // made visible only when that slide ends.
                int marginPixel = (int) DisplayUtils.getPixel(getActivity(), 195);
                ViewPropertyAnimator animator = historyLayout.animate();
                animator.setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        historyLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.translationY(marginPixel);
            }
        });

        // Matches the slide above, which leaves the panel out of view, so the next history tap
        // slides it in.
        isShowHistory = false;
    }

    /**
     * Appends until the limit is reached, then shifts out the oldest entry. With the counter at 0,
     * 1 and 2, entries go to slots 1, 2 and 3 and "findMeCount" becomes 3. A fourth save copies
     * slot 2 into slot 1 and slot 3 into slot 2, then writes the new entry to slot 3, and the
     * count stays at 3. Coordinates are narrowed to float for storage.
     */
    private void saveHistory(String pinCode, double latitude, double longitude) {
        PreferencesUtils sharedPref = PreferencesUtils.getInstance();
        int count = sharedPref.getInt("findMeCount", 0);
        // "hh" with "a" gives a 12-hour clock, and the US locale keeps the AM/PM marker in
        // English.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.US);
        String dateTime = format.format(new Date());

        if (count < HISTORY_SAVE_LIMIT) {
            count += 1;
            sharedPref.putString("findMeCode-" + count, pinCode);
            sharedPref.putFloat("findMeLat-" + count, (float) latitude);
            sharedPref.putFloat("findMeLng-" + count, (float) longitude);
            sharedPref.putString("dateTime-" + count, dateTime);
            sharedPref.putInt("findMeCount", count);
        } else {
            // Shift older entries down to make room for the newest one
            for (int i = 1; i < HISTORY_SAVE_LIMIT; i++) {
                String code = sharedPref.getString("findMeCode-" + (i + 1));
                float myLat = sharedPref.getFloat("findMeLat-" + (i + 1));
                float myLng = sharedPref.getFloat("findMeLng-" + (i + 1));
                String dtime = sharedPref.getString("dateTime-" + (i + 1));

                sharedPref.putString("findMeCode-" + i, code);
                sharedPref.putFloat("findMeLat-" + i, myLat);
                sharedPref.putFloat("findMeLng-" + i, myLng);
                sharedPref.putString("dateTime-" + i, dtime);
            }

            sharedPref.putString("findMeCode-" + HISTORY_SAVE_LIMIT, pinCode);
            sharedPref.putFloat("findMeLat-" + HISTORY_SAVE_LIMIT, (float) latitude);
            sharedPref.putFloat("findMeLng-" + HISTORY_SAVE_LIMIT, (float) longitude);
            sharedPref.putString("dateTime-" + HISTORY_SAVE_LIMIT, dateTime);
        }

        renderHistoryView();
    }

    /**
     * Routes each click by view id, and the three history rows share a single handler.
     */
    private Button.OnClickListener onClickListener = new Button.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.searchButton) {
                onSearch();
            } else if (view.getId() == R.id.generateButton) {
                onGenerate();
            } else if (view.getId() == R.id.sendButton) {
                onSendSMS();
            } else if (view.getId() == R.id.historyButton) {
                onHistory();
            } else if (view.getId() == R.id.clearHistoryButton) {
                onClearHistory();
            } else if (view.getId() == R.id.historyRow1Button || view.getId() == R.id.historyRow2Button || view.getId() == R.id.historyRow3Button) {
                onHistoryClick((Button) view);
            }
        }
    };

    private void onClearHistory() {
        // Only the positive button acts: it zeroes the counter, removes all four keys for every
        // slot, and re-renders so that every row is hidden.
        DialogUtils.createConfirmDialog(getActivity(),
                "Do you want to clear all histories?",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            PreferencesUtils sharedPref = PreferencesUtils.getInstance();
                            sharedPref.putInt("findMeCount", 0);
                            for (int i = 1; i <= HISTORY_SAVE_LIMIT; i++) {
                                sharedPref.remove("findMeCode-" + i);
                                sharedPref.remove("findMeLat-" + i);
                                sharedPref.remove("findMeLng-" + i);
                                sharedPref.remove("dateTime-" + i);
                            }
                            renderHistoryView();
                        }
                    }
                }).show();
    }

    private void onHistoryClick(Button button) {
        // The tag is the code stored by renderHistoryView. Clearing myPinCode first keeps
        // onSearch's own-code check from rejecting it, since history only ever holds codes this
        // device generated.
        String code = (String) button.getTag();
        myPinCode = null;
        searchEditText.setText(code);
        onSearch();
    }

    private void onHistory() {
        // With an empty history it only shows a dialog; otherwise it slides the panel by its own
        // height to hide it or back to zero to show it, then flips the flag.
        PreferencesUtils sharedPref = PreferencesUtils.getInstance();
        int count = sharedPref.getInt("findMeCount", 0);
        if (count > 0) {
            if (isShowHistory) {
                historyLayout.animate().translationY(historyLayout.getHeight());
            } else {
                historyLayout.animate().translationY(0);
            }
            isShowHistory = !isShowHistory;
        } else {
            DialogUtils.createInfoDialog(getActivity(), "No history.").show();
        }
    }

    private void onSendSMS() {
        // Like generate and search, it first slides the history panel out of view.
        historyLayout.animate().translationY(historyLayout.getHeight());
        if (myPinCode != null && !myPinCode.isEmpty()) {
            // SENDTO with a bare "smsto:" opens a messaging app with no recipient and the message
            // passed in the "sms_body" extra, after checking that some app can handle it.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("smsto:"));
            String message = "Here is my find me code: " + myPinCode;
            intent.putExtra("sms_body", message);
            if (getActivity() != null) {
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    DialogUtils.createInfoDialog(getActivity(),
                            "SMS application was not found!").show();
                }
            }
        }
    }

    private void onGenerate() {
        // Generating needs location access and a current fix; a fix with both coordinates exactly
        // zero counts as no fix.
        historyLayout.animate().translationY(historyLayout.getHeight());

        if (!checkLocationPermission()) {
            askToEnableLocation();
            return;
        }

        if (mLocation != null &&
                (mLocation.getLongitude() != 0 || mLocation.getLatitude() != 0)) {
            // Clearing the search result makes info windows on any markers still on the map return
            // no data.
            otherLocationInfo = null;
            // The coordinates are captured here, so the code, the marker and the history entry all
            // use the position that was sent to the service, even if mLocation changes before the
            // reply.
            final double currentLatitude = mLocation.getLatitude();
            final double currentLongitude = mLocation.getLongitude();

            FindMeService.generateFindMeCode(currentLatitude, currentLongitude, new RequestListener() {
                @Override
                public void onStartRequest() {
                    hideSoftKeyboard();
                    progressDialog = DialogUtils.showProgressDialog(getActivity());
                }

                @Override
                public void onErrorRequest(Throwable e) {
                    Logger.e(TAG, e.getMessage());
                    DialogUtils.createInfoDialog(getActivity(), "Can not connection to Find Me Service.").show();
                }

                @Override
                public void onResponse(JSONObject data) throws JSONException {
                    Logger.i(this.getClass().getSimpleName(), "onResponse: " + data);
                    // The new code is read from the response's "data" field; a missing field
                    // throws from getString before any UI changes.
                    myPinCode = data.getString("data");
                    myPinCodeTextView.setText(myPinCode);
                    generateLayout.setVisibility(View.VISIBLE);
                    // Clearing the search box keeps the new code from being mistaken for a lookup
                    // target on the next search.
                    searchEditText.setText("");

                    // Set MY Location Marker
                    BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker_a);
                    // The "A" marker is placed where the code was generated, using the captured
                    // coordinates rather than mLocation.
                    MapDirectionUtils.setMarker(mGoogleMap, currentLatitude, currentLongitude,
                            bitmapDescriptor, "Your current location.", null);

                    // save history
                    saveHistory(myPinCode, currentLatitude, currentLongitude);
                }

                @Override
                public void onFinishRequest() {
                    DialogUtils.closeProgressDialog(progressDialog);
                }
            }, getActivity());
        } else {
            DialogUtils.createInfoDialog(getActivity(), "Can not detect your current location.").show();
        }
    }

    /**
     * Checks run in order: location access, then rejecting the user's own code, then a missing
     * fix, then an empty code. An empty box can never match myPinCode because of the isEmpty
     * guard.
     */
    private void onSearch() {
        historyLayout.animate().translationY(historyLayout.getHeight());
        final String pinCode = searchEditText.getText().toString().trim();

        if (!checkLocationPermission()) {
            askToEnableLocation();
            return;
        }

        if (!pinCode.isEmpty() && pinCode.equals(myPinCode)) {
            DialogUtils.createInfoDialog(getActivity(), "Can not search with your own find me code.").show();
        } else if (mLocation == null) {
            DialogUtils.createInfoDialog(getActivity(), "Can not detect your current location.").show();
        } else if (!pinCode.isEmpty()) {
            // Starting a search drops the generated code and hides its panel, so send does nothing
            // until the next generate.
            myPinCode = null;
            generateLayout.setVisibility(View.GONE);
            otherLocationInfo = null;
            // The activity is captured once, and every header update below is skipped when it is
            // null.
            final MainActivity mainActivity = (MainActivity) getActivity();

            FindMeService.getLocationByPinCode(pinCode, new RequestListener() {
                @Override
                public void onStartRequest() {
                    hideSoftKeyboard();
                    progressDialog = DialogUtils.showProgressDialog(getActivity());
                    if (mainActivity != null) {
                        mainActivity.setHeaderTitle("Find Me: Loading...");
                    }
                }

                @Override
                public void onErrorRequest(Throwable e) {
                    Logger.e(TAG, e.getMessage());
                    DialogUtils.createInfoDialog(getActivity(), "Can not connection to Find Me Service.").show();
                    if (mainActivity != null) {
                        mainActivity.setHeaderTitle("Find Me");
                    }
                }

                @Override
                public void onResponse(JSONObject data) throws JSONException {
                    Logger.i(this.getClass().getSimpleName(), "onResponse: " + data);
                    // A null response means the code is unknown: the dialog is closed here and the
                    // header goes back to its plain title.
                    if (data == null) {
                        DialogUtils.closeProgressDialog(progressDialog);
                        String message = "Find me code [" + pinCode + "] was not found.";
                        DialogUtils.createInfoDialog(getActivity(), message).show();
                        if (mainActivity != null) {
                            mainActivity.setHeaderTitle("Find Me");
                        }
                    } else {
                        // The result is kept for the info window, and the route is drawn from the
                        // current fix to that location.
                        otherLocationInfo = data;
                        drawDirection();
                    }
                }

                @Override
                public void onFinishRequest() {
                    DialogUtils.closeProgressDialog(progressDialog);
                }
            }, getActivity());
        } else {
            DialogUtils.createInfoDialog(getActivity(),
                    "No find me code to find.").show();
        }
    }

    /**
     * Requests a route from mLocation, read at the moment the search reply arrives, to the LatLng
     * stored under "latlng" in the search result. That entry must be a LatLng instance rather than
     * a JSON value, since it is cast directly. The route is drawn with "A" and "B" markers, and
     * the header shows the response's text.
     */
    private void drawDirection() {
        if (otherLocationInfo != null) {
            try {
                final MainActivity mainActivity = (MainActivity) getActivity();
                LatLng myLatLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
                LatLng otherLatLng = (LatLng) otherLocationInfo.get("latlng");

                new MapDirectionService().request(getActivity(), myLatLng, otherLatLng, new RequestHandler() {

                    @Override
                    public void onStart() {
                        // The search's dialog may still be open; it is closed before it is replaced.
                        DialogUtils.closeProgressDialog(progressDialog);
                        progressDialog = DialogUtils.showProgressDialog(getActivity());
                    }

                    @Override
                    public void onResponse(MapDirectiionVO response) {
                        BitmapDescriptor originMarker = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker_a);
                        BitmapDescriptor destinationMarker = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker_b);
                        // The destination title is built from the search box as it reads when the
                        // route arrives.
                        String title = "Location of find me code [" + searchEditText.getText() + "]";
                        MapDirectionUtils.route(mGoogleMap, originMarker, destinationMarker,
                                response, title, null);
                        if (mainActivity != null) {
                            mainActivity.setHeaderTitle("Find Me: " + response.toString());
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        Logger.e(TAG, throwable.getMessage());
                        // On failure the header is reset to plain "Find Me", just as the search's
                        // error and not-found paths reset it.
                        DialogUtils.createInfoDialog(getActivity(), "Can not detect direction.").show();
                        if (mainActivity != null) {
                            mainActivity.setHeaderTitle("Find Me");
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Closes whichever dialog the field holds now, which is the one opened in
                        // onStart above.
                        DialogUtils.closeProgressDialog(progressDialog);
                    }
                });
            } catch (JSONException e) {
                // A missing "latlng" entry ends up here and is only logged, with no dialog shown
                // and no request sent.
                Logger.d(TAG, e.getMessage());
            }
        }
    }
}
