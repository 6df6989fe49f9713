/*
 * Checks under Robolectric that the launcher, fed by the API replacement, shows its tab names and
 * the first tab's rows with their category-and-duration lines. It also checks that those rows load
 * again after the activity is recreated. Both tests start the server first and then idle the main
 * looper until a known title shows, because the rows come only from its replies.
 */
package com.zalratix.jmg.employee;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherListsTheFirstTabsVideos() throws Exception {
        Screens.startServer();
        final Activity activity = Screens.launch();
        Screens.idleUntil(() -> Screens.texts(activity).contains("小熊的森林冒险"));

        List<String> texts = Screens.texts(activity);
        // texts.toString() is the failure message, so a miss prints everything that was on screen.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("全部", "动画", "搞笑", "系列", "分类",
                "小熊的森林冒险", "动画  &  02‘05", "办公室里的午睡大作战", "搞笑  &  01‘35")));
        // The other tabs' fragments are added but hidden.
        assertFalse(texts.contains("小猪旅行记"));
        assertFalse(texts.contains("#动画#"));
    }

    @Test
    public void aRecreatedLauncherListsAgain() throws Exception {
        Screens.startServer();
        Context app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // MainActivity is built directly rather than through Screens.launch, so that recreate()
        // can run between setup() and get(); the sticky broadcast above repeats what Screens.start
        // sends first.
        final Activity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().recreate().get();
        Screens.idleUntil(() -> Screens.texts(activity).contains("小熊的森林冒险"));
    }
}
