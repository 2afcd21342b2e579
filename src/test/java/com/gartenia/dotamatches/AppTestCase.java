package com.gartenia.dotamatches;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.gartenia.dotamatches.data.Database;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Executor;

/**
 * Starts MainActivity as the launcher does, with the tabs' update tasks run in place so that each
 * step is finished once the main looper is idle. Without a feed set, the app reads its default
 * feed_url: the stand-in feed served from stubs/feed on localhost:8080.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    static final File STUB_FEED = new File("stubs/feed");

    ActivityController<MainActivity> controller;

    @Before
    public void freshApp() throws Exception {
        // Each test has a new application; the Database singleton of the last one is closed.
        Field instance = Database.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    @After
    public void stopApp() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    static void useFeed(File dir) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("feed_url", dir.toURI().toString()).commit();
    }

    MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Selects the tab's page and returns its fragment. */
    TabFragment show(int tab) {
        MainActivity activity = controller.get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(tab);
        idle();
        return (TabFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View row(TabFragment fragment, int position) {
        ListView list = find(fragment.getView(), ListView.class);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(position);
    }

    static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    /** Clicks the row and returns the intent it started. */
    Intent click(TabFragment fragment, int position) {
        ListView list = find(fragment.getView(), ListView.class);
        list.performItemClick(row(fragment, position), position, 0);
        idle();
        return shadowOf(controller.get()).getNextStartedActivity();
    }
}
