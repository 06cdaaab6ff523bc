/*
 * Exercises the Find Me screen: generating a code from a simulated GPS fix, sending it by SMS
 * intent, searching other codes to draw a route and a company card, and the three-row history. The
 * fields activity and map are shared within a test. openFindMe starts MainActivity on menu entry 5
 * only once, then captures the GoogleMap from the SupportMapFragment nested in the screen. Every
 * test therefore calls it before fix, generate, search or view. The click helper idles 50 ms after
 * each tap, and dialog reads the latest alert only while it is showing. This way each assertion
 * sees what the tap produced.
 */
package com.renberen.khmertalking;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.renberen.khmertalking.activity.MainActivity;
import com.renberen.khmertalking.activity.fragment.FindMeFragment;
import com.renberen.module.android.library.core.util.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Find Me: generate, send, search and history. */
@RunWith(RobolectricTestRunner.class)
public class FindMeTest extends AppTestSupport {

    /**
     * The one position every simulated fix uses. Generated and searched positions are compared
     * against it within 1e-9 or 1e-5.
     */
    private static final double LAT = 11.55, LNG = 104.91;
    private MainActivity activity;
    /**
     * Set asynchronously by the getMapAsync callback in openFindMe; it stays null until the map is
     * ready.
     */
    private GoogleMap map;

    @Test
    public void generateGivesCodeShownOnMapAndSavedNewest() throws Exception {
        openFindMe(true);
        fix();
        String code = generate();
        // The server stored the generated code at exactly the fix position.
        assertArrayEquals(new double[]{LAT, LNG}, server.findMePosition(code), 1e-9);
        assertEquals(View.VISIBLE, view(R.id.generateLayout).getVisibility());
        assertEquals(1, map.getMarkers().size());
        assertEquals(LAT, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        PreferencesUtils prefs = PreferencesUtils.getInstance();
        // History lives in preferences as a count plus one findMeCode-N key per entry. After the
        // first generation, the count is 1 and slot 1 holds the code.
        assertEquals(1, prefs.getInt("findMeCount"));
        assertEquals(code, prefs.getString("findMeCode-1"));
    }

    @Test
    public void fixBeforeTheMapIsReadyMovesItsCamera() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity = startMain().get();
        activity.selectMenu(5);
        activity.getSupportFragmentManager().executePendingTransactions();
        ((FindMeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container)).onLocationChanged(location());
        openFindMe(true);
        assertEquals(LAT, map.getCameraTarget().latitude, 1e-9);
    }

    @Test
    public void generateAsksForPermissionOrSaysNoFix() throws Exception {
        openFindMe(false);
        // Kept so that assertNotSame proves the tap made a new permission request, not just that
        // an older one exists.
        ShadowActivity.PermissionsRequest before = shadowOf(activity).getLastRequestedPermission();
        click(R.id.generateButton);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(before, asked);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Permission is granted but fix() is never called, so generation has no location to use.
        click(R.id.generateButton);
        assertEquals("Can not detect your current location.", dialog());
        assertEquals(View.GONE, view(R.id.generateLayout).getVisibility());
    }

    @Test
    public void sendPassesCodeToSmsAppOrSaysNoneFound() throws Exception {
        openFindMe(true);
        fix();
        // Cleared so the null at the next check shows that send, with no code yet, started no
        // activity.
        shadowOf(activity).clearNextStartedActivities();
        click(R.id.sendButton);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(dialog());

        String code = generate();
        click(R.id.sendButton);
        // Nothing can handle the SMS intent yet, so sending shows the error instead of launching.
        assertEquals("SMS application was not found!", dialog());

        // An SMS app as its manifest declares it.
        ComponentName sms = new ComponentName("sms.app", "sms.app.Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("smsto");
        // Both the activity and its filter must be registered before the package manager can
        // resolve the SENDTO intent.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(sms);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(sms, filter);
        click(R.id.sendButton);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        // The URI carries no number; the code travels only in the sms_body extra.
        assertEquals("smsto:", sent.getDataString());
        assertTrue(sent.getStringExtra("sms_body").contains(code));
    }

    @Test
    public void searchDrawsRouteAndShowsCompanyCard() throws Exception {
        openFindMe(true);
        fix();
        Marker b = search(server.companyCode(0));
        assertEquals(1, map.getPolylines().size());
        // The second marker is the destination, next to the one placed at the fix.
        assertEquals(2, map.getMarkers().size());
        assertEquals(server.findMePosition(server.companyCode(0))[1], b.getPosition().longitude, 1e-5);
        // Matches headers such as "Find Me: 2.5 km, 12 mins" or "Find Me: 800 m, 1 min".
        assertTrue(header().matches("Find Me: [\\d.]+ k?m, \\d+ mins?"));
        // The card is built by the map's info-window adapter from the destination marker.
        View card = map.getInfoWindowAdapter().getInfoContents(b);
        assertEquals("Mekong Trading Co.", text(card, R.id.nameTextView));
        assertEquals("12 Street 178, Phnom Penh", text(card, R.id.addressTextView));
        assertEquals("023 123 456", text(card, R.id.mobilePhoneTextView));
        assertEquals(View.VISIBLE, card.findViewById(R.id.websiteLayout).getVisibility());

        card = map.getInfoWindowAdapter().getInfoContents(search(server.companyCode(2)));
        assertEquals("Riverside Noodle Shop", text(card, R.id.nameTextView));
        // This company lacks phone, email and website, so each of those rows is hidden.
        for (int row : new int[]{R.id.mobilePhoneLayout, R.id.emailLayout, R.id.websiteLayout}) {
            assertEquals(View.GONE, card.findViewById(row).getVisibility());
        }

        // A new search that finds nothing leaves the old destination without a card.
        type("XX404");
        click(R.id.searchButton);
        idleUntil(() -> "Find me code [XX404] was not found.".equals(dialog()));
        // destination() still finds the previous marker, but the adapter now gives it no card.
        assertNull(map.getInfoWindowAdapter().getInfoContents(destination()));
    }

    @Test
    public void searchErrorsGiveTheirMessages() throws Exception {
        openFindMe(true);
        fix();
        type("XX404");
        click(R.id.searchButton);
        idleUntil(() -> "Find me code [XX404] was not found.".equals(dialog()));
        // After a failed search, the header keeps its plain title and no route is drawn.
        assertEquals("Find Me", header());
        assertTrue(map.getPolylines().isEmpty());

        type("  ");
        click(R.id.searchButton);
        // Checked right after the click with no waiting, so blank input is rejected without a
        // request.
        assertEquals("No find me code to find.", dialog());

        // The code just generated is the user's own, and searching it is refused.
        type(generate());
        click(R.id.searchButton);
        assertEquals("Can not search with your own find me code.", dialog());
        assertTrue(map.getPolylines().isEmpty());

        server.setFindMeOnline(false);
        try {
            type(server.companyCode(0));
            click(R.id.searchButton);
            idleUntil(() -> "Can not connection to Find Me Service.".equals(dialog()));
            // The progress dialog must be dismissed once the connection error is shown.
            assertFalse(progressShowing());
        } finally {
            server.setFindMeOnline(true);
        }
        assertTrue(map.getPolylines().isEmpty());
    }

    @Test
    public void historyKeepsThreeNewestFirstSearchesAndClears() throws Exception {
        openFindMe(true);
        fix();
        click(R.id.historyButton);
        assertEquals("No history.", dialog());

        String[] codes = new String[4];
        // Four codes fill three rows. Row i shows codes[3 - i], so row 1 is the newest (codes[3]),
        // row 3 is codes[1], and codes[0] is dropped.
        for (int i = 0; i < 4; i++) {
            codes[i] = generate();
        }
        int[] rows = {R.id.historyRow1Button, R.id.historyRow2Button, R.id.historyRow3Button};
        for (int i = 0; i < 3; i++) {
            String row = ((TextView) view(rows[i])).getText().toString();
            // Each row reads "On dd/MM/yyyy hh:mm AM or PM - Code: " followed by its code.
            assertTrue(row, row.matches("On \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d [AP]M - Code: " + codes[3 - i]));
        }

        View panel = view(R.id.historyLayout);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a second of animation, the panel rests offset downward; a history tap brings it
        // back to 0.
        assertTrue(panel.getTranslationY() > 0);
        click(R.id.historyButton);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, panel.getTranslationY(), 0f);

        click(R.id.historyRow3Button);
        // Row 3 holds codes[1]. Tapping it fills the search field and starts the search, which
        // search(null) waits on. All four codes were made at the same fix, so the destination is
        // at LAT.
        assertEquals(LAT, search(null).getPosition().latitude, 1e-5);
        assertEquals(codes[1], ((TextView) view(R.id.searchEditText)).getText().toString());

        clearHistory();
        PreferencesUtils prefs = PreferencesUtils.getInstance();
        assertEquals(0, prefs.getInt("findMeCount"));
        for (int i = 0; i < 3; i++) {
            // Clearing removes every slot key as well as zeroing the count, and hides every row.
            assertNull(prefs.getString("findMeCode-" + (i + 1)));
            assertEquals(View.GONE, view(rows[i]).getVisibility());
        }
    }

    /**
     * Taps clear, checks the confirmation text, presses the positive button and idles 50 ms so the
     * clearing runs.
     */
    private void clearHistory() throws Exception {
        click(R.id.clearHistoryButton);
        assertEquals("Do you want to clear all histories?", dialog());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(50);
    }

    /**
     * Grants fine location when asked. Only on its first call in a test does it start MainActivity
     * and select menu entry 5. Every call then waits until the map inside the nested
     * SupportMapFragment is captured in the map field.
     */
    private void openFindMe(boolean permitted) throws Exception {
        if (permitted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (activity == null) {
            activity = startMain().get();
            activity.selectMenu(5);
        }
        idleFor(100);
        SupportMapFragment mapFragment = (SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.frame_container).getChildFragmentManager().findFragmentById(R.id.mapFragment);
        mapFragment.getMapAsync(googleMap -> map = googleMap);
        idleUntil(() -> map != null);
    }

    /** A GPS fix at LAT, LNG; the map's camera moves there. */
    private void fix() throws Exception {
        // The shadowed LocationManager delivers the fix. The wait ends once the map has a camera
        // target, which shows the screen received the fix.
        shadowOf((LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(location());
        idleUntil(() -> map.getCameraTarget() != null);
    }

    /**
     * Builds a GPS-provider fix at LAT, LNG, stamped with the current time.
     */
    private static Location location() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(LAT);
        location.setLongitude(LNG);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Scans every dialog shown so far, not just the latest alert. It returns true only if one is a
     * ProgressDialog that is still showing.
     */
    private static boolean progressShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Waits until the pin text is non-empty and differs from its previous value. A repeated
     * generation therefore returns the new code, not the one already shown.
     */
    private String generate() throws Exception {
        final TextView pin = (TextView) view(R.id.myPinCodeTextView);
        final String old = pin.getText().toString();
        click(R.id.generateButton);
        idleUntil(() -> pin.getText().length() > 0 && !pin.getText().toString().equals(old));
        return pin.getText().toString();
    }

    /** Searches the code (null: the search already started) and returns the destination marker. */
    private Marker search(String code) throws Exception {
        if (code != null) {
            type(code);
            click(R.id.searchButton);
        }
        // The target is read back from the field, so in null mode it is whatever a history tap put
        // there.
        final String target = ((TextView) view(R.id.searchEditText)).getText().toString();
        final double[] at = server.findMePosition(target);
        // Done only when a destination sits at the target's latitude and the header shows a
        // distance that is no longer loading.
        idleUntil(() -> destination() != null && Math.abs(destination().getPosition().latitude - at[0]) < 1e-5
                && header().startsWith("Find Me: ") && !header().contains("Loading"));
        return destination();
    }

    /**
     * The destination marker is the one with z-index 1; null when there is none.
     */
    private Marker destination() {
        for (Marker marker : map.getMarkers()) {
            if (marker.getZIndex() == 1) {
                return marker;
            }
        }
        return null;
    }

    /**
     * Returns null when no alert was shown or the latest one is dismissed, so a stale dialog from
     * an earlier step never matches.
     */
    private String dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private void type(String text) {
        ((TextView) view(R.id.searchEditText)).setText(text);
    }

    /**
     * The 50 ms idle lets the click's immediate handlers and dialogs run before the caller
     * asserts.
     */
    private void click(int id) throws Exception {
        view(id).performClick();
        idleFor(50);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String header() {
        return ((TextView) view(R.id.headerTitle)).getText().toString();
    }

    /**
     * Reads a text field from an info-window card built by the map's adapter.
     */
    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }
}
