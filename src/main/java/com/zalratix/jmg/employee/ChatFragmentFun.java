/*
 * Shows a pull-to-refresh list of video entries fetched ten at a time from WebManager.getotherData
 * with cateid 8, and opens a detail screen for a tapped row. The first page is requested by a
 * connectivity receiver registered when the view is built. Later pages are requested when the
 * footer row scrolls fully into view, and a refresh clears everything and asks for page one again.
 * Each reply is appended to MCOtherListData, which the nested adapter reads directly along with
 * the shared pagerIndex, startInt, isComplete and the adapter's loading flag. Tapping a row
 * fetches its detail by postid and passes the first video's fields to MediaPlayDetailsActivity.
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
 * Title 影音fragment
 *
 */
@SuppressLint("ValidFragment")
public class ChatFragmentFun extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Inflated once and kept, so a later onCreateView returns the same view and initView, with its
     * receiver registration, runs only once per fragment instance.
     */
    private View mainView;
    private LinearLayout list_con2;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView my_list_view_tourst;
    private MyAdapter2 mesageAdapter;
    private SwipeRefreshLayout main_refresh_layout_tourst;
    /**
     * Every loaded row in page order. The adapter indexes it directly, so positions 0 to size-1
     * are items and any footer comes after them. Only onRefresh empties it.
     */
    private ArrayList<McOthercateList>MCOtherListData=new ArrayList<>();
    /**
     * Adapter position where the newest page after the first begins. It is 0 for page one, 10
     * after page two arrives and 20 after page three; onRefresh resets it.
     */
    private int startInt = 0;
    /**
     * Number of the last page requested. It is incremented before each request, so the first
     * request sends p=1. A value of 0 means nothing has been requested since creation or the last
     * refresh, which the connectivity receiver checks.
     */
    private int pagerIndex = 0;
    ArrayList<McOthercateList>data;
    McPlaycateList data1;
    /**
     * Used both as the size parameter and as the threshold for showing a footer and for the scroll
     * check, so a change here affects all three together.
     */
    private int PAGE_SIZE = 10;
    private LinearLayout lin2;
    View loadingView;
    int lastVisibleItem, totalItemCount;
    /**
     * Recomputed from every parsed page. True once a page holds fewer than PAGE_SIZE rows, which
     * makes getItemCount and getItemViewType drop the footer.
     */
    boolean isComplete;
    int intData;
    ConnectionChangeReceiver myReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    Response.ErrorListener defaultErrorListener;
    /**
     * The listener receives errors from both requests. For the list request it is called after the
     * refresh spinner stops; for the detail request it is passed straight through.
     */
    public ChatFragmentFun(Response.ErrorListener defaultErrorListener) {
        this.defaultErrorListener=defaultErrorListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.activity_employee_main_fram,
                    container, false);
            initView();
        }
        return mainView;
    }

    /**
     * Undoes the registration made by initView; called from onDestroy, so the receiver stays live
     * while the fragment exists.
     */
    private void unregisterReceiver() {
        getActivity().unregisterReceiver(myReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    /**
     * CONNECTIVITY_ACTION is a sticky broadcast, so the receiver runs soon after this with the
     * current state. That call is what requests the first page when a network is up.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        myReceiver = new ConnectionChangeReceiver();
        getActivity().registerReceiver(myReceiver, filter);
    }

    void initView() {
        main_refresh_layout_tourst = mainView
                .findViewById(R.id.main_refresh_layout_tourst);

        my_list_view_tourst = mainView
                .findViewById(R.id.my_list_view_tourst);
        loadingView=mainView.findViewById(R.id.loading);
        mesageAdapter = new MyAdapter2();
        lin2 = mainView.findViewById(R.id.lin2);
        // Row count changes go through notify calls, so the list's own size does not depend on its
        // content.
        my_list_view_tourst.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        my_list_view_tourst.setLayoutManager(mLayoutManager);
        my_list_view_tourst.setItemAnimator(new DefaultItemAnimator());
        main_refresh_layout_tourst.setOnRefreshListener(this);
        main_refresh_layout_tourst.setColorSchemeResources(
                android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        registerReceiver();

        // Worked case for the check below: ten items plus a footer give a count of 11, and 11 % 10
        // is 1, so when position 10 is fully visible page two is requested. A first page of 7
        // gives a count of 7 and never loads more.
        my_list_view_tourst.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = mLayoutManager.findLastCompletelyVisibleItemPosition();
                totalItemCount = mLayoutManager.getItemCount();
                // The footer adds one row, so a full page shows as a count of PAGE_SIZE * n + 1;
                // no page is requested while one is loading
                if (totalItemCount >= PAGE_SIZE && totalItemCount % PAGE_SIZE == 1  && lastVisibleItem == totalItemCount - 1 && !mesageAdapter.loading) {
                    mesageAdapter.setLoading(true);
                    getList();
                }
            }
        });
        my_list_view_tourst.setAdapter(mesageAdapter);
    }

    /**
     * Requests the next page and appends it. Page one redraws the whole list; each later page is
     * announced as an inserted range at startInt. On an error, loading stays set, so scrolling
     * requests nothing more until onRefresh clears it.
     */
    private void getList() {
        try {
            Map<String, String> params = new HashMap<String, String>();
            // Pre-increment, so the number sent and the number kept in pagerIndex are the same
            // page.
            params.put("p", ++pagerIndex + "");
            params.put("size", PAGE_SIZE + "");
            params.put("cateid", 8 + "");
            WebManager.getInstance(this.getActivity()).getotherData(params, new Response.Listener() {
                @Override
                public void onResponse(Object o) {
                    Log.d("", "ddddddd=" + o);
                    try {
                        // A reply that fails to parse throws JSONException, which is dropped
                        // below, leaving the list, loading flag and loading view as they were.
                        HttpListResponse httpResponse=new HttpListResponse(o.toString());
                        Gson gson = new Gson();
                        data=gson.fromJson(httpResponse.getData().toString(), new TypeToken<ArrayList<McOthercateList>>() {
                        }.getType());
                        if (data != null) {
                            MCOtherListData.addAll(data);
                            // A short page is the last one, and the footer goes.
                            isComplete = data.size() < PAGE_SIZE;
                            mesageAdapter.setLoading(false);
                            // The first page has nothing before it to insert after, so the whole
                            // list is redrawn.
                            if (pagerIndex == 1) {
                                mesageAdapter.notifyDataSetChanged();
                            } else {
                                // Each page after the first moves the start by PAGE_SIZE: page 2
                                // starts at 10, page 3 at 20.
                                startInt=startInt+PAGE_SIZE;
                                // Worked case: page two with 4 rows inserts positions 10 to 13.
                                // isComplete becomes true, and the footer that sat at 10 is now at
                                // 14 and is removed there.
                                mesageAdapter.notifyItemRangeInserted(startInt, data.size());
                                // The footer now follows them: it shows its text again, or is
                                // removed.
                                if (isComplete) {
                                    mesageAdapter.notifyItemRemoved(startInt + data.size());
                                } else {
                                    mesageAdapter.notifyItemChanged(startInt + data.size());
                                }
                            }
                            // Stops a pull-to-refresh spinner once a page has been applied.
                            main_refresh_layout_tourst.setRefreshing(false);
                        }
                        // The loading view is hidden whenever the response parses, even when data
                        // is null. Of the replies, only one with data stops the refresh spinner.
                        loadingView.setVisibility(View.GONE);
                    } catch (JSONException e) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request stops a refresh's spinner too, before it is reported.
                    main_refresh_layout_tourst.setRefreshing(false);
                    defaultErrorListener.onErrorResponse(error);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches one entry's detail by postid. When its content holds at least one video, the first
     * video's url and title, the rating and the intro go to playJump together with type; otherwise
     * a toast reports that there is no data. Errors go straight to defaultErrorListener.
     */
    private void getVideoPath(int pathId, final String type) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("postid", pathId + "");
            WebManager.getInstance(this.getActivity()).getPathId(params, new Response.Listener() {
                @Override
                public void onResponse(Object o) {
                    Log.d("", "ddddddd=" + o);
                    try {
                        HttpResponse httpResponse=new HttpResponse(o.toString());
                        Gson gson=new Gson();
                        data1=gson.fromJson(httpResponse.getData().toString(),McPlaycateList.class);
                        if (data1!=null&&data1.getContent().getVideo().size()>0){
                            String urls = data1.getContent().getVideo().get(0).getQiniu_url();
                            String titles = data1.getContent().getVideo().get(0).getTitle();
                            // The rating is turned into text by concatenation so that all five
                            // extras are strings.
                            String rating =data1.getRating()+"";
                            String intro =data1.getIntro();
                            playJump(urls, titles, type, rating, intro);
                        }else {
                            Toast.makeText(ChatFragmentFun.this.getActivity(),"暂无数据",Toast.LENGTH_SHORT).show();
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
     * Hands the URL to any app that handles video/mp4. A failure to start one, such as no matching
     * app, shows a toast instead of throwing.
     */
    private void play(String videoUrl) {
        try{
            Uri uri =Uri.parse(videoUrl);
            Intent intent =new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/mp4");
            startActivity(intent);
        }catch(Exception e){
           Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Starts MediaPlayDetailsActivity with the five strings under the keys url, titles, type,
     * rating and intro, which that screen has to read by the same names.
     */
    private void playJump(String urls,String titles,String type,String rating,String intro) {
        try{
            Intent intent =new Intent(getActivity(), MediaPlayDetailsActivity.class);
            intent.putExtra("url",urls);
            intent.putExtra("titles",titles);
            intent.putExtra("type",type);
            intent.putExtra("rating",rating);
            intent.putExtra("intro",intro);
            startActivity(intent);
        }catch(Exception e){
          Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Binds MCOtherListData rows and, while more pages may follow, one trailing footer that shows
     * a spinner or finished text.
     */
    private class MyAdapter2 extends RecyclerView.Adapter<MyAdapter2.ViewHolder> {
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOT = 2;

        private TextView text1;
        private boolean loading = false;
        private boolean finishing = false;

        @Override
        public int getItemViewType(int position) {
            // Must agree with getItemCount: both add a footer only when the list is not complete
            // and holds at least PAGE_SIZE rows. With 10 rows and more expected, the count is 11
            // and position 10 is the footer.
            return (!isComplete && MCOtherListData.size() >= PAGE_SIZE && (getItemCount() - 1) == position )? TYPE_FOOT : TYPE_ITEM;
        }

        @Override
        public MyAdapter2.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (TYPE_ITEM == viewType) {
                return new ItemViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_layout_message_info, parent, false));
            } else if (TYPE_FOOT == viewType) {
                return new FootViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_food_hotel_load_more, parent, false));
            }
            // Only TYPE_ITEM and TYPE_FOOT come from getItemViewType, so this branch is not
            // reached by the types it produces.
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
            // Each holder type draws itself, so binding is the same call for rows and footer.
            holder.update(position);
        }

        @Override
        public int getItemCount() {
            // Worked counts: an empty list gives 0; 7 rows still loading give 7; 20 rows still
            // loading give 21, with the footer; 15 rows when complete give 15.
            int itemCount = 0;
            if (MCOtherListData != null && MCOtherListData.size() != 0) {
                if (!isComplete) {
                    itemCount = MCOtherListData.size() < PAGE_SIZE ? MCOtherListData.size() : MCOtherListData.size() + 1;
                } else if (isComplete) {
                    itemCount = MCOtherListData.size();
                }
            }
            return itemCount;
        }

        /**
         * Common base whose update does nothing; ItemViewHolder and FootViewHolder override it.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            protected ViewHolder(View view) {
                super(view);
            }

            protected void update(int position) {
            }
        }

        public class FootViewHolder extends ViewHolder {
            TextView item_load_more_icon_finish;
            View item_load_more_icon_loading;

            /**
             * The two footer views are looked up once here and only toggled in update.
             */
            protected FootViewHolder(View view) {
                super(view);
                item_load_more_icon_finish = view.findViewById(R.id.item_load_more_icon_finish);
                item_load_more_icon_loading = view.findViewById(R.id.item_load_more_icon_loading);
            }

            @Override
            protected void update(int position) {
                // The spinner shows while loading is true. Otherwise the finish text shows.
                // loading is set on scroll and cleared by the next page or onRefresh.
                item_load_more_icon_loading.setVisibility(loading ? View.VISIBLE : View.GONE);
                item_load_more_icon_finish.setVisibility(loading ? View.GONE : View.VISIBLE);
            }
        }

        public class ItemViewHolder extends ViewHolder implements View.OnClickListener {
            TextView names, contents;
            ImageView images;


            /**
             * The holder is its own click listener, so a click is handled by onClick with the
             * position stored at bind time.
             */
            protected ItemViewHolder(View convertView) {
                super(convertView);
                names = convertView.findViewById(R.id.names);
                images = convertView.findViewById(R.id.images);
                contents = convertView.findViewById(R.id.contents);
                convertView.setOnClickListener(this);
            }

            @Override
            protected void update(int position) {
                // The duration is taken as seconds. For example, 3725 gives seconds 5, minutes 62
                // and hours 1; the hour form shows minutes modulo 60, 01‘02‘‘05.
                long seconds = MCOtherListData.get(position).getDuration() % 60;
                long minutes = MCOtherListData.get(position).getDuration() / 60;
                long hours = minutes / 60;
                names.setText(MCOtherListData.get(position).getTitle());
                // Only the first category is shown, or 无 for an item without one.
                String category=MCOtherListData.get(position).getCates().isEmpty() ? "无" : MCOtherListData.get(position).getCates().get(0).getCatename();
                if (hours != 0) {
                    contents.setText(category+"  &  "+fromTime(hours)+"‘"+fromTime(minutes % 60)+"‘‘"+fromTime(seconds));
                }else {
                    contents.setText(category+"  &  "+fromTime(minutes)+"‘"+fromTime(seconds));
                }
                // Black is passed as the placeholder while the image loads.
                ImageLoaderUtil.displayImage(MCOtherListData.get(position).getImage(),
                        images, R.color.black, null);
                // Stores the position from the last bind, which onClick reads back to find the
                // row.
                itemView.setTag(position);
            }

            @Override
            public void onClick(View v) {
                // The tag is the position stored by update, boxed as an Integer.
                int index = (int) itemView.getTag();
                if (MCOtherListData != null && MCOtherListData.size()>0) {
                    Log.d("", "dddddddddd=" + index );
                    // The type passed on is the row's first category name, with the same 无
                    // fallback used when the row was drawn.
                    getVideoPath(MCOtherListData.get(index).getPostid(), MCOtherListData.get(index).getCates().isEmpty() ? "无" : MCOtherListData.get(index).getCates().get(0).getCatename());
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // The list is cleared and the counters reset before getList, so the request asks for page
        // 1 and takes the full-redraw branch. The adapter is told of the clear at once, so no row
        // binds an item that is gone.
        MCOtherListData.clear();
        mesageAdapter.notifyDataSetChanged();
        pagerIndex = 0;
        startInt = 0;
        mesageAdapter.setLoading(false);
        mesageAdapter.setFinishing(false);
        getList();
    }

    /**
     * Runs for each connectivity change while registered, including the sticky delivery right
     * after registration.
     */
    class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only mobile and Wi-Fi networks are checked. A broadcast where neither is connected
            // shows a toast and requests nothing.
            NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // A broadcast that reports a connection asks for the first page, unless it has been
            // already. A device may lack either network, which then counts as disconnected.
            if ((mobNetInfo != null && mobNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected())) {
                if (pagerIndex == 0) {
                    getList();
                }
            } else {
                Toast.makeText(context, "网络不可以用", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Pads a single-digit value with a leading zero: 5 gives 05, 62 stays 62 and 123 stays 123.
     */
    private String fromTime(long time){
        return String.valueOf(time).length()<2 ? "0"+String.valueOf(time):String.valueOf(time);
    }

}
