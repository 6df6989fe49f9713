/*
 * Shows one category's posts as a paged list, loaded ten at a time from WebManager with the
 * category id from the launching intent, and opens a detail player screen for a tapped post. The
 * first page is requested by the connectivity receiver registered during setup, later pages by the
 * scroll listener when the footer row becomes fully visible, and pull-to-refresh clears everything
 * and starts again at page 1. getList, the scroll listener, onRefresh and the adapter share
 * pagerIndex, startInt, isComplete and MCOtherListData, so the adapter's row count and footer
 * follow whatever the last response set. An ad container and a one-in-seven TestMan show are set
 * up in initView alongside the list.
 */
package com.zalratix.jmg.employee;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.leying.advert.TestMan;
import com.leying.outban.BaetMan;
import com.leying.outban.BanView;
import com.zalratix.jmg.employee.bean.http.HttpListResponse;
import com.zalratix.jmg.employee.bean.http.HttpResponse;
import com.zalratix.jmg.employee.db.McOthercateList;
import com.zalratix.jmg.employee.db.McPlaycateList;
import com.zalratix.jmg.employee.utils.ImageLoaderUtil;
import com.zalratix.jmg.employee.web.WebManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Handles pull-to-refresh itself through onRefresh; failed requests end with defaultErrorListener,
 * which this class does not declare.
 */
public class EmployeeMainActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener
{
    private SwipeRefreshLayout main_refresh_layout_tourst;
    private RecyclerView my_list_view_tourst;
    /**
     * True from onRefresh until a response or error arrives; while set, the list's touch listener
     * consumes every touch so the emptied list cannot be scrolled.
     */
    private boolean mIsRefreshing;
    private MyAdapter2 mesageAdapter;
    /**
     * Backing list for the adapter: pages are appended in order and onRefresh clears it; positions
     * in it equal adapter positions, with the footer, when present, one past the end.
     */
    private ArrayList<McOthercateList> MCOtherListData = new ArrayList<>();
    private String strName;
    private ImageView back_home;
    private ImageView jump_search;//跳转搜索页面
    private LinearLayout lin2;
    private LinearLayoutManager mLayoutManager;
    /**
     * Adapter position where the latest page after the first was inserted; it grows by PAGE_SIZE
     * per page, which matches the scroll test only asking for a new page after full ones.
     */
    private int startInt = 0;
    /**
     * Number of the last page requested; 0 means none since creation or the last refresh, which
     * the connectivity receiver checks.
     */
    private int pagerIndex = 0;
    /**
     * Also the threshold for the footer: with fewer rows than this, no footer row is counted.
     */
    private int PAGE_SIZE = 10;//每页显示的数目
    private TextView linName;
    private LinearLayout list_con2;
    /**
     * Category id from the launching intent, sent as cateid with each page request.
     */
    int intData;
    /**
     * Set from each page's size: true once a page brings fewer than PAGE_SIZE rows, which drops
     * the footer from getItemCount and getItemViewType and stops further loading.
     */
    boolean isComplete;//loading效果是否跳出循环
    View loadingView;
    int lastVisibleItem;
    int totalItemCount;
    /**
     * Last page parsed by getList.
     */
    ArrayList<McOthercateList> data;
    /**
     * Post details parsed by getVideoPath.
     */
    McPlaycateList data1;
    private RelativeLayout mLayout;//广告
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_main);
        // Both extras are read with no null check on getExtras, so the launching intent must carry
        // them; myvalue becomes the cateid and myname the header text.
        intData =  getIntent().getExtras().getInt("myvalue");
        strName =  getIntent().getExtras().getString("myname");
        // No list request starts here; the first page waits for the connectivity broadcast
        // registered in initView.
        initView();

    }
    ConnectionChangeReceiver myReceiver;
    /**
     * Removes the receiver that initView registered, so each created screen registers one and
     * onDestroy takes it away again.
     */
    private void unregisterReceiver(){
        unregisterReceiver(myReceiver);
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        unregisterReceiver();
    }

    /**
     * Since the connectivity broadcast is sticky, registering delivers the current state at once,
     * and that delivery is what starts the first page load.
     */
    private void registerReceiver(){
        IntentFilter filter=new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        myReceiver=new ConnectionChangeReceiver();
        registerReceiver(myReceiver, filter);
    }

    // 大约七分之一的概率返回 true
    private boolean randomToClickAd(){
        int max=7;
        int min=0;

        // Math.random() is in [0,1), so s is a whole number from 0 to 6 with equal odds and only 1
        // gives true.
        int s = (int) (Math.random()*(max-min)+min);
        return  s==1;
    }
    void initView(){
        // The same one-in-seven roll guards this show, the one in onRefresh and the one on each
        // drag start.
        if(randomToClickAd()){
            TestMan.getInstance(EmployeeMainActivity.this, "YOUR_AD_APP_ID", "yyb", 1).show(EmployeeMainActivity.this);
        }
        BaetMan.getInstance(EmployeeMainActivity.this, "YOUR_AD_APP_ID", "yyb");
        // The banner view is created in code and added to this container once, when the screen is
        // set up.
        mLayout = findViewById(R.id.ad_container_layout);
        BanView banView = new BanView(EmployeeMainActivity.this);
        mLayout.addView(banView);
        main_refresh_layout_tourst = findViewById(R.id.main_refresh_layout_tourst);
        my_list_view_tourst = findViewById(R.id.my_list_view_tourst);
        loadingView=findViewById(R.id.loading);
        back_home = findViewById(R.id.back_home);
        jump_search = findViewById(R.id.jump_search);
        mesageAdapter = new MyAdapter2();
        linName = findViewById(R.id.lin_name);//Logo名字
        lin2 = findViewById(R.id.lin2);
        my_list_view_tourst.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        my_list_view_tourst.setLayoutManager(mLayoutManager);
        my_list_view_tourst.setItemAnimator(new DefaultItemAnimator());
        main_refresh_layout_tourst.setOnRefreshListener(this);
        main_refresh_layout_tourst.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        linName.setText(strName);
        registerReceiver();
        // Returning true consumes the event, so while mIsRefreshing is set the list ignores
        // touches and cannot be dragged over rows being cleared and reloaded.
        my_list_view_tourst.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mIsRefreshing;
            }
        });
        my_list_view_tourst.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // onScrolled runs many times in one fling, so the ad is rolled here, once for each
                // scroll that the user starts.
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING && randomToClickAd()){
                    TestMan.getInstance(EmployeeMainActivity.this, "YOUR_AD_APP_ID", "yyb", 1).show(EmployeeMainActivity.this);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Completely visible, so a footer only partly on screen does not yet trigger the
                // next page.
                lastVisibleItem = mLayoutManager.findLastCompletelyVisibleItemPosition();

                // With one full page and more to come, the count is 10 rows plus the footer, 11;
                // 11 % 10 == 1 and the footer at position 10 is the last fully visible one, so
                // page 2 is asked for. After a short page isComplete drops the footer, e.g. 15
                // rows give 15 % 10 == 5 and nothing loads.
                totalItemCount =mLayoutManager.getItemCount();

                 /*
                   *（自己计算页数的方法）
                     * 当前类似分页  需要计算满足当前分页的条件    要不然不会进行加载
                     * 1.加载更多的消息条件必须是总条数大于显示条数(10)
                     * 2.总条数必须是当前条数除以显示条数的余数等于1即满足当前分页条件
                     * 3.滚动加载需要判断可视的条为总条数的10除10取的条数减1相同
                     */

                if(totalItemCount>=PAGE_SIZE&&totalItemCount%PAGE_SIZE==1&&lastVisibleItem == (totalItemCount - 1)&&!mesageAdapter.loading){

                    // The footer shows its spinner until the next page or onRefresh resets this
                    // flag; no other page is asked for meanwhile.
                    mesageAdapter.setLoading(true);
                    // getList moves pagerIndex on to the next page before sending.
                    getList();
                }
            }
        });
        my_list_view_tourst.setAdapter(mesageAdapter);
        back_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        jump_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到搜索页面
                Intent intent=new Intent(EmployeeMainActivity.this, EmployeeSearchActivity.class);

                // The search screen gets an empty myvalue string, while this screen reads myvalue
                // as an int.
                intent.putExtra("myvalue", "");
                startActivity(intent);

            }
        });


    }

    private void getList()
    {
        try {
            Map<String, String> params = new HashMap<>();
            // Pre-increment so the first request after a refresh (pagerIndex 0) asks for p=1. Each
            // call moves on one page; the connectivity receiver calls it only for the first.
            params.put("p",""+(++pagerIndex));
            // size is PAGE_SIZE, the same count getItemCount and the scroll test use to tell a
            // full page from the last one.
            params.put("size",""+PAGE_SIZE);
            params.put("cateid",""+intData);
            // The listener runs once per request; both the success and the error branch end the
            // refresh spinner and the touch lock.
            WebManager.getInstance(getApplicationContext()).getotherData(params, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    Log.d("", "ddddddd=" + response);
                    try {
                        // The wrapper parses the response text, and its data part is handed to
                        // Gson as a JSON array of McOthercateList.
                        HttpListResponse httpResponse = new HttpListResponse(response.toString());
                        Gson gson = new Gson();
                        data = gson.fromJson(httpResponse.getData().toString(), new TypeToken<ArrayList<McOthercateList>>() {
                        }.getType());
                        if(data != null){
                            // Rows are appended after any already shown, so pages stay in request
                            // order.
                            MCOtherListData.addAll(data);
                            // A short page is the last one, and the footer goes.
                            isComplete = data.size() < PAGE_SIZE;
                            // Clears the footer spinner before the notifications below bind the
                            // footer again.
                            mesageAdapter.setLoading(false);
                            // Page 1 follows a cleared list, so the whole adapter is redrawn.
                            // Later pages insert their rows from startInt: page 2 gives startInt
                            // 10 and rows from 10.
                            if (pagerIndex==1){
                                mesageAdapter.notifyDataSetChanged();
                            }else {
                                startInt+=PAGE_SIZE;
                                // For page 3 of 10 rows, startInt goes from 10 to 20, rows 20 to
                                // 29 are inserted, and the footer then sits at 30.
                                mesageAdapter.notifyItemRangeInserted(startInt,data.size());
                                // The footer now follows them: it shows its text again, or is
                                // removed.
                                if (isComplete) {
                                    mesageAdapter.notifyItemRemoved(startInt + data.size());
                                } else {
                                    mesageAdapter.notifyItemChanged(startInt + data.size());
                                }
                            }
                        }
                        // The full-screen loading view hides after the first response and stays
                        // hidden.
                        loadingView.setVisibility(View.GONE);
                    } catch (JSONException e) {

                    }
                    // Also reached when parsing throws, since the empty catch above falls through
                    // to here.
                    mIsRefreshing = false;
                    main_refresh_layout_tourst.setRefreshing(false);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request lifts the touch lock too, before the failure is reported.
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
     * Fetches one post by id and opens the detail player for its first video, passing type on as
     * the category name.
     */
    private void getVideoPath(int pathId,final String type) {

        try {


            Map<String, String> params = new HashMap<>();
            params.put("postid", ""+pathId);
            WebManager.getInstance(getApplicationContext()).getPathId(params, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    Log.d("", "ddddddd=" + response);
                    try {
                        HttpResponse httpResponse = new HttpResponse(response.toString());
                        Gson gson = new Gson();
                        data1 = gson.fromJson(httpResponse.getData().toString(), McPlaycateList.class);
                        // A post with an empty video list shows the 暂无数据 toast instead of opening
                        // the player.
                        if(data1 !=null&&data1.getContent().getVideo().size()>0){
                            String urls =data1.getContent().getVideo().get(0).getQiniu_url();
                            String titles =data1.getContent().getVideo().get(0).getTitle();
                            // rating is turned into text by string concatenation.
                            String rating =data1.getRating()+"";
                            String intro =data1.getIntro();
                                playJump(urls,titles,type,rating,intro);
                        }else{
                            Toast.makeText(EmployeeMainActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                        }
                        // Hidden here too, so a tap before the first list response also clears the
                        // loading view.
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
     * Hands the URL to any app that can view video/mp4; if starting fails, for example when no app
     * matches, the 网络异常 toast shows.
     */
    private void play(String vedioUrl) {
        try {
            Uri uri = Uri.parse(vedioUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/mp4");
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(EmployeeMainActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens MediaPlayDetailsActivity with the post's first video and its details as string extras;
     * any failure to start it shows the same toast as play.
     */
    private void playJump(String url,String title,String type,String rating,String intro) {
        try {
            Intent intent = new Intent(EmployeeMainActivity.this, MediaPlayDetailsActivity.class);
            intent.putExtra("url",url);
            intent.putExtra("titles",title);
            intent.putExtra("type",type);
            intent.putExtra("rating",rating);
            intent.putExtra("intro",intro);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(EmployeeMainActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onRefresh() {
        if(randomToClickAd()){
            TestMan.getInstance(EmployeeMainActivity.this, "YOUR_AD_APP_ID", "yyb", 1).show(EmployeeMainActivity.this);
        }
        // Set before the list is cleared, so touches are blocked as soon as rows start vanishing.
        mIsRefreshing = true;
        MCOtherListData.clear();
        // Told at once, so no row binds an item that is gone.
        mesageAdapter.notifyDataSetChanged();
        // Both counters restart so the next response is treated as page 1, redrawn in full from
        // the top.
        pagerIndex = 0;
        startInt =0;
        // Resets the footer flags; isComplete is not touched here and keeps the last page's value
        // until the new page 1 sets it.
        mesageAdapter.setLoading(false);
        mesageAdapter.setFinishing(false);
        getList();
    }

    /**
     * Pads to two digits: 5 gives 05 and 12 stays 12; values of 100 or more pass through
     * unchanged.
     */
    private String fromTime(long t) {
        return String.valueOf(t).length() < 2 ? "0" + String.valueOf(t) : String.valueOf(t);
    }

    /**
     * Lays out MCOtherListData rows plus an optional trailing footer; the footer exists only while
     * more pages may come and at least one full page is loaded.
     */
    private class MyAdapter2 extends RecyclerView.Adapter<MyAdapter2.ViewHolder> {

        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOT = 2;
        /**
         * True between a scroll-triggered request and its response; the footer shows its spinner
         * then, otherwise its finish text, and the scroll listener will not request again while it
         * is set.
         */
        private boolean loading = false;
        private boolean finishing = false;
        private TextView text1;

        @Override
        public int getItemViewType(int position) {

            // Must agree with getItemCount: the extra position that it adds is getItemCount() - 1
            // under these same two conditions.
            if (!isComplete && MCOtherListData.size() >= PAGE_SIZE && getItemCount() - 1 == position) {
                return TYPE_FOOT;
            } else {
                return TYPE_ITEM;
            }

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (TYPE_ITEM == viewType) {
                return new ItemViewHolder(LayoutInflater.from(EmployeeMainActivity.this).inflate(R.layout.item_layout_message_info, parent, false));
            } else if (TYPE_FOOT == viewType) {
                return new FootViewHolder(LayoutInflater.from(EmployeeMainActivity.this).inflate(R.layout.item_food_hotel_load_more, parent, false));
            }
            // getItemViewType returns only ITEM or FOOT, so this branch is not reached.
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

            int size = 0;
            // An empty list gives zero rows, so no footer shows before the first page arrives.
            if (MCOtherListData == null || MCOtherListData.size() == 0) {
                return 0;
            }
            // For example, 10 rows with more to come give 11 positions, while 7 rows give 7,
            // because a short page also sets isComplete.
            if (!isComplete) {
                if(MCOtherListData.size()<PAGE_SIZE)
                    size=MCOtherListData.size() ;
                else
                    size=MCOtherListData.size()+1;
            }
            else if(isComplete)
                size=MCOtherListData.size();
            return size;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            protected ViewHolder(View view) {
                super(view);
            }

            /**
             * Does nothing here; ItemViewHolder and FootViewHolder override it.
             */
            protected void update(int position) {
            }
        }

        public class ItemViewHolder extends ViewHolder implements View.OnClickListener {

            TextView names,contents;
            ImageView images;

            protected ItemViewHolder(View convertView) {
                super(convertView);
                names = convertView.findViewById(R.id.names);
                images = convertView.findViewById(R.id.images);
                contents = convertView.findViewById(R.id.contents);
                convertView.setOnClickListener(this);
            }
            @Override
            protected void update(int position) {

                // The duration is split as seconds: 3725 gives secd 5, minu 62 and hour 1, shown
                // as 01‘02‘‘05, while 125 gives 02‘05.
                long secd = MCOtherListData.get(position).getDuration() % 60;

                long minu = MCOtherListData.get(position).getDuration() / 60;
                long hour = minu / 60;

                names.setText(MCOtherListData.get(position).getTitle());
                // As in onClick, an item without a category shows 无.
                String cateName = MCOtherListData.get(position).getCates().isEmpty() ? "无" : MCOtherListData.get(position).getCates().get(0).getCatename();
                if (hour != 0) {
                    contents.setText(
                            cateName+"  &  "+fromTime(hour) + "‘" + fromTime(minu % 60) + "‘‘" + fromTime(secd));
                } else {
                    contents.setText(cateName+"  &  "+fromTime(minu)+ "‘" +fromTime(secd));
                }
                ImageLoaderUtil.displayImage(MCOtherListData.get(position).getImage(),images,R.color.black,null);
                // The position stored here is what onClick reads back, so a click uses the
                // position from the last bind.
                itemView.setTag(position);

            }

            @Override
            public void onClick(View v) {
                int index=(Integer)itemView.getTag();
                Log.d("","dddddddddd="+index);
                if(MCOtherListData!=null&&MCOtherListData.size()>0){
                    String namecate ="无";
                    try{
                        // Inside try, so a post with no categories keeps 无, as in update.
                        namecate = MCOtherListData.get(index).getCates().get(0).getCatename();
                    }catch (Exception e){

                    }
                    // Starts the detail request; the player opens only when that request returns a
                    // video.
                    getVideoPath(MCOtherListData.get(index).getPostid(),namecate);
                }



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

                // One of spinner and finish text is visible at a time, chosen by the adapter's
                // loading flag.
                item_load_more_icon_loading.setVisibility(loading ? View.VISIBLE : View.GONE);
                item_load_more_icon_finish.setVisibility(loading ? View.GONE : View.VISIBLE);
            }
        }


    }
    // 网络连接感应
    class ConnectionChangeReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Mobile and wifi are looked up by type, and either may be null on a device without
            // it.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Both mobile and wifi must be down, or absent, for the toast. A connected state
            // requests the first page, unless it has been already.
            if ((mobNetInfo == null || !mobNetInfo.isConnected()) && (wifiNetInfo == null || !wifiNetInfo.isConnected()))
            {
                Toast.makeText(context, "网络不可以用", Toast.LENGTH_SHORT).show();
            }
            else if (pagerIndex == 0)
            {
                // pagerIndex becomes 1 inside getList before the request is sent, so further
                // connectivity changes while the first page loads do not request it again.
                getList();
            }
        }
    }
}
