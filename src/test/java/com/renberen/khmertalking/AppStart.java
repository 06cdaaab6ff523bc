/*
 * Starts the app in Robolectric after StandInServer.start() and waits until the home news list has
 * items. It then prints the header, the menu titles and each news item's date and title, and saves
 * the drawn window as a PNG. The idle helpers in AppTestSupport drive the main looper, so
 * background results posted there are processed.
 */
package com.renberen.khmertalking;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renberen.khmertalking.activity.MainActivity;
import com.renberen.khmertalking.model.EMenu;
import com.renberen.khmertalking.model.News;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * The start command (README): the host's part only. Starts the server stand-ins, launches
 * MainActivity, waits for the start-up sync, prints the home screen and writes target/home.png.
 * Its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer.start();
        // setup() runs the activity through create, start and resume and makes it visible, so its
        // views are laid out.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = AppTestSupport.newsList(activity);
        // The list has items only once the start-up sync has filled the adapter.
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        // An extra second of looper time lets later posted work finish before the screen is read.
        AppTestSupport.idleFor(1000);

        System.out.println("Header: " + ((TextView) activity.findViewById(R.id.headerTitle)).getText());
        for (EMenu menu : Constants.MENUS) {
            System.out.println("Menu: " + activity.getString(menu.getTitleId()));
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            News news = (News) list.getAdapter().getItem(i);
            System.out.println("News: " + news.getPublishDate() + "  " + news.getTitle());
        }

        View window = activity.getWindow().getDecorView();
        // Sized to the laid-out decor view; a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // Relative to the working directory, and the target folder must already exist or
        // FileOutputStream throws.
        File png = new File("target/home.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
