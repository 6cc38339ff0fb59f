package com.cyneria.calfeedSync.receivers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.cyneria.calfeedSync.TestDevice;
import com.cyneria.calfeedSync.ui.activity.CalFeedSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AddAccountServiceTest {

    /**
     * Another app's request: the settings text and a Messenger; returns the reply's arg1.
     */
    public static int addFeed(Context context, String preferences) {
        final List<Integer> replies = new ArrayList<Integer>();
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(msg.arg1);
            }
        });
        Intent intent = new Intent(context, AddAccountService.class);
        intent.putExtra("com.cyneria.calfeedSync.preferences", preferences);
        intent.putExtra("MESSENGER", messenger);
        Robolectric.buildIntentService(AddAccountService.class, intent).create().get().onHandleIntent(intent);
        TestDevice.idle();
        assertEquals(1, replies.size());
        return replies.get(0);
    }

    public static CalFeedSettings feed(Context context, String name, String url) {
        CalFeedSettings settings = new CalFeedSettings(context);
        settings.reset();
        settings.setCalName(name);
        settings.setUrl(url);
        return settings;
    }

    @Test
    public void addsFeedForAnotherApp() {
        Context context = TestDevice.setUp(true);
        assertEquals(Activity.RESULT_OK, addFeed(context, feed(context, "Team Feed", "http://test.cal.to/ical/42/team.ics").toString()));
    }
}
