/*
 * Drives the app's activities as a device would. The API replacement is started at the
 * api_base_url resource, and an activity is created only after a sticky connectivity broadcast.
 * The main looper is then pumped until a condition holds, and the visible view tree is searched to
 * read or tap texts. The order matters: the server has to run before an activity asks it for data,
 * and nothing arrives until idleUntil idles the looper.
 */
package com.zalratix.jmg.employee;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import apistub.ApiServer;

/**
 * Runs the app's screens as a device would, against the API replacement from stubs/: the tests'
 * and the start's shared steps.
 */
final class Screens {

    static void startServer() throws Exception {
        // ApiServer.start does nothing once a server runs, so every test may call this before each
        // activity.
        ApiServer.start(RuntimeEnvironment.getApplication().getString(R.string.api_base_url));
    }

    /** Starts an activity after the sticky connectivity broadcast that a device sends. */
    static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // The broadcast is sticky, so a receiver registered during the activity's creation still
        // receives it.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // setup() creates, starts and resumes the activity and makes it visible, so its views are
        // laid out when it returns.
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Starts the launcher activity that the manifest names, as a device's home screen does. */
    static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // This is null if the manifest names no launcher activity, and intent.getComponent() would
        // then throw.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the named class isn't an Activity.
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Idles the main looper, where Volley delivers, until done holds; fails after 10 s. */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        // For example, a condition that turns true after about 300 ms takes about 15 passes of
        // idle plus 20 ms sleep; one that never holds stops after 10000 ms.
        long end = System.currentTimeMillis() + 10000;
        // done is checked before each idle, so an already true condition costs no wait.
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives background threads time to fetch replies between idles.
            Thread.sleep(20);
        }
        // A last idle delivers whatever arrived during the final sleep, so a reply that came just
        // before the deadline still counts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("not shown in time", done.call());
    }

    /** The next activity that the app starts, once the reply that starts it has come. */
    static Intent nextStarted() throws Exception {
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // peek leaves the intent queued, so the get below returns that same intent and removes it.
        idleUntil(() -> app.peekNextStartedActivity() != null);
        return app.getNextStartedActivity();
    }

    /** Clicks the row or button that shows text, as a tap would. */
    static void click(Activity activity, String text) {
        // find returns null when no shown TextView has exactly this text, and the loop below then
        // throws NullPointerException.
        View view = find(activity.getWindow().getDecorView(), text);
        // This climbs from the text to its nearest ancestor with a click listener, such as a row
        // layout whose child TextView holds the title.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // Only shown views match, so a text in a hidden tab's fragment is never tapped; the first
        // match in depth-first child order wins.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts that the screen shows, top to bottom. */
    static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view hides its whole subtree, so returning here skips the hidden tabs'
        // fragments.
        if (!view.isShown()) {
            return;
        }
        // Empty TextViews are left out, so blank labels don't appear in the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
