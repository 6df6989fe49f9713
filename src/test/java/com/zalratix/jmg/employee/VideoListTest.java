/*
 * Checks the video lists against the API replacement's data: paging on reaching the footer,
 * reloading on refresh, how durations are written, and what a tap on a row opens. Each test starts
 * the server in setUp. It then opens either the launcher, whose tab fragments hold the lists, or
 * one category's EmployeeMainActivity through category(). Every check waits with
 * Screens.idleUntil, because lists fill only as replies are delivered on the main looper. Item
 * counts include one footer row while more pages may follow, so 11 means a full first page of 10
 * plus the footer.
 */
package com.zalratix.jmg.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest {

    @Before
    public void setUp() throws Exception {
        Screens.startServer();
    }

    /**
     * The category id and its name travel as the extras myvalue and myname, for example 16 for the
     * animation category below.
     */
    static EmployeeMainActivity category(int cateid, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmployeeMainActivity.class);
        intent.putExtra("myvalue", cateid);
        intent.putExtra("myname", name);
        return Screens.start(EmployeeMainActivity.class, intent);
    }

    /** Scrolls to the footer, then off and back on it, before the page asked for can come. */
    static void scrollToTheFooterTwice(RecyclerView list) throws Exception {
        // Waiting until rows are laid out makes sure the scrolls below actually move the list.
        Screens.idleUntil(() -> list.getChildCount() > 0);
        // 100000 px overshoots every list here, so the list lands on the footer; the -1/+1 pair
        // then leaves the footer and comes back to it while the page asked for is still pending.
        list.scrollBy(0, 100000);
        list.scrollBy(0, -1);
        list.scrollBy(0, 1);
    }

    @Test
    public void listPagesOnScrollToTheFooterAndReloadsOnRefresh() throws Exception {
        MainActivity launcher = (MainActivity) Screens.launch();
        Screens.click(launcher, "动画");
        // get(1) relies on the fragments being added in tab order, so the second one belongs to
        // the tab just clicked.
        ChatFragmentAnim fragment = (ChatFragmentAnim) launcher.getSupportFragmentManager().getFragments().get(1);
        final RecyclerView list = fragment.getView().findViewById(R.id.my_list_view_tourst);
        // A full first page of 10 gets the footer row.
        Screens.idleUntil(() -> list.getAdapter().getItemCount() == 11);

        // The short second page of 4 is the last: its footer goes.
        scrollToTheFooterTwice(list);
        // 10 + 4 rows and no footer, because a page shorter than 10 ends the list.
        Screens.idleUntil(() -> list.getAdapter().getItemCount() == 14);
        // The last row is scrolled into view so that it is bound and its title becomes one of the
        // shown texts.
        list.scrollToPosition(13);
        Screens.idleUntil(() -> Screens.texts(launcher).contains("灯塔守护者"));
        assertTrue(Screens.texts(launcher).contains("时间魔法师"));

        list.scrollToPosition(0);
        // onRefresh is called directly, as a swipe would call it; a count of 11 means the rows
        // were replaced by the first page, not appended to.
        fragment.onRefresh();
        Screens.idleUntil(() -> list.getAdapter().getItemCount() == 11);
        assertTrue(Screens.texts(launcher).contains("小熊的森林冒险"));
    }

    @Test
    public void theAllTabAsksForEachPageOnceAndShowsTheFooterBetweenThem() throws Exception {
        MainActivity launcher = (MainActivity) Screens.launch();
        final RecyclerView list = launcher.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.my_list_view_tourst);
        Screens.idleUntil(() -> list.getAdapter().getItemCount() == 11);
        scrollToTheFooterTwice(list);
        // 10 + 10 rows plus the footer, because the second page was full.
        Screens.idleUntil(() -> list.getAdapter().getItemCount() == 21);
        // A second page asked for twice would add duplicate rows during this extra second and push
        // the count past 21.
        final long end = System.currentTimeMillis() + 1000;
        Screens.idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(21, list.getAdapter().getItemCount());

        // The third page of 6 is the last: its footer goes.
        scrollToTheFooterTwice(list);
        // 20 + 6 rows and no footer.
        Screens.idleUntil(() -> list.getAdapter().getItemCount() == 26);
        list.scrollToPosition(25);
        Screens.idleUntil(() -> Screens.texts(launcher).contains("灯塔守护者"));
    }

    @Test
    public void aRefreshScrolledBeforeItsReplyReloadsTheFirstPage() throws Exception {
        MainActivity launcher = (MainActivity) Screens.launch();
        // Three screens are checked: the launcher's first two tab fragments and a category screen,
        // each a refresh listener with its own list and refresh layout.
        List<SwipeRefreshLayout.OnRefreshListener> screens = new ArrayList<>();
        List<View> views = new ArrayList<>();
        for (int tab = 0; tab < 2; tab++) {
            Fragment fragment = launcher.getSupportFragmentManager().getFragments().get(tab);
            screens.add((SwipeRefreshLayout.OnRefreshListener) fragment);
            views.add(fragment.getView());
        }
        EmployeeMainActivity category = category(16, "动画");
        screens.add(category);
        views.add(category.getWindow().getDecorView());
        for (int i = 0; i < screens.size(); i++) {
            // The second tab is brought into view by a click before its list is awaited.
            if (i == 1) {
                Screens.click(launcher, "动画");
            }
            final RecyclerView list = views.get(i).findViewById(R.id.my_list_view_tourst);
            Screens.idleUntil(() -> list.getAdapter().getItemCount() == 11 && list.getChildCount() > 0);
            ((SwipeRefreshLayout) views.get(i).findViewById(R.id.main_refresh_layout_tourst)).setRefreshing(true);
            screens.get(i).onRefresh();
            // The scroll happens while the refresh's reply is pending; the count has to settle at
            // 11, the reloaded first page with its footer.
            list.scrollBy(0, 300);
            Screens.idleUntil(() -> list.getAdapter().getItemCount() == 11);
        }
    }

    @Test
    public void hourLongDurationsShowMinutesOfTheHour() throws Exception {
        final Activity launcher = Screens.launch();
        // A duration of an hour or more shows three parts, where shorter rows such as those in
        // LauncherTest show two.
        Screens.idleUntil(() -> Screens.texts(launcher).contains("动画  &  01‘30‘‘30"));
        Screens.click(launcher, "动画");
        Screens.idleUntil(() -> Screens.texts(launcher).contains("长篇动画：海底王国"));
        assertTrue(Screens.texts(launcher).contains("动画  &  01‘30‘‘30"));
        // A row of the all tab that is not in this category has to be hidden along with that tab.
        assertFalse(Screens.texts(launcher).contains("办公室里的午睡大作战"));
        Screens.click(launcher, "搞笑");
        Screens.idleUntil(() -> Screens.texts(launcher).contains("搞笑  &  01‘13‘‘05"));
        assertFalse(Screens.texts(launcher).contains("小熊的森林冒险"));

        // A category screen opened directly has to format long durations the same way as the tabs.
        final EmployeeMainActivity travel = category(5, "旅行");
        Screens.idleUntil(() -> Screens.texts(travel).contains("旅行  &  01‘02‘‘05"));
        assertTrue(Screens.texts(travel).contains("旅行  &  02‘01‘‘00"));
    }

    @Test
    public void tappingAVideoPlaysItsFirstFile() throws Exception {
        final Activity launcher = Screens.launch();
        Screens.idleUntil(() -> Screens.texts(launcher).contains("小熊的森林冒险"));
        Screens.click(launcher, "小熊的森林冒险");
        // nextStarted waits until the reply to the tap has come and the player activity has been
        // asked for.
        Intent play = Screens.nextStarted();
        assertEquals(MediaPlayDetailsActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("动画", play.getStringExtra("type"));

        // Robolectric only records startActivity, so the recorded intent is started here by hand.
        Activity details = Screens.start(MediaPlayDetailsActivity.class, play);
        List<String> texts = Screens.texts(details);
        assertTrue(texts.toString(), texts.contains("小熊的森林冒险"));
        assertTrue(texts.contains("类型：动画"));
        assertTrue(texts.contains("评分：8.6"));
        assertTrue(texts.contains("小熊第一次独自走进森林，遇到了许多新朋友。"));
        VideoView video = details.findViewById(R.id.video_view);
        // The server names a video's files by post id and a count from 1, so the first file of
        // post 101 is /video/101-1.mp4.
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/video/101-1.mp4"));
        assertTrue(video.isPlaying());
    }

    @Test
    public void aVideoWithoutFilesShowsNoData() throws Exception {
        final EmployeeMainActivity ads = category(6, "广告");
        Screens.idleUntil(() -> Screens.texts(ads).contains("新品发布预告"));
        Screens.click(ads, "新品发布预告");
        // The toast is polled, because it appears only once the detail reply has been delivered.
        Screens.idleUntil(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        // Null means the tap opened no player.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aRowWithoutCategoryShowsAndPlaysAsNone() throws Exception {
        final Activity launcher = Screens.launch();
        // A video with no cates shows "无" in place of a category name and passes the same text as
        // the type extra.
        Screens.idleUntil(() -> Screens.texts(launcher).contains("无  &  02‘30"));
        Screens.click(launcher, "无题短片");
        assertEquals("无", Screens.nextStarted().getStringExtra("type"));
    }
}
