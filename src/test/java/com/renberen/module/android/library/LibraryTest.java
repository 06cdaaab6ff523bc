/*
 * Exercises the shared module library inside the app's Robolectric environment, through small
 * subclasses and direct calls. Splash and Popup extend the splash-screen activity and the pop-up
 * dialog with the fewest overrides, and the tests drive them through launch, back, touch, rotation
 * and close. The other tests call the date, file, image, preference, device-id and dialog
 * utilities, the logger, the generic entity service and database helper, and the map-direction
 * service, checking worked values. Some tests replace static fields of DatabaseHelper through
 * reflection, so the order of steps inside those methods matters.
 */
package com.renberen.module.android.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.renberen.khmertalking.AppTestSupport;
import com.renberen.khmertalking.R;
import com.renberen.khmertalking.activity.MainActivity;
import com.renberen.khmertalking.model.News;
import com.renberen.khmertalking.service.NewsService;
import com.renberen.module.android.library.core.feature.mapdirection.model.MapDirectiionVO;
import com.renberen.module.android.library.core.feature.mapdirection.service.MapDirectionService;
import com.renberen.module.android.library.core.feature.mapdirection.service.RequestHandler;
import com.renberen.module.android.library.core.feature.mapdirection.util.MapDirectionUtils;
import com.renberen.module.android.library.core.exception.BusinessException;
import com.renberen.module.android.library.core.logger.LogLevel;
import com.renberen.module.android.library.core.logger.Logger;
import com.renberen.module.android.library.core.model.DatabaseHelper;
import com.renberen.module.android.library.core.model.EntityA;
import com.renberen.module.android.library.core.service.entity.generic.EntityService;
import com.renberen.module.android.library.core.service.entity.generic.impl.EntityServiceImpl;
import com.renberen.module.android.library.core.util.DateUtils;
import com.renberen.module.android.library.core.util.DeviceUtils;
import com.renberen.module.android.library.core.util.DialogUtils;
import com.renberen.module.android.library.core.util.FileUtils;
import com.renberen.module.android.library.core.util.ImageUtils;
import com.renberen.module.android.library.core.util.NumberUtils;
import com.renberen.module.android.library.core.util.PreferencesUtils;
import com.renberen.module.android.library.ui.activity.BaseSplashScreenActivity;
import com.renberen.module.android.library.ui.activity.PopUpScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The module library through its callers' smallest subclasses and calls. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest extends AppTestSupport {

    /**
     * Splash that opens MainActivity, shows the settings fragment layout as its content and waits
     * 1000 ms.
     */
    public static class Splash extends BaseSplashScreenActivity {
        public Splash() {
            super(MainActivity.class, R.layout.fragment_settings);
        }

        @Override
        public void init() {
            setSplashTime(1000);
        }
    }

    /**
     * Pop-up whose content is the settings layout, placed in fragment_main's frame_container and
     * closed by menuButton; assigned records each call to assignValues.
     */
    static class Popup extends PopUpScreen {
        final List<String> assigned = new ArrayList<String>();

        Popup(Context context) {
            super(context, R.layout.fragment_settings);
        }

        @Override
        public void initMainViewIds() {
            // The three ids must belong to one layout: the main layout has to hold both the
            // content frame and the close button.
            mainLayoutId = R.layout.fragment_main;
            contentId = R.id.frame_container;
            btnCloseId = R.id.menuButton;
        }

        @Override
        protected void initViews() {
        }

        @Override
        protected void assignValues() {
            // Records each call, so the test can tell that assignValues ran exactly once.
            assigned.add("values");
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds and creates the splash only, without starting or resuming it.
     */
    private static Splash splash(Intent intent) {
        return Robolectric.buildActivity(Splash.class, intent).create().get();
    }

    @Test
    public void splashOpensLauncherAfterItsTimeUnlessRedirectedCancelledOrTouched() throws Exception {
        // The extra on the launch intent must arrive on MainActivity's intent; nothing may start
        // before the splash time has passed.
        Splash waiting = splash(new Intent().putExtra("k", "v"));
        assertNotNull(waiting.findViewById(R.id.btnAbout));
        assertNull(shadowOf(waiting).peekNextStartedActivity());
        idleUntil(waiting::isFinishing);
        Intent main = shadowOf(waiting).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("v", main.getStringExtra("k"));

        // With REDIRECT_SCREEN_KEY set, the splash starts the next screen and finishes during
        // create without waiting.
        Splash redirected = splash(new Intent().putExtra(BaseSplashScreenActivity.REDIRECT_SCREEN_KEY, true));
        assertTrue(redirected.isFinishing());
        assertNotNull(shadowOf(redirected).getNextStartedActivity());

        Splash back = splash(new Intent());
        // Back is consumed (true) and finishes the splash; MainActivity is never started, not even
        // after the timer's time has passed.
        assertTrue(back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idleUntil(back::isFinishing);
        assertNull(shadowOf(back).getNextStartedActivity());

        // Two touches start MainActivity once; neither the second touch nor the later timer starts
        // it again.
        Splash touched = splash(new Intent());
        touched.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        touched.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertNotNull(shadowOf(touched).getNextStartedActivity());
        idleUntil(touched::isFinishing);
        assertNull(shadowOf(touched).getNextStartedActivity());

        // Rotated while showing: only the recreated splash opens the launcher.
        ActivityController<Splash> rotated = Robolectric.buildActivity(Splash.class, new Intent()).create();
        // The recreated instance must start MainActivity once; the timer of the destroyed first
        // instance must add no second start.
        rotated.recreate();
        idleUntil(() -> rotated.get().isFinishing());
        assertNotNull(shadowOf(rotated.get()).getNextStartedActivity());
        assertNull(shadowOf(rotated.get()).getNextStartedActivity());
    }

    @Test
    public void popUpShowsContentAndCloseEmptiesAndDismissesIt() throws Exception {
        // The pop-up builds its content in the constructor, so btnAbout from the settings layout
        // is found before show.
        Popup popup = new Popup(Robolectric.buildActivity(Activity.class).setup().get());
        assertNotNull(popup.findViewById(R.id.btnAbout));
        // Idling the looper before reading the list shows that assignValues ran once and not
        // again.
        idleFor(0);
        assertEquals(1, popup.assigned.size());

        popup.show();
        assertTrue(popup.isShowing());
        // The close button dismisses the pop-up and removes the views inside frame_container,
        // leaving it empty.
        popup.findViewById(R.id.menuButton).performClick();
        assertFalse(popup.isShowing());
        assertEquals(0, ((ViewGroup) popup.findViewById(R.id.frame_container)).getChildCount());
    }

    private static Bitmap bitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * News with title "t" plus id, the given link and a publish date id seconds after the epoch,
     * so a higher id is newer.
     */
    private static News news(long id, String link) {
        News news = new News();
        news.setId(id);
        news.setTitle("t" + id);
        news.setLink(link);
        news.setPublishDate(new Date(id * 1000));
        return news;
    }

    @Test
    public void utilitiesFollowTheirRules() throws Exception {
        Date date = DateUtils.getDateTime("2024-03-15 13:05:09");
        // 13:05:09 in 24-hour time displays day first as 01:05:09 PM.
        assertEquals("15-03-2024 01:05:09 PM", DateUtils.getDisplayDateTime(date));
        // 90 seconds either way rounds toward zero: +90000 ms gives 1 minute, -90000 ms gives -1.
        assertEquals(1, DateUtils.minuteDiff(date, new Date(date.getTime() + 90000)));
        assertEquals(-1, DateUtils.minuteDiff(date, new Date(date.getTime() - 90000)));

        assertEquals(7, new BusinessException(7, "Refused").getCode());

        Set<Integer> seen = new HashSet<Integer>();
        // 300 draws from 1 to 3 must hit all three values, which shows both bounds are included.
        for (int i = 0; i < 300; i++) {
            seen.add(NumberUtils.randInt(1, 3));
        }
        assertEquals(new HashSet<Integer>(Arrays.asList(1, 2, 3)), seen);

        FileUtils.write(app, "note", "a longer first text");
        // The second write replaces the whole file, so none of the longer first text is left after
        // "ok".
        FileUtils.write(app, "note", new byte[] {'o', 'k'});
        assertEquals("ok", FileUtils.read(app, "note"));
        assertArrayEquals(new byte[] {'o', 'k'}, FileUtils.readByte(app, "note"));
        // delete returns true only when a file was removed; once the file is gone, readByte gives
        // null.
        assertTrue(FileUtils.delete(app, "note"));
        assertFalse(FileUtils.delete(app, "note"));
        assertNull(FileUtils.readByte(app, "note"));

        Bitmap wide = bitmap(400, 200);
        // For a 400x200 bitmap and 100 the result is 50 high, a quarter of the original, and the
        // source bitmap is recycled.
        assertEquals(50, ImageUtils.resizeFitHeight(wide, 100).getHeight());
        assertTrue(wide.isRecycled());
        // A 1200x800 bitmap keeps its shorter side, 800; a 1500x1500 one comes out 1024 wide,
        // below its own size.
        assertEquals(800, ImageUtils.cropCenter(bitmap(1200, 800)).getHeight());
        assertEquals(1024, ImageUtils.cropCenter(bitmap(1500, 1500)).getWidth());
        // For a 400x200 bitmap with 5 passed, the corner radius comes out at 100, half of the 200
        // height.
        assertEquals(100f, ImageUtils.getRoundedBitmapDrawable(app, bitmap(400, 200), 5).getCornerRadius(), 0f);

        PreferencesUtils preferences = PreferencesUtils.getInstance();
        // putDate keeps the day only: getDate reads back midnight of 2024-03-15, and getDateTime
        // finds nothing under the same key.
        preferences.putDate("day", date);
        assertEquals(DateUtils.getDate("2024-03-15"), preferences.getDate("day"));
        assertNull(preferences.getDateTime("day"));
        // The duplicate "a" is dropped, leaving two entries.
        preferences.putStringList("list", Arrays.asList("a", "b", "a"));
        assertEquals(2, preferences.getStringList("list").size());
        // After the preference name changes, the key written under the old name is no longer
        // found.
        preferences.changePreferenceName("other");
        assertNull(preferences.getDate("day"));

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id");
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE, getIMEI falls back to ANDROID_ID; with the permission, it
        // returns the telephony device id.
        shadowOf(telephony).setDeviceId("356938035643809");
        shadowOf(telephony).setReadPhoneStatePermission(false);
        assertEquals("android-id", DeviceUtils.getIMEI(app));
        shadowOf(telephony).setReadPhoneStatePermission(true);
        assertEquals("356938035643809", DeviceUtils.getIMEI(app));
        shadowOf(telephony).setDeviceId("000000000000000");
        assertEquals("android-id", DeviceUtils.getIMEI(app));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> clicks = new ArrayList<String>();
        DialogInterface.OnClickListener listener = (dialog, which) ->
                clicks.add(which + (((Dialog) dialog).isShowing() ? " showing" : " dismissed"));
        // A confirm dialog built with true; its title and the fact that the user cannot cancel it
        // are checked after show.
        AlertDialog confirm = DialogUtils.createConfirmDialog(activity, true, "Sure?", listener);
        confirm.show();
        assertEquals("Confrim", shadowOf(confirm).getTitle().toString());
        assertFalse(shadowOf(confirm).isCancelable());
        // The negative button of the confirm dialog reaches the listener while the dialog still
        // shows; the positive button of the info dialog reaches it after dismissal.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AlertDialog info = DialogUtils.createInfoDialog(activity, "Done", listener);
        info.show();
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the dismissals that the button clicks posted, before the results are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(DialogInterface.BUTTON_NEGATIVE + " showing",
                DialogInterface.BUTTON_POSITIVE + " dismissed"), clicks);
        assertFalse(confirm.isShowing());

        // The progress dialog cannot be cancelled by the user, and closeProgressDialog hides it.
        ProgressDialog progress = DialogUtils.showProgressDialog(activity);
        assertFalse(shadowOf(progress).isCancelable());
        DialogUtils.closeProgressDialog(progress);
        assertFalse(progress.isShowing());
    }

    @Test
    public void loggerAtErrorLogsOnlyErrors() {
        // ERROR is also the level AppContext sets, so nothing needs restoring.
        Logger.setLevel(LogLevel.ERROR);
        Logger.d("LoggerTest", "d");
        Logger.i("LoggerTest", "i");
        Logger.w("LoggerTest", "w");
        Logger.e("LoggerTest", "e");
        // At ERROR only Logger.e gets through, giving one entry of type ERROR under the tag.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LoggerTest");
        assertEquals(1, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
    }

    @Test
    public void entityServiceCrudCountsAndRawQueries() throws Exception {
        EntityService<News> service = new EntityServiceImpl<News>(app, News.class);
        for (long id = 1; id <= 3; id++) {
            service.save(news(id, id == 2 ? "http://b" : "http://a"));
        }
        assertEquals(3, service.count());
        // A builder from the service, filtered on the link column, limits count to the two
        // matching rows.
        QueryBuilder<News, Long> query = service.getQueryBuilder();
        query.where().eq("link", "http://a");
        assertEquals(2, service.count(query));
        assertTrue(service.exist(2L));
        assertFalse(service.exist(9L));

        News second = service.get(2L);
        second.setTitle("changed");
        service.update(second);
        assertEquals("changed", service.get(2L).getTitle());
        // Raw SQL with one bound parameter returns JSON objects keyed by column name, typed by the
        // DataType array in column order: LONG for id, STRING for title.
        assertEquals("[{\"id\":1,\"title\":\"t1\"},{\"id\":3,\"title\":\"t3\"}]",
                service.queryRawForJson("SELECT id, title FROM news WHERE link = ? ORDER BY id",
                        new DataType[] {DataType.LONG, DataType.STRING}, "http://a").toString());
        // Sorting by publish_date with false (descending) puts id 3 first, since news() gives it
        // the latest date.
        assertEquals(Long.valueOf(3), service.list("publish_date", false).get(0).getId());

        // delete returns the number of rows removed: 1 for the entity, then 2 for the rows that
        // are left.
        assertEquals(1, service.delete(second));
        assertEquals(2, service.deleteAll());

        // An anonymous subclass reaches getNativeFieldName; a @DatabaseField with no column name
        // maps to the field's own name.
        assertEquals("body", new EntityServiceImpl<Note>(app, Note.class) {
            String column(String field) {
                return getNativeFieldName(field);
            }
        }.column("body"));
    }

    /** A field whose column takes the field's own name. */
    public static class Note extends EntityA {
        @DatabaseField
        String body;
    }

    @Test
    public void databaseHelperResetsTablesAndNeedsItsMetaData() throws Exception {
        NewsService newsService = new NewsService(app);
        newsService.save(news(1, "http://a"));
        DatabaseHelper helper = DatabaseHelper.getInstance(app);
        // Once a row is saved the database file is non-empty; after resetTables the table holds no
        // rows.
        assertTrue(helper.getDatabaseSize() > 0);
        assertTrue(helper.resetTables());
        assertEquals(0, newsService.count());

        // A model class that can not be loaded fails the open of a new database.
        Bundle broken = new Bundle(app.getPackageManager().getApplicationInfo(app.getPackageName(),
                PackageManager.GET_META_DATA).metaData);
        broken.putString("DATABASE_NAME", "broken");
        // Clearing the singleton and swapping its bundle makes the next getInstance build a new
        // helper; its model list then gets a class name that cannot be loaded, and the open must
        // throw SQLException.
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "bundle", broken);
        DatabaseHelper brokenHelper = DatabaseHelper.getInstance(app);
        ReflectionHelpers.setField(brokenHelper, "modelNames", new String[] {"com.renberen.khmertalking.model.Missing"});
        try {
            brokenHelper.getWritableDatabase();
            fail("opened");
        } catch (android.database.SQLException expected) {
        }

        // Starting from empty meta-data, each round expects an error that names the first missing
        // key and then adds that key: version, then name, then model names. DATABASE_VERSION is
        // put again as an int each round, because the first round's putString would leave it a
        // string.
        Bundle metaData = new Bundle();
        for (String key : new String[] {"DATABASE_VERSION", "DATABASE_NAME", "MODEL_NAMES"}) {
            // Resetting the singleton each round makes getInstance read the bundle again.
            ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
            ReflectionHelpers.setStaticField(DatabaseHelper.class, "bundle", metaData);
            try {
                DatabaseHelper.getInstance(app);
                fail(key);
            } catch (IllegalArgumentException e) {
                assertEquals("[" + key + "] is not set in meta-data.", e.getMessage());
            }
            metaData.putString(key, "test");
            metaData.putInt("DATABASE_VERSION", 1);
        }
    }

    @Test
    public void directionsRequestGivesRouteAndRouteDrawsIt() throws Exception {
        // One-element arrays give the callbacks a place to store results, since they cannot assign
        // to a local variable.
        MapDirectiionVO[] route = new MapDirectiionVO[1];
        GoogleMap[] map = new GoogleMap[1];
        // Requests directions between two points 0.1° of latitude apart; the result comes through
        // the handler, and any failure fails the test with an AssertionError.
        new MapDirectionService().request(app, new LatLng(11.5, 104.9), new LatLng(11.6, 104.9), new RequestHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }
            @Override
            public void onResponse(MapDirectiionVO mapDirectiionVO) {
                route[0] = mapDirectiionVO;
            }

            @Override
            public void onFailure(Throwable throwable) {
                throw new AssertionError(throwable);
            }
        });
        // The map also arrives asynchronously, so the test idles until both the route and the map
        // are set.
        new SupportMapFragment().getMapAsync(googleMap -> map[0] = googleMap);
        idleUntil(() -> route[0] != null && map[0] != null);
        // toString joins distance and duration; point 1 has the destination latitude, 11.6.
        assertEquals("11.1 km, 22 mins", route[0].toString());
        List<LatLng> points = route[0].getPoints();
        assertEquals(11.6, points.get(1).latitude, 1e-9);

        // Drawing returns a polyline with the route's points, adds a marker with the given title
        // at point 1, and adds a current-location marker at point 0.
        assertEquals(points, MapDirectionUtils.route(map[0], BitmapDescriptorFactory.fromResource(1),
                BitmapDescriptorFactory.fromResource(2), route[0], "Shop", "Street 1").getPoints());
        List<Marker> markers = map[0].getMarkers();
        assertEquals("Shop", markers.get(0).getTitle());
        assertEquals(points.get(1), markers.get(0).getPosition());
        assertEquals("Your current location.", markers.get(1).getTitle());
        assertEquals(points.get(0), markers.get(1).getPosition());
        // The camera is aimed at the middle of the two latitudes: (11.5 + 11.6) / 2 = 11.55.
        assertEquals(11.55, map[0].getCameraTarget().latitude, 1e-9);
    }
}
