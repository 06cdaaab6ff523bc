package com.renberen.khmertalking;

import android.widget.ListView;
import android.widget.TextView;

import com.renberen.khmertalking.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    @Test
    public void startShowsHomeWithSyncedNews() throws Exception {
        final MainActivity activity = startMain().get();
        final ListView list = (ListView) activity.findViewById(R.id.listView).findViewById(android.R.id.list);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list == null || (list.getAdapter() != null && list.getAdapter().getCount() > 0);
            }
        });
        assertEquals("Khmer Talking", ((TextView) activity.findViewById(R.id.headerTitle)).getText().toString());
    }
}
