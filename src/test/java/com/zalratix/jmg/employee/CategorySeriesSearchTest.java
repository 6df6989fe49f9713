/*
 * Robolectric tests that drive the category, series and search screens against the server
 * Screens.startServer brings up before each test. Each test launches a screen and waits with
 * Screens.idleUntil until the expected text shows, then asserts on list contents and on the Intent
 * the next click starts. Series rows are read by asking the ListView's adapter for each view. The
 * search tests cover EmployeeSearchActivity's list, its length format, its empty-keyword check and
 * its step into the player.
 */
package com.zalratix.jmg.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategorySeriesSearchTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test so each one starts against a running server.
        Screens.startServer();
    }

    @Test
    public void categoriesTabOpensACategorysVideos() throws Exception {
        final Activity launcher = Screens.launch();
        Screens.click(launcher, "分类");
        // Waiting for one label ensures the first page's reply was bound before the other labels
        // are checked.
        Screens.idleUntil(() -> Screens.texts(launcher).contains("#旅行#"));
        assertTrue(Screens.texts(launcher).containsAll(Arrays.asList("#动画#", "#搞笑#", "#创意#", "#广告#")));
        // Scrolling to the first page's footer asks for the short second page.
        RecyclerView grid = ((MainActivity) launcher).getSupportFragmentManager().getFragments().get(4).getView().findViewById(R.id.my_list_view_tourst);
        VideoListTest.scrollToTheFooterTwice(grid);
        Screens.idleUntil(() -> Screens.texts(launcher).contains("#音乐#"));
        assertEquals(6, grid.getAdapter().getItemCount());
        Screens.click(launcher, "#旅行#");
        Intent intent = Screens.nextStarted();
        // A category opens with its id in myvalue and its name in myname.
        assertEquals(5, intent.getIntExtra("myvalue", 0));
        assertEquals("旅行", intent.getStringExtra("myname"));

        final Activity category = Screens.start(EmployeeMainActivity.class, intent);
        Screens.idleUntil(() -> Screens.texts(category).contains("草原骑行七日"));
        assertTrue(Screens.texts(category).contains("城市漫游：老街的早晨"));
        // A video from another category must not appear, which shows the list is filtered by the
        // id.
        assertFalse(Screens.texts(category).contains("小熊的森林冒险"));
        assertEquals("旅行", ((TextView) category.findViewById(R.id.lin_name)).getText().toString());
        assertEquals(1, ((ViewGroup) category.findViewById(R.id.ad_container_layout)).getChildCount());
        category.findViewById(R.id.back_home).performClick();
        // back_home does nothing but finish the activity.
        assertTrue(category.isFinishing());
    }

    @Test
    public void categoryGridShowsRenamedLabelsAndOpensByTheRealName() throws Exception {
        final Activity activity = Screens.start(EmployeeMainActivity2.class, new Intent());
        Screens.idleUntil(() -> Screens.texts(activity).contains("原创恶搞"));
        VideoListTest.scrollToTheFooterTwice(activity.findViewById(R.id.my_list_view_tourst));
        Screens.idleUntil(() -> Screens.texts(activity).contains("音乐"));
        assertTrue(Screens.texts(activity).containsAll(Arrays.asList("动画", "原创恶搞", "头脑风暴", "旅行游览", "最新广告")));
        assertEquals(6, ((RecyclerView) activity.findViewById(R.id.my_list_view_tourst)).getAdapter().getItemCount());
        assertFalse(Screens.texts(activity).contains("创意"));
        // The label 原创恶搞 is shown for the category named 搞笑 with id 8; the intent must carry the
        // name and id, not the label.
        Screens.click(activity, "原创恶搞");
        Intent intent = Screens.nextStarted();
        assertEquals(8, intent.getIntExtra("myvalue", 0));
        assertEquals("搞笑", intent.getStringExtra("myname"));
    }

    /** The rows of a series screen, as its list binds them. */
    private static List<View> rows(XiTestActivity series) {
        ListView list = series.findViewById(R.id.my_list_view_tourst);
        List<View> rows = new ArrayList<>();
        // getView with a null convertView builds a fresh row per position, so rows can be read
        // without layout; the null check gives no rows before the adapter is set.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void seriesListOpensEpisodesOfEveryPostInOrderAndPlaysOne() throws Exception {
        final Activity launcher = Screens.launch();
        Screens.click(launcher, "系列");
        Screens.idleUntil(() -> Screens.texts(launcher).contains("小猪旅行记"));
        assertTrue(Screens.texts(launcher).contains("已更新至5集"));
        assertTrue(Screens.texts(launcher).contains("小猪带着背包走遍世界，每集一座城市。"));
        Screens.click(launcher, "小猪旅行记");
        Intent intent = Screens.nextStarted();
        assertEquals(1, intent.getIntExtra("myvalue", 0));

        final XiTestActivity series = Screens.start(XiTestActivity.class, intent);
        // Five rows means the episodes of every post were gathered; the titles check next confirms
        // their order.
        Screens.idleUntil(() -> rows(series).size() == 5);
        List<String> titles = new ArrayList<>();
        for (View row : rows(series)) {
            titles.add(text(row, R.id.title));
        }
        assertEquals(Arrays.asList("第1集  出发", "第2集  海边小镇", "第3集  雪山脚下", "第4集  沙漠驼队", "第5集  回家"), titles);
        View third = rows(series).get(2);
        assertEquals("更新时间2018-06-15", text(third, R.id.time));
        // The hours form, as 3725 seconds would give: 1 hour, 2 minutes, 5 seconds.
        assertEquals("01‘02‘‘05", text(third, R.id.info2));

        // The row's lin_control view, not the row itself, starts playback.
        rows(series).get(3).findViewById(R.id.lin_control).performClick();
        Intent play = Screens.nextStarted();
        assertEquals(MediaPlayDetailsActivity.class.getName(), play.getComponent().getClassName());
        // The player title joins number and name with a dash, unlike the row's two spaces.
        assertEquals("第4集-沙漠驼队", play.getStringExtra("titles"));
        assertEquals("动画", play.getStringExtra("type"));
        assertEquals("小猪带着背包走遍世界，每集一座城市。", play.getStringExtra("intro"));
        assertTrue(play.getStringExtra("url").endsWith("/video/ep1004.mp4"));
        int rating = Integer.parseInt(play.getStringExtra("rating"));
        // The rating comes from the server, so only its range is checked.
        assertTrue(rating >= 5 && rating <= 9);
    }

    @Test
    public void unknownSeriesShowsNoRows() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XiTestActivity.class);
        intent.putExtra("myvalue", 99);
        intent.putExtra("myname", "不存在");
        final XiTestActivity series = Screens.start(XiTestActivity.class, intent);
        // With no row to wait for, a fixed 1.5 second wait gives any reply time to arrive before
        // asserting.
        final long end = System.currentTimeMillis() + 1500;
        Screens.idleUntil(() -> System.currentTimeMillis() > end);
        assertTrue(rows(series).isEmpty());
        // With no data, the loading view stays visible.
        assertEquals(View.VISIBLE, series.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void searchButtonOpensSearchThatListsAndPlaysMatches() throws Exception {
        final Activity category = VideoListTest.category(16, "动画");
        category.findViewById(R.id.jump_search).performClick();
        Intent intent = Screens.nextStarted();
        // The category screen opens search with an empty keyword.
        assertEquals("", intent.getStringExtra("myvalue"));

        final Activity search = Screens.start(EmployeeSearchActivity.class, intent);
        ((EditText) search.findViewById(R.id.search_edit)).setText("森林");
        search.findViewById(R.id.search_btn).performClick();
        final RecyclerView list = search.findViewById(R.id.my_list_view_tourst);
        Screens.idleUntil(() -> Screens.texts(search).contains("森林音乐会"));
        // Two videos match 森林.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(Screens.texts(search).contains("小熊的森林冒险"));
        // The second line is the first category, two spaces, &, two spaces and the length; 04‘02
        // is what a 242-second video formats to.
        assertTrue(Screens.texts(search).contains("动画  &  04‘02"));

        // A tap goes through the detail request first, so the next Intent is the player's.
        Screens.click(search, "森林音乐会");
        Intent play = Screens.nextStarted();
        assertEquals(MediaPlayDetailsActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("森林音乐会", play.getStringExtra("titles"));
        // The type extra comes from the row's category, not from the detail reply.
        assertEquals("动画", play.getStringExtra("type"));
    }

    @Test
    public void searchRefusesAnEmptyKeyword() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmployeeSearchActivity.class);
        intent.putExtra("myvalue", "");
        final Activity search = Screens.start(EmployeeSearchActivity.class, intent);
        search.findViewById(R.id.search_btn).performClick();
        // Checked right after the click because the keyword check runs before any request.
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        // A request sent by mistake would finish within this second and fill the list, so an empty
        // list shows none went out.
        final long end = System.currentTimeMillis() + 1000;
        Screens.idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.my_list_view_tourst)).getAdapter().getItemCount());
    }
}
