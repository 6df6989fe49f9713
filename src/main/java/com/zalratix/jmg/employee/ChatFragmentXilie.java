/*
 * Shows a paged, pull-to-refresh list of series fetched from the server ten at a time, and opens
 * XiTestActivity when a row is tapped. getList increments pagerIndex, appends the parsed
 * McxilieMode items to MCMcxilieModeData and tells MyAdapter2 which rows changed. The adapter
 * reads that same list and isComplete to decide whether a trailing footer row exists. A load
 * starts from a connected broadcast while pagerIndex is still 0, from onRefresh, or from the
 * scroll listener when the footer is fully visible. onRefresh clears the list, the counters and
 * the adapter flags before asking for page 1 again.
 */
package com.zalratix.jmg.employee;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.leying.advert.TestMan;
import com.zalratix.jmg.employee.bean.http.HttpListResponse;
import com.zalratix.jmg.employee.bean.http.HttpResponse;
import com.zalratix.jmg.employee.db.McPlaycateList;
import com.zalratix.jmg.employee.db.McxilieMode;
import com.zalratix.jmg.employee.db.mVideo;
import com.zalratix.jmg.employee.utils.ImageLoaderUtil;
import com.zalratix.jmg.employee.web.WebManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * The ValidFragment lint check is silenced because the only constructor takes the error listener
 * as an argument.
 */
@SuppressLint("ValidFragment")
public class ChatFragmentXilie extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout main_refresh_layout_tourst;
    private RecyclerView my_list_view_tourst;
    private MyAdapter2 mesageAdapter;
    int lastVisibleItem;
    /**
     * Every loaded item in page order; the adapter binds rows from it by position, and only
     * onRefresh clears it.
     */
    private ArrayList<McxilieMode> MCMcxilieModeData = new ArrayList<>();
    /**
     * Adapter position where the latest page after the first was inserted; it starts at 0 and
     * grows by PAGE_SIZE for each later page.
     */
    private int startInt = 0;
    /**
     * Set when a response holds fewer than PAGE_SIZE items; while it is true, the adapter counts
     * no footer row.
     */
    boolean isComplete;
    /**
     * Number of the last page requested; 0 means nothing has been requested since creation or the
     * last refresh.
     */
    private int pagerIndex = 0;
    /**
     * Sent to the server as the page size, and used by the footer and load-more checks.
     */
    private int PAGE_SIZE = 10;
    private LinearLayoutManager mLayoutManager;
    private LinearLayout list_con2;
    private View mainView;
    int intData;
    View loadingView;
    private LinearLayout lin2;
    int totalItemCount;
    ConnectionChangeReceiver myReceiver;
    /**
     * Items parsed from the most recent page response.
     */
    ArrayList<McxilieMode> data;
    /**
     * Parsed result of the latest getVideoPath response.
     */
    McPlaycateList data1;
    /**
     * True from onRefresh until that request's response or error arrives; the list's touch
     * listener reads it.
     */
    private boolean mIsRefreshing;
    Response.ErrorListener defaultErrorListener;


    /**
     * getList calls this listener after it stops the refresh indicator, and getVideoPath hands it
     * straight to WebManager.
     */
    public ChatFragmentXilie(Response.ErrorListener defaultErrorListener) {
        this.defaultErrorListener = defaultErrorListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once. Later calls return the same mainView, so
        // initView and its receiver registration are not repeated when the view is re-created.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.activity_employee_main_fram, container, false);
            initView();
        }

        return mainView;
    }

    private void unregisterReceiver() {
        getActivity().unregisterReceiver(myReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initView; because mainView is kept, the receiver stays
        // registered until the fragment itself is destroyed.
        unregisterReceiver();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        myReceiver = new ConnectionChangeReceiver();
        getActivity().registerReceiver(myReceiver, filter);
    }

    private boolean randomToClickAd() {
        // Math.random() * 8, truncated, gives 0 to 7 with equal chance, so the result is true
        // about one time in eight.
        int m = (int) (Math.random() * 8);
        return m == 1;
    }

    void initView() {
        main_refresh_layout_tourst = mainView.findViewById(R.id.main_refresh_layout_tourst);
        my_list_view_tourst = mainView.findViewById(R.id.my_list_view_tourst);
        loadingView = mainView.findViewById(R.id.loading);
        mesageAdapter = new MyAdapter2();
        lin2 = mainView.findViewById(R.id.lin2);

        my_list_view_tourst.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        my_list_view_tourst.setLayoutManager(mLayoutManager);
        my_list_view_tourst.setItemAnimator(new DefaultItemAnimator());
        main_refresh_layout_tourst.setOnRefreshListener(this);
        main_refresh_layout_tourst.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        // No other step in initView starts a load; while pagerIndex is 0, a connected broadcast
        // received from here on requests the first page.
        registerReceiver();
        my_list_view_tourst.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so the list ignores input until the refresh
                // response or its failure clears mIsRefreshing.
                return mIsRefreshing;
            }
        });
        my_list_view_tourst.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // onScrolled fires many times during one scroll, so the 1-in-8 chance is rolled
                // here, once for each scroll that the user starts.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && randomToClickAd()) {
                    TestMan.getInstance(getActivity(), "YOUR_AD_APP_KEY", "yyb", 1).show(getActivity());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = mLayoutManager.findLastCompletelyVisibleItemPosition();
                totalItemCount = mLayoutManager.getItemCount();
                // The item count includes the footer row. After full pages of 10, the count is 11,
                // 21, 31, and so on, so % PAGE_SIZE == 1. A short last page, such as 25 items
                // giving a count of 25 as the footer goes, stops further loading.
                if (totalItemCount >= PAGE_SIZE && totalItemCount % PAGE_SIZE == 1) {
                    // The load starts only when the footer row, the last position, is completely
                    // visible and no page is loading.
                    if (lastVisibleItem == totalItemCount - 1 && !mesageAdapter.loading) {
                        // Setting the flag before the request keeps later onScrolled calls from
                        // starting a second request for the same page.
                        mesageAdapter.setLoading(true);
                        //到底加载更多
                        getList();
                    }
                }
            }

        });
        my_list_view_tourst.setAdapter(mesageAdapter);
    }

    private void getList() {
        try {
            Map<String, String> params = new HashMap<>();
            // Pre-increment: the first call after creation or a refresh sends p=1, and the next
            // sends p=2.
            params.put("p", ++pagerIndex + "");
            params.put("size", PAGE_SIZE + "");
            WebManager.getInstance(getActivity()).getXiLieData(params, new Response.Listener() {
                @Override
                public void onResponse(final Object o) {
                    Log.d("", "ddddddd=" + o);
                    try {
                        // The body is wrapped in HttpListResponse, and Gson turns its data part
                        // into a list of McxilieMode.
                        HttpListResponse response = new HttpListResponse(o.toString());
                        Gson gson = new Gson();
                        data = gson.fromJson(response.getData().toString(), new TypeToken<ArrayList<McxilieMode>>() {
                        }.getType());
                        if (data != null) {
                            MCMcxilieModeData.addAll(data);
                            // A short page is the last one, and the footer goes.
                            isComplete = data.size() < PAGE_SIZE;
                            // Clearing the flag lets the footer show its finish text and lets the
                            // next bottom scroll load again.
                            mesageAdapter.setLoading(false);
                            // Page 1 redraws everything. Each later page moves startInt on by
                            // PAGE_SIZE, so page 2 inserts from position 10.
                            if (pagerIndex == 1) {
                                mesageAdapter.notifyDataSetChanged();
                            } else {
                                startInt = startInt + PAGE_SIZE;
                                mesageAdapter.notifyItemRangeInserted(startInt, data.size());
                                // The footer now follows them: it shows its text again, or is
                                // removed.
                                if (isComplete) {
                                    // For example, a second page of 4 items inserts rows 10 to 13
                                    // and removes the footer at position 14.
                                    mesageAdapter.notifyItemRemoved(startInt + data.size());
                                } else {
                                    mesageAdapter.notifyItemChanged(startInt + data.size());
                                }
                            }
                        }
                        // The full-screen loading view is hidden after the first response that
                        // parses.
                        loadingView.setVisibility(View.GONE);
                    } catch (JSONException e) {
                    }

                    // Reached even when parsing throws JSONException, so the spinner and the touch
                    // block end once any response arrives.
                    mIsRefreshing = false;
                    main_refresh_layout_tourst.setRefreshing(false);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request ends a refresh too, before the failure is reported.
                    mIsRefreshing = false;
                    main_refresh_layout_tourst.setRefreshing(false);
                    defaultErrorListener.onErrorResponse(error);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the play details of one post id. When the response has at least one video, it
     * passes the first video's URL and title, with the rating and intro, to playJump together with
     * stype. Otherwise it shows a no-data toast.
     */
    private void getVideoPath(int pathId, final String stype) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("postid", pathId + "");
            WebManager.getInstance(getActivity()).getPathId(params, new Response.Listener() {
                @Override
                public void onResponse(final Object o) {
                    Log.d("", "ddddddd=" + o);
                    try {
                        HttpResponse response = new HttpResponse(o.toString());
                        Gson gson = new Gson();
                        data1 = gson.fromJson(response.getData().toString(), McPlaycateList.class);
                        if (data1 != null && data1.getContent().getVideo().size() > 0) {
                            String urls = data1.getContent().getVideo().get(0).getQiniu_url();
                            String titles = data1.getContent().getVideo().get(0).getTitle();
                            String ratings = data1.getRating() + "";
                            String intros = data1.getIntro();
                            playJump(urls,titles,stype,ratings,intros);

                        } else {
                            Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_SHORT).show();
                        }
                        loadingView.setVisibility(View.GONE);
                    } catch (JSONException e) {
                    }
                }
            }, defaultErrorListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW for video/mp4; if starting it throws, for
     * example when no app matches, a toast is shown instead.
     */
    private void play(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/mp4");
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens XiTestActivity with the details as string extras named url, titles, type, rating and
     * intro; any exception from startActivity becomes a toast.
     */
    private void playJump(String urls, String titles, String stype, String ratings, String intros) {
        try {
            Intent intent = new Intent(getActivity(), XiTestActivity.class);
            intent.putExtra("url", urls);
            intent.putExtra("titles", titles);
            intent.putExtra("type", stype);
            intent.putExtra("rating", ratings);
            intent.putExtra("intro", intros);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 自定义列表适配器，末尾带加载更多
     */
    private class MyAdapter2 extends RecyclerView.Adapter<MyAdapter2.ViewHolder> {
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOT = 2;
        private TextView text1;

        /**
         * The footer reads this flag to choose between spinner and finish text, and the scroll
         * listener reads it to avoid overlapping requests.
         */
        private boolean loading = false;
        /**
         * Exposed through isFinishing and reset to false by onRefresh.
         */
        private boolean finishing = false;

        @Override
        public int getItemViewType(int position) {
            // Mirrors getItemCount. A footer exists only while more pages may follow and at least
            // PAGE_SIZE items are loaded, and it is then the last position. With 10 items and
            // isComplete false, the count is 11 and position 10 is the footer.
            if (!isComplete && MCMcxilieModeData.size() >= PAGE_SIZE) {
                if (getItemCount() - 1 == position) {
                    return TYPE_FOOT;
                }
            }
            return TYPE_ITEM;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (TYPE_ITEM == viewType) {
                return new ItemViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_layout_message_info_xilie, parent, false));
            }
            if (TYPE_FOOT == viewType) {
                return new FootViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_food_hotel_load_more, parent, false));
            }
            return null;
        }

        public void setLoading(boolean loading) {
            this.loading = loading;
        }

        public void setFinishing(boolean finishing) {
            this.finishing = finishing;
        }

        public boolean isFinishing() {
            return finishing;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.update(position);
        }

        @Override
        public int getItemCount() {
            // An empty list gives no rows at all, footer included, so the list is blank while the
            // first page loads or after a refresh clears it.
            if (MCMcxilieModeData == null || MCMcxilieModeData.size() == 0) {
                return 0;
            }
            if (!isComplete) {
                // With isComplete false, 7 items give 7 rows and no footer, while 10 items give 11
                // rows.
                return MCMcxilieModeData.size() < PAGE_SIZE ? MCMcxilieModeData.size() : MCMcxilieModeData.size() + 1;
            } else if (isComplete) {
                return MCMcxilieModeData.size();
            }
            return 0;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            protected ViewHolder(View view) {
                super(view);
            }

            /**
             * Does nothing here; each row type overrides it to bind its own views.
             */
            protected void update(int position) {

            }
        }

        public class ItemViewHolder extends ViewHolder implements View.OnClickListener {

            protected ItemViewHolder(View convertView) {
                super(convertView);
                names = convertView.findViewById(R.id.names);
                images = convertView.findViewById(R.id.images);
                tishi = convertView.findViewById(R.id.tishi);
                contents = convertView.findViewById(R.id.contents);
                convertView.setOnClickListener(this);
            }

            TextView names;
            ImageView images;
            TextView tishi;
            TextView contents;

            @Override
            protected void update(int position) {
                // Binds title, content, the updated-to episode count and the cover image for the
                // item at this position.
                names.setText(MCMcxilieModeData.get(position).getTitle());
                contents.setText(MCMcxilieModeData.get(position).getContent());
                tishi.setText("已更新至" + MCMcxilieModeData.get(position).getUpdate_to() + "集");
                ImageLoaderUtil.displayImage(MCMcxilieModeData.get(position).getImage(), images, R.color.black, null);
                // The position is stored on the row so that onClick can find its item. It is set
                // again on every bind because holders are reused for other positions.
                itemView.setTag(position);
            }

            @Override
            public void onClick(View v) {
                // Opens XiTestActivity with the item's series id and title under the extras
                // myvalue and myname.
                int pos = (int) itemView.getTag();
                Intent intent = new Intent(getActivity(), XiTestActivity.class);
                intent.putExtra("myvalue", MCMcxilieModeData.get(pos).getSeriesid());
                intent.putExtra("myname", MCMcxilieModeData.get(pos).getTitle());
                startActivity(intent);
            }
        }

        public class FootViewHolder extends ViewHolder {

            TextView item_load_more_icon_finish;

            View item_load_more_icon_loading;


            protected FootViewHolder(View view) {
                super(view);
                item_load_more_icon_finish = view.findViewById(R.id.item_load_more_icon_finish);
                item_load_more_icon_loading = view.findViewById(R.id.item_load_more_icon_loading);
            }


            @Override
            protected void update(int position) {
                // The spinner shows while a page is loading, and the finish text shows otherwise.
                item_load_more_icon_loading.setVisibility(loading ? View.VISIBLE : View.GONE);
                item_load_more_icon_finish.setVisibility(!loading ? View.VISIBLE : View.GONE);
            }
        }
    }


    @Override
    public void onRefresh() {
        // The same one-in-eight chance as a drag may show an ad when a pull refresh starts.
        if (randomToClickAd()) {
            TestMan.getInstance(getActivity(), "YOUR_AD_APP_KEY", "yyb", 1).show(getActivity());
        }
        mIsRefreshing = true;
        MCMcxilieModeData.clear();
        // Resetting to 0 makes getList request p=1 and take the notifyDataSetChanged branch. The
        // adapter is told of clear() at once, so no row binds an item that is gone.
        mesageAdapter.notifyDataSetChanged();
        pagerIndex = 0;
        startInt = 0;
        // Clearing loading lets the scroll listener start load-more again on the fresh list.
        mesageAdapter.setLoading(false);
        mesageAdapter.setFinishing(false);
        getList();
    }


    /**
     * 当前监测时间点小于10，则前补0
     */
    private String fromTime(long time) {
        // Pads values of one character: 5 becomes "05", and 12 stays "12".
        if (String.valueOf(time).length() < 2) {
            return "0" + String.valueOf(time);
        }
        return String.valueOf(time);
    }

    class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The device counts as online when either the mobile or the Wi-Fi network reports
            // connected. A missing NetworkInfo counts as disconnected.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            boolean mobConnected = mobNetInfo != null && mobNetInfo.isConnected();
            boolean wifiConnected = wifiNetInfo != null && wifiNetInfo.isConnected();
            if (!mobConnected && !wifiConnected) {
                // Only a toast here; nothing is reloaded when the network drops.
                Toast.makeText(context, "网络不可以用", Toast.LENGTH_SHORT).show();
            } else if (pagerIndex == 0) {
                // A connected broadcast requests the first page, unless it has been already.
                getList();
            }
        }
    }
}
