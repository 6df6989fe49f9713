package com.zalratix.jmg.employee;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("全部", "动画", "搞笑", "系列", "分类",
                "小熊的森林冒险", "动画  &  02‘05", "办公室里的午睡大作战", "搞笑  &  01‘35")));
        // The other tabs' fragments are added but hidden.
        assertFalse(texts.contains("小猪旅行记"));
        assertFalse(texts.contains("#动画#"));
    }
}
