package com.renberen.khmertalking;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renberen.khmertalking.activity.MainActivity;
import com.renberen.khmertalking.service.http.WebService;
import com.renberen.module.android.library.core.model.DatabaseHelper;
import com.renberen.module.android.library.core.util.PreferencesUtils;
import com.renberen.module.android.library.ui.widget.asyncimageview.ImageCache;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Resets the process-wide state that outlives one Robolectric test and starts the server
 * stand-ins once per JVM.
 */
public abstract class AppTestSupport {

    protected StandInServer server;

    @Before
    public void resetProcessState() {
        server = StandInServer.start();
        // Each Robolectric test gets a fresh Application. Statics left from an earlier test would
        // otherwise keep the old one.
        ReflectionHelpers.setStaticField(AppContext.class, "instance", RuntimeEnvironment.getApplication());
        // Cleared so that nothing built for an earlier test's application is reused.
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "bundle", null);
        ReflectionHelpers.setStaticField(WebService.class, "instance", null);
        // This also drops the earlier test's images held in memory.
        ReflectionHelpers.setStaticField(ImageCache.class, "instance", null);
        // Must follow the AppContext reset and come before any badge or sync code reads the
        // preferences.
        PreferencesUtils.getInstance().init(Constants.SHARE_PREFERENCE, RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // This is ten seconds of wall-clock time, not looper time.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // Checked only after the condition fails, so a condition that is already true never
            // times out.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Runs posted main-thread work, such as image deliveries. Background threads keep
            // working during the sleep.
            shadowOf(Looper.getMainLooper()).idle();
            // Gives worker threads time between looper runs.
            Thread.sleep(20);
        }
        // One more idle, so that work posted along with the final change also runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run for the given time, for answers that change nothing visible. */
    public static void idleFor(long millis) throws Exception {
        final long end = System.currentTimeMillis() + millis;
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // millis must stay well under ten seconds, or idleUntil fails on its own deadline.
                return System.currentTimeMillis() >= end;
            }
        });
    }

    /** The ListView inside the home screen's pull-to-refresh list. */
    public static ListView newsList(Activity activity) {
        // R.id.listView is the PullToRefreshListView. The ListView is one of its children.
        ViewGroup pullToRefresh = (ViewGroup) activity.findViewById(R.id.listView);
        for (int i = 0; i < pullToRefresh.getChildCount(); i++) {
            if (pullToRefresh.getChildAt(i) instanceof ListView) {
                return (ListView) pullToRefresh.getChildAt(i);
            }
        }
        // Null when the layout has no ListView child.
        return null;
    }

    /** Starts the app as the launcher does and waits until the start-up sync fills the home list. */
    protected static ActivityController<MainActivity> startMain() throws Exception {
        // setup drives the activity to resumed and visible before the wait begins.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final ListView list = newsList(controller.get());
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        return controller;
    }
}
