/*
 * Robolectric tests of how the screens react when the network or server fails, plus the contact
 * screen's two tabs. Some tests stop the API server with ApiServer.stop and restart it in a
 * finally block so later tests find it running. Others reshape the ConnectivityManager shadow to
 * fake a Wi-Fi-only device or no network at all. Failure handling is judged by the dialogs shown,
 * the latest toast, the refresh spinners and the lists' item counts.
 */
package com.zalratix.jmg.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.TimeoutError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class FailureContactTest {

    @Before
    public void setUp() throws Exception {
        Screens.startServer();
    }

    @Test
    public void refusedConnectionOpensTheNoNetworkDialog() throws Exception {
        // With the server stopped, every request the launcher sends fails with a refused
        // connection.
        ApiServer.stop();
        try {
            Screens.launch();
            // At least two dialogs must have been shown before they are inspected.
            Screens.idleUntil(() -> ShadowDialog.getShownDialogs().size() >= 2);
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            Dialog first = dialogs.get(0);
            assertTrue(first instanceof BottomDialog);
            assertEquals("亲，好像没有连网哦，去打开好吗？", ((TextView) first.findViewById(R.id.dialog_content_tv)).getText().toString());
            TextView submit = first.findViewById(R.id.submit_btn);
            assertEquals("确认", submit.getText().toString());
            submit.performClick();
            // Confirming starts the system settings screen and closes the dialog.
            assertEquals(Settings.ACTION_SETTINGS, Screens.nextStarted().getAction());
            assertFalse(first.isShowing());

            Dialog second = dialogs.get(1);
            assertEquals("取消", ((TextView) second.findViewById(R.id.cancel_btn)).getText().toString());
            // The second dialog is closed through its cancel button.
            second.findViewById(R.id.cancel_btn).performClick();
            assertFalse(second.isShowing());
        } finally {
            // Restarting in finally keeps the server up for later tests even when an assertion
            // fails.
            Screens.startServer();
        }
    }

    @Test
    public void aFailedRefreshStopsTheSpinnerOfEveryList() throws Exception {
        MainActivity launcher = (MainActivity) Screens.launch();
        List<SwipeRefreshLayout.OnRefreshListener> screens = new ArrayList<>();
        final List<SwipeRefreshLayout> spinners = new ArrayList<>();
        // Every tab fragment is both the refresh listener and the holder of its own
        // SwipeRefreshLayout.
        for (Fragment fragment : launcher.getSupportFragmentManager().getFragments()) {
            screens.add((SwipeRefreshLayout.OnRefreshListener) fragment);
            spinners.add(fragment.getView().findViewById(R.id.main_refresh_layout_tourst));
        }
        // Two standalone list screens join the tabs so all of them are refreshed the same way.
        for (BaseActivity activity : new BaseActivity[]{VideoListTest.category(16, "动画"), Screens.start(EmployeeMainActivity2.class, new Intent())}) {
            screens.add((SwipeRefreshLayout.OnRefreshListener) activity);
            spinners.add(activity.findViewById(R.id.main_refresh_layout_tourst));
        }
        // Stopped only after every screen is built, so only the refreshes fail.
        ApiServer.stop();
        try {
            for (int i = 0; i < screens.size(); i++) {
                // The spinner is turned on by hand, as a pull would do, then onRefresh sends a
                // request that will fail.
                spinners.get(i).setRefreshing(true);
                screens.get(i).onRefresh();
            }
            // Passes only once each screen's failure handling has turned its own spinner off.
            Screens.idleUntil(() -> spinners.stream().noneMatch(SwipeRefreshLayout::isRefreshing));
        } finally {
            Screens.startServer();
        }
    }

    @Test
    public void aWifiOnlyDeviceLoadsEveryList() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No mobile network with a connected Wi-Fi must still count as online.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity launcher = (MainActivity) Screens.launch();
        final List<RecyclerView> lists = new ArrayList<>();
        for (Fragment fragment : launcher.getSupportFragmentManager().getFragments()) {
            lists.add(fragment.getView().findViewById(R.id.my_list_view_tourst));
        }
        lists.add(VideoListTest.category(5, "旅行").findViewById(R.id.my_list_view_tourst));
        // The five tab lists and one category list must each show at least one item.
        Screens.idleUntil(() -> lists.stream().allMatch(list -> list.getAdapter().getItemCount() > 0));
    }

    @Test
    public void timeoutShowsAToastAndNoDialog() throws Exception {
        EmployeeMainActivity activity = VideoListTest.category(16, "动画");
        // A timeout is fed straight into the error listener, with no request made.
        activity.defaultErrorListener.onErrorResponse(new TimeoutError());
        assertEquals("服务器连接超时", ShadowToast.getTextOfLatestToast());
        // A timeout must show only the toast and open no dialog.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void offlineBroadcastShowsAToastAndAsksForNothing() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            // Both network types are reported disconnected before the category screen starts.
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        final EmployeeMainActivity activity = VideoListTest.category(16, "动画");
        final long end = System.currentTimeMillis() + 1500;
        Screens.idleUntil(() -> System.currentTimeMillis() > end);
        // The offline toast is expected after the wait, and the list stays empty.
        assertEquals("网络不可以用", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.my_list_view_tourst)).getAdapter().getItemCount());
    }

    @Test
    public void contactTabsSwitchTheListsAndTheirColours() throws Exception {
        Activity activity = Screens.start(ContactActivity.class, new Intent());
        TextView tab1 = activity.findViewById(R.id.caontact1);
        TextView tab2 = activity.findViewById(R.id.caontact2);
        View list1 = activity.findViewById(R.id.data_list1);
        View list2 = activity.findViewById(R.id.data_list2);
        int green = activity.getResources().getColor(R.color.color_green_emp);
        int dark = activity.getResources().getColor(R.color.color_blake);
        // The first tab's list is filled on start with five identical rows.
        assertEquals(5, Screens.texts(activity).stream().filter("客服专员：在线为您解答"::equals).count());
        assertEquals(View.GONE, list2.getVisibility());

        tab2.performClick();
        assertEquals(View.VISIBLE, list2.getVisibility());
        assertEquals(View.GONE, list1.getVisibility());
        assertEquals(green, tab2.getCurrentTextColor());
        assertEquals(dark, tab1.getCurrentTextColor());
        // The second list's rows need a wait before they appear, unlike the first list's.
        Screens.idleUntil(() -> Screens.texts(activity).contains("商务合作：欢迎来信洽谈"));
        assertEquals(5, Screens.texts(activity).stream().filter("商务合作：欢迎来信洽谈"::equals).count());

        // Switching back restores the first list and gives the green colour back to the first tab.
        tab1.performClick();
        assertEquals(View.VISIBLE, list1.getVisibility());
        assertEquals(View.GONE, list2.getVisibility());
        assertEquals(green, tab1.getCurrentTextColor());
        assertEquals(dark, tab2.getCurrentTextColor());
    }
}
