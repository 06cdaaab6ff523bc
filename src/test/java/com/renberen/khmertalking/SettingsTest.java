/*
 * Tests the Settings screen opened from the side menu: the about label, the mail and dial buttons,
 * and the confirmation before clearing the cache. Cancelling the confirmation is checked in place.
 * Confirming deletes the app data and calls System.exit(2), so that test starts a second JVM that
 * runs the nested ClearCacheConfirmed through JUnitCore. It then checks the exit code and what is
 * left on disk. Both tests reach the dialog through openSettingsAndTapClearCache, which relies on
 * Settings being row 7 of the menu list.
 */
package com.renberen.khmertalking;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.renberen.khmertalking.activity.MainActivity;
import com.renberen.khmertalking.activity.fragment.MenuListFragment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestSupport {

    /**
     * Directory the child JVM treats as the app's data. It resolves against the working directory,
     * which the child inherits, so both JVMs see the same path.
     */
    private static final File DATA = new File("target/clear-cache-data").getAbsoluteFile();

    /** Opens Settings from the menu and taps Clear cache. */
    private static AlertDialog openSettingsAndTapClearCache(MainActivity activity) {
        ListView rows = ((MenuListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmetMenu))
                .getListView();
        // Clicking through the ListView runs its item click listener for row 7; idling the looper
        // completes the fragment change before the Settings button is looked up.
        rows.performItemClick(null, 7, rows.getItemIdAtPosition(7));
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btnClearCache).performClick();
        // Robolectric records the most recently shown alert dialog; here that is the confirmation
        // the button just opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void settingsShowAboutOpenMailAndDialerAndAskBeforeClearing() throws Exception {
        MainActivity activity = startMain().get();
        AlertDialog confirm = openSettingsAndTapClearCache(activity);
        assertEquals("Khmer Talking (Version: 1.0)", ((Button) activity.findViewById(R.id.btnAbout)).getText().toString());
        assertEquals("Are you sure to clear cache? Your application will be exit and need restart manualy",
                shadowOf(confirm).getMessage().toString());
        // No closes the dialog without clearing anything; idling lets the dismissal run before
        // isShowing is read.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.isShowing());

        activity.findViewById(R.id.btnEmail).performClick();
        // Each button starts one activity, and getNextStartedActivity takes them in order, so each
        // intent is read right after its click.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:placeholder-contact@example.com", mail.getDataString());
        activity.findViewById(R.id.btnTel).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+85500000000", dial.getDataString());
    }

    /**
     * Yes deletes the app's data but lib/ and ends the process with System.exit(2): run in a child
     * JVM (ClearCacheConfirmed) on DATA, resolving no host names (the stand-in is shared).
     */
    @Test
    public void clearCacheConfirmedDeletesAllButLibAndExits() throws Exception {
        // An empty hosts file given as jdk.net.hosts.file makes every host-name lookup in the
        // child JVM fail.
        File noHosts = new File(DATA.getParentFile(), "no-hosts");
        noHosts.createNewFile();
        // One file under lib/, which must survive, and two elsewhere that must be deleted; parent
        // directories are created first.
        for (String path : new String[] {"lib/libapp.so", "files/sub/a.txt", "cache/b.tmp"}) {
            File file = new File(DATA, path);
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        // The child runs with this JVM's java binary and class path, with preinstrumented jars
        // turned off, and sends all its output to clear-cache.log beside DATA.
        Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"),
                "-Drobolectric.usePreinstrumentedJars=false",
                "-Djdk.net.hosts.file=" + noHosts, JUnitCore.class.getName(), ClearCacheConfirmed.class.getName())
                .redirectErrorStream(true).redirectOutput(new File(DATA.getParentFile(), "clear-cache.log")).start();
        // Exit code 2 is the app's own System.exit(2). JUnitCore ends with another code when the
        // child test fails, and the log shows why.
        assertEquals("see target/clear-cache.log", 2, child.waitFor());
        // Only lib is left at the top of DATA, and the file inside it is untouched.
        assertEquals(Arrays.asList("lib"), Arrays.asList(DATA.list()));
        assertTrue(new File(DATA, "lib/libapp.so").exists());
    }

    /** Run only by clearCacheConfirmedDeletesAllButLibAndExits, in its own JVM. */
    @RunWith(RobolectricTestRunner.class)
    public static class ClearCacheConfirmed {
        @Test
        public void tapYes() {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            AlertDialog confirm = openSettingsAndTapClearCache(activity);
            // After setup, the AppContext singleton is replaced by one whose cache dir is
            // DATA/cache, so the clearing works on DATA's tree.
            ReflectionHelpers.setStaticField(AppContext.class, "instance", new AppContext() {
                @Override
                public File getCacheDir() {
                    return new File(DATA, "cache");
                }
            });
            // Yes starts the clearing that ends with System.exit(2); the idle runs the posted
            // work, and the JVM ends before this method returns.
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
