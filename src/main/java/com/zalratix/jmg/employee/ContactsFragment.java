/*
 * Shows category entries in a two-column grid with pull-to-refresh and paged loading, and opens
 * EmployeeMainActivity for a tapped entry. getList asks WebManager for the next page using the p
 * and size parameters. It parses the reply's data into MccateList entries with Gson, merges them
 * into MCListData, and marks the list complete when a page comes back short. The adapter works out
 * its rows and its footer from MCListData, isComplete and PAGE_SIZE, and the scroll listener
 * fetches the next page when the footer is the last fully visible row. Refresh, scrolling and the
 * connectivity receiver all share pagerIndex, MCListData, isComplete, mIsRefreshing and the
 * adapter's loading flag.
 */
package com.zalratix.jmg.employee;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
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
import com.zalratix.jmg.employee.db.MccateList;
import com.zalratix.jmg.employee.utils.ImageLoaderUtil;
import com.zalratix.jmg.employee.web.WebManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

@SuppressLint("ValidFragment")
public class ContactsFragment extends Fragment  implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Inflated once and kept, so later onCreateView calls return the same view without running
     * initView again.
     */
    private View mainView ;
    private RecyclerView my_list_view_tourst;
    private LinearLayout lin2;
    private SwipeRefreshLayout main_refresh_layout_tourst;
    private LinearLayout list_con2;
    private MyAdapter2 mesageAdapter;
    private boolean mIsRefreshing;
    ArrayList<MccateList> data;
    GridLayoutManager mgr;
    ConnectionChangeReceiver myReceiver;
    int lastVisibleItem;
    int totalItemCount;
    View loadingView;
    /**
     * Set from the latest page's size. While true, it removes the footer row, and the scroll
     * listener never finds the remainder of 1 it needs to load more.
     */
    boolean isComplete ;//是否加载完成
    /**
     * Backing list for the adapter. Entries stay in the order their pages arrived.
     */
    private ArrayList<MccateList> MCListData = new ArrayList<>();
    /**
     * Number of the last page requested, with 0 meaning none yet. getList increments it before
     * building the request, so the first request sends p=1.
     */
    private int pagerIndex = 0;
    private int PAGE_SIZE = 5;
    Response.ErrorListener defaultErrorListener;
    /**
     * Every failed page request is passed to this listener after the refresh spinner has been
     * cleared.
     */
    public ContactsFragment(Response.ErrorListener defaultErrorListener){
        this.defaultErrorListener = defaultErrorListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        if (mainView==null){
            mainView=inflater.inflate(R.layout.activity_employee_main_fram, container,false);
            initView();
        }
        return mainView;
    }
    private void unregisterReceiver() {
        this.getActivity().unregisterReceiver(this.myReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initView, which runs only on the first view creation.
        unregisterReceiver();
    }
    private void registerReceiver() {
        // 创建IntentFilter并且只添加了一个action
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        this.myReceiver = new ConnectionChangeReceiver();
        this.getActivity().registerReceiver(myReceiver, filter);
    }
    void initView() {
        main_refresh_layout_tourst = mainView.findViewById(R.id.main_refresh_layout_tourst);
        my_list_view_tourst = mainView.findViewById(R.id.my_list_view_tourst);
        loadingView = mainView.findViewById(R.id.loading);
        mesageAdapter = new MyAdapter2();
        lin2 = mainView.findViewById(R.id.lin2);
        my_list_view_tourst.setHasFixedSize(true);
        main_refresh_layout_tourst.setOnRefreshListener(this);
        main_refresh_layout_tourst.setColorSchemeResources(
                android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // initView starts no request itself, so page 1 is loaded by this receiver on a connected
        // broadcast while pagerIndex is still 0, or else by a pull-to-refresh.
        registerReceiver();
        // Two columns. No span size lookup is set, so the footer row fills a single cell like any
        // entry.
        mgr = new GridLayoutManager(getActivity(), 2);
        my_list_view_tourst.setLayoutManager(mgr);

        my_list_view_tourst.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true swallows every touch while a pull-to-refresh is running, so the
                // grid can be neither scrolled nor tapped until the response or its failure
                // clears the flag.
                return ContactsFragment.this.mIsRefreshing;
            }
        });
        my_list_view_tourst.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // onScrolled runs many times in one fling, so the ad is rolled here, once for each
                // scroll that the user starts.
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING && randomToClickAd()){
                    TestMan.getInstance(getActivity(),"YOUR_AD_APP_KEY","yyb",1).show(getActivity());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = mgr.findLastCompletelyVisibleItemPosition();
                totalItemCount =  mgr.getItemCount();
                // With fewer rows than PAGE_SIZE there is only one short page and no footer, so
                // nothing more is loaded.
                if (totalItemCount >= PAGE_SIZE) {

                    // The count includes the footer row whenever the list holds at least PAGE_SIZE
                    // entries and is not complete. For example, 5 entries plus the footer give 6,
                    // and 6 % 5 is 1. The load starts only when that footer, at index 5, is the
                    // last fully visible item, and no page is loading.
                    if (totalItemCount % PAGE_SIZE == 1) {
                        if (lastVisibleItem == totalItemCount - 1 && !mesageAdapter.loading) {
                            mesageAdapter.setLoading(true);
                            getList();
                        }
                    }
                }
            }
        });
        my_list_view_tourst.setAdapter(mesageAdapter);
    }
    /**
     * Math.random() is in [0,1), so the product is in [0,8) and truncates to one of 0 to 7 with
     * equal chance. For example, 1.6 truncates to 1 and gives true, so about one call in eight
     * returns true.
     */
    private boolean randomToClickAd(){

        double random = (Math.random()) * 8;
        return ((int)random == 1);
    }
    private void getList() {
        try {
            Map<String, String> params = new HashMap<String, String>();
            // Pre-increment: after onRefresh resets the index to 0, this sends p=1 and leaves
            // pagerIndex at 1, which the response handler checks to decide whether to clear the
            // list.
            params.put("p", "" + (++pagerIndex));
            params.put("size", "" + PAGE_SIZE);
            WebManager.getInstance(getActivity()).getAllData(params, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    Log.d("", "ddddddd=" + response);
                    try {
                        // A JSONException while parsing skips both the list update and hiding
                        // loadingView, but the refresh state below is still cleared.
                        HttpListResponse info = new HttpListResponse(response.toString());

                        Gson gson = new Gson();
                        data = gson.fromJson(info.getData().toString(), new TypeToken<ArrayList<MccateList>>() {
                        }.getType());
                        if (data != null){
                            // Page 1 replaces the whole list, later pages are appended, and a
                            // short page is the last. A null parse result leaves the current list
                            // untouched.
                            if (pagerIndex == 1) {
                                MCListData.clear();
                            }
                            MCListData.addAll(data);
                            isComplete = data.size() < PAGE_SIZE;
                            // The loading flag is cleared before notifying, so the rebound footer
                            // shows its finish text instead of the progress view.
                            mesageAdapter.setLoading(false);
                            mesageAdapter.notifyDataSetChanged();
                        }
                        // Runs after any reply that parses, even when the Gson result is null.
                        loadingView.setVisibility(View.GONE);

                    } catch (JSONException e) {
                    }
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
    @Override
    public void onRefresh() {
        // The same one-in-eight roll as on a drag decides whether TestMan's show is called before
        // refreshing.
        if(randomToClickAd()){
            TestMan.getInstance(getActivity(),"YOUR_AD_APP_KEY","yyb",1).show(getActivity());
        }
        this.mIsRefreshing = true;
        // Resetting to 0 makes getList request page 1, and its response then replaces MCListData
        // instead of appending.
        pagerIndex = 0;
        getList();
    }
    /**
     * Rows are the MCListData entries in order, plus one footer row at the end while more pages
     * may follow.
     */
    private class MyAdapter2 extends RecyclerView.Adapter<MyAdapter2.ViewHolder> {
        private static final int TYPE_HEADER = 0;
        private final static int TYPE_ITEM = 1;
        /**
         * 元素类型：列表尾部
         */
        private static final int TYPE_FOOT = 2;
        private TextView text1;
        private boolean loading = false;
        private boolean finishing = false;
        private int ss = 0;

        @Override
        public int getItemViewType(int position) {
            // 如果是列表尾部，则返回 TYPE_FOOT
            // 对应的行按 Foot 样式填充
            if (!isComplete && MCListData.size() >= PAGE_SIZE && getItemCount() - 1 == position) {
                return TYPE_FOOT;
            }
            // 如果是列表原有元素，则返回 TYPE_ITEM
            // 对应的行按原有布局填充
            else
                return TYPE_ITEM;
        }

        /**
         * 视图持有器
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            protected ViewHolder(View itemView) {
                super(itemView);
            }

            protected void update(int position) {
            }
        }

        /**
         * 列表元素对应的视图持有器
         */
        public class ItemViewHolder extends ViewHolder implements View.OnClickListener {

            TextView names;
            ImageView images;

            protected ItemViewHolder(View itemView) {
                super(itemView);
                names = itemView.findViewById(R.id.names);
                images = itemView.findViewById(R.id.images);
                itemView.setOnClickListener(this);
            }

            @Override
            protected void update(int position) {
                // The category name is shown between '#' marks.
                names.setText("#" + MCListData.get(position).getCatename() + "#");
                ImageLoaderUtil.displayImage(MCListData.get(position).getIcon(),  images, R.color.black,null);
                // Keeps the adapter position on the view so the click handler can find the entry.
                itemView.setTag(position);
            }

            @Override
            public void onClick(View v) {
                // Reads the stored position back and uses it to send the entry's cateid as myvalue
                // and its catename as myname.
                int index = Integer.valueOf(itemView.getTag().toString());
                Intent intent=new Intent(getActivity(), EmployeeMainActivity.class);
                intent.putExtra("myvalue", MCListData.get(index).getCateid());
                intent.putExtra("myname", MCListData.get(index).getCatename());
                ContactsFragment.this.startActivity(intent);
            }
        }

        /**
         * 列表尾部对应的视图持有器
         */
        public class FootViewHolder extends ViewHolder {
            View item_load_more_icon_loading;
            TextView item_load_more_icon_finish;

            protected FootViewHolder(View itemView) {
                super(itemView);
                item_load_more_icon_finish = itemView.findViewById(R.id.item_load_more_icon_finish);
                item_load_more_icon_loading = itemView.findViewById(R.id.item_load_more_icon_loading);
            }

            @Override
            protected void update(int position) {
                // The two views show opposite states: the progress view while a page is loading,
                // and the finish text otherwise.
                item_load_more_icon_loading.setVisibility(loading ? View.VISIBLE : View.GONE);
                item_load_more_icon_finish.setVisibility(loading ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (TYPE_ITEM == viewType) {
                return new ItemViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_layout_message_info2, parent, false));
            } else if (TYPE_FOOT == viewType) {
                return new FootViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_food_hotel_load_more3, parent, false));
            }
            return null;
        }

        /**
         * 设置是否正在加载
         *
         * @param loading 是否在加载状态
         */
        public void setLoading(boolean loading) {
            this.loading = loading;
        }

        /**
         * 是否正在结束
         */
        public void setFinishing(boolean finishing) {
            this.finishing = finishing;
        }

        /**
         * 是否正在结束
         */
        public boolean isFinishing() {
            return finishing;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Each holder type fills its own row. ItemViewHolder reads MCListData at this
            // position, while FootViewHolder reads only the loading flag.
            holder.update(position);
        }


        @Override
        public int getItemCount() {
            // Empty or null gives 0 rows. When not complete, 3 entries give 3 rows with no footer
            // and 10 entries give 11. When complete, the count is just the entry count.
            return MCListData == null || MCListData.size() == 0 ? 0
                    : (!isComplete ? (MCListData.size() < PAGE_SIZE ? MCListData
                    .size() : MCListData.size() + 1) : (isComplete ? MCListData
                    .size() : MCListData.size() + 1));
        }
    }
    /**
     * Registered in initView for CONNECTIVITY_ACTION and removed in onDestroy.
     */
    class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 获取网络连接管理的对象
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            //获取移动网络的状态
            NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            //获取wifi网络状态
            NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            //移动网络没有连接上并且wifi网络也没有连接上
            if ((mobNetInfo == null || !mobNetInfo.isConnected()) && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
                //没有网络
                Toast.makeText(context, "网络不可以用", Toast.LENGTH_SHORT).show();
            } else if (pagerIndex == 0) {
                // A change that leaves mobile data or Wi-Fi connected loads the first page,
                // unless it has been already.
                getList();
            }
        }
    }
}
