/*
 * Shows a paged list of items fetched through WebManager in a pull-to-refresh RecyclerView, and
 * opens a detail player for a tapped item. Pages of PAGE_SIZE items are appended to
 * MCOtherListData, the one list the adapter reads. pagerIndex, startInt, isComplete and the
 * adapter's loading flag together decide when the next page is asked for and where its rows are
 * inserted. The first page is requested by the connectivity receiver or by a refresh, and later
 * pages by the scroll listener. A tap requests the item's play info by its postid and starts
 * MediaPlayDetailsActivity with the first video's url, title, rating and intro.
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
 * Takes the listener for failed requests in its constructor instead of through arguments; the
 * annotation silences the lint check that fragments have a public no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class ChatFragmentAnim extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private View mainView;
    private SwipeRefreshLayout main_refresh_layout_tourst;
    private RecyclerView my_list_view_tourst;
    private MyAdapter2 mesageAdapter;
    private LinearLayoutManager mLayoutManager;
    private LinearLayout lin2;
    private LinearLayout list_con2;

    /**
     * Registered in initView and unregistered in onDestroy.
     */
    ConnectionChangeReceiver myReceiver;
    /**
     * Every page's items in arrival order; adapter positions index straight into it, and only
     * onRefresh empties it.
     */
    private ArrayList<McOthercateList> MCOtherListData = new ArrayList<McOthercateList>();


    /**
     * Set by each parsed reply, true when the page was shorter than PAGE_SIZE, which drops the
     * footer row from the count; onRefresh leaves it as it was until the next reply.
     */
    boolean isComplete;
    /**
     * Adapter position where the latest later page was inserted: 0 before page 2, then 10, 20 and
     * so on.
     */
    private int startInt = 0;
    /**
     * Number of the last page asked for; 0 means none yet, which the connectivity receiver checks
     * before loading.
     */
    private int pagerIndex = 0;
    /**
     * Rows per page, sent as size; also the threshold for showing the footer and the step for
     * startInt.
     */
    private int PAGE_SIZE = 10;


    /**
     * Scroll state, refreshed on every scroll event.
     */
    int lastVisibleItem;
    int totalItemCount;
    View loadingView;
    /**
     * The last page parsed, kept after its items are copied into MCOtherListData.
     */
    ArrayList<McOthercateList> data;

    /**
     * Receives failed requests of both calls; getList stops the refresh spinner before passing
     * them on.
     */
    Response.ErrorListener defaultErrorListener;

    public ChatFragmentAnim(Response.ErrorListener errorListener) {
        this.defaultErrorListener = errorListener;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and kept, so later onCreateView calls return the same view and initView,
        // with its receiver registration, runs once per instance.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.activity_employee_main_fram, container, false);
            initView();
        }
        return mainView;
    }

    /**
     * Pairs with registerReceiver in initView; both go through the hosting activity.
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
     * Listens for connectivity changes so the first page can load once a network is up.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        myReceiver = new ConnectionChangeReceiver();
        getActivity().registerReceiver(myReceiver, filter);
    }

    /**
     * Math.random() times 4 truncates to 0, 1, 2 or 3 with equal odds, so this is true about one
     * time in four.
     */
    private boolean randomToClickAd() {
        return (int) (Math.random() * (3 + 1)) == 1;
    }

    void initView() {
        main_refresh_layout_tourst = mainView.findViewById(R.id.main_refresh_layout_tourst);
        my_list_view_tourst = mainView.findViewById(R.id.my_list_view_tourst);
        loadingView = mainView.findViewById(R.id.loading);

        mesageAdapter = new MyAdapter2();
        lin2 = mainView.findViewById(R.id.lin2);
        // The list's own size does not change with its contents, so RecyclerView can skip a full
        // layout pass when rows are inserted or removed.
        my_list_view_tourst.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        my_list_view_tourst.setLayoutManager(mLayoutManager);
        my_list_view_tourst.setItemAnimator(new DefaultItemAnimator());
        // Pulling calls this fragment's onRefresh, and the four colours cycle in the spinner.
        main_refresh_layout_tourst.setOnRefreshListener(this);
        main_refresh_layout_tourst.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        registerReceiver();
        my_list_view_tourst.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)

            {

                super.onScrolled(recyclerView, dx, dy);

                // Position of the last row fully on screen, or -1 when none is.
                lastVisibleItem = mLayoutManager.findLastCompletelyVisibleItemPosition();

                totalItemCount = mLayoutManager.getItemCount();

                // load the next page once the footer row is fully visible and no page is loading
                if (totalItemCount >= PAGE_SIZE && (totalItemCount % PAGE_SIZE == 1) && (lastVisibleItem == (totalItemCount - 1)) && !mesageAdapter.loading) {

                    // With 20 items plus the footer the count is 21, 21 % 10 == 1 and position 20
                    // is the footer, so page 3 is requested. A short last page such as 25 items
                    // removes the footer and gives 25, which stops further loads.
                    mesageAdapter.setLoading(true);

                    getList();
                }
            }

        });

        // The adapter reads MCOtherListData directly, so it starts with no rows until a page
        // arrives.
        my_list_view_tourst.setAdapter(mesageAdapter);
    }

    //其他列表
    private void getList() {
        // The page number advances before the request is built, so the first call asks for p=1 and
        // a refresh that reset pagerIndex asks for p=1 again; the number stays advanced whatever
        // the reply.
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("p", "" + (++pagerIndex));
            params.put("size", "" + PAGE_SIZE);
            // The same cateid goes with every page.
            params.put("cateid", "16");
            WebManager.getInstance(getActivity()).getotherData(params, new Response.Listener() {

                @Override
                public void onResponse(Object response) {
                    Log.d("", "ddddddd=" + response);
                    try {
                        HttpListResponse httpListResponse = new HttpListResponse
                                (response.toString());
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass carries the generic type
                        // ArrayList<McOthercateList>, so Gson builds typed elements instead of
                        // maps.
                        data = gson
                                .fromJson(
                                        httpListResponse.getData().toString(),
                                        new TypeToken<ArrayList<McOthercateList>>() {
                                        }.getType());
                        if (data != null) {
                            MCOtherListData.addAll(data);
                            // A short page is the last one, and the footer goes.
                            isComplete = data.size() < PAGE_SIZE;
                            mesageAdapter.setLoading(false);
                            // The first page, from a first load or a refresh, redraws everything,
                            // which also lays out the footer when a full page came.
                            if (pagerIndex == 1) {
                                mesageAdapter.notifyDataSetChanged();
                            } else {
                                // Later pages insert their items after the ones before: page 2
                                // gives startInt 10 and items from 10.
                                startInt += PAGE_SIZE;
                                mesageAdapter.notifyItemRangeInserted(startInt, data.size());
                                // The footer now follows them: it shows its text again, or is
                                // removed.
                                if (isComplete) {
                                    mesageAdapter.notifyItemRemoved(startInt + data.size());
                                } else {
                                    mesageAdapter.notifyItemChanged(startInt + data.size());
                                }
                            }
                            // Of the replies, only one whose payload parsed to a list stops the
                            // spinner. A null list leaves it running.
                            main_refresh_layout_tourst.setRefreshing(false);
                        }
                        // Hidden after any reply that parses, whether or not a list came with it.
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
            // Reached if a WebManager call throws JSONException; pagerIndex stays advanced.
            e.printStackTrace();
        }
    }

    //播放路径
    private void getVideoPath(int pathId, final String type) {
        // Looks up the play info for one item by its postid and, if it holds any video, opens the
        // detail screen with the first one; type is passed through unchanged.
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("postid", "" + pathId);
            // Unlike getList, failures here go straight to defaultErrorListener with no spinner
            // change.
            WebManager.getInstance(getActivity()).getPathId(params, new Response.Listener() {

                        @Override
                        public void onResponse(Object response) {
                            Log.d("", "ddddddd=" + response);
                            try {
                                HttpResponse httpResponse = new HttpResponse(response.toString());
                                Gson gson = new Gson();
                                // Parsed into the field data1, which the rest of this callback
                                // reads.
                                data1 = gson
                                        .fromJson(
                                                httpResponse.getData().toString(),
                                                new TypeToken<McPlaycateList>() {
                                                }.getType());

                                // Only the first video of the content is used; an empty video list
                                // or a null reply shows a toast instead of opening anything.
                                if (data1 != null && data1.getContent().getVideo().size() > 0) {
                                    String urls = (data1.getContent().getVideo().get(0).getQiniu_url());
                                    String titles = (data1.getContent().getVideo().get(0).getTitle());

                                    // The rating becomes a string by concatenation.
                                    final String rating = data1.getRating() + "";
                                    final String intro = data1.getIntro();

                                    playJump(urls, titles, type, rating, intro);
                                } else {
                                    Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_SHORT).show();
                                }
                                loadingView.setVisibility(View.GONE);
                            } catch (JSONException e) {

                            }
                        }
                    }

                    , defaultErrorListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the last play-info reply; getVideoPath's callback writes and reads it.
     */
    McPlaycateList data1;

    /**
     * Hands the url to any app that views video/mp4; any exception, such as no app able to take
     * the intent, shows a toast instead.
     */
    private void play(String urls) {
        try {
            Uri uri = Uri.parse(urls);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/mp4");
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens MediaPlayDetailsActivity with the five values as string extras under the keys url,
     * titles, type, rating and intro; a failure to start shows a toast.
     */
    private void playJump(String urls, String titles, String type, String rating, String intro) {
        try {
            Intent intent = new Intent(getActivity(), MediaPlayDetailsActivity.class);
            intent.putExtra("url", urls);
            intent.putExtra("titles", titles);
            intent.putExtra("type", type);
            intent.putExtra("rating", rating);
            intent.putExtra("intro", intro);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onRefresh() {
        // Clearing the list and resetting both counters makes the next response count as page 1
        // and take the full-redraw branch. The adapter is told of the clear at once, so no row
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
     * Reacts to every connectivity broadcast: with neither mobile nor Wi-Fi connected it shows a
     * toast, otherwise it may start the first load.
     */
    class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // getNetworkInfo can give null for a network type, so null counts as not connected.
            if ((mobNetInfo == null || !mobNetInfo.isConnected()) && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
                Toast.makeText(context, "网络不可以用", Toast.LENGTH_SHORT).show();
            } else if (pagerIndex == 0) {
                // A connectivity broadcast that finds mobile or Wi-Fi connected requests the first
                // page, unless it has been already. Nothing else in initView requests one, so the
                // first load comes from here or from a pull to refresh.
                getList();
            }
        }
    }

    /**
     * Pads a number to two digits: 5 gives "05", while 12 stays "12" and 123 stays "123".
     */
    private String fromTime(long param) {
        return String.valueOf(param).length() < 2 ? "0" + String.valueOf(param) : String.valueOf(param);
    }

    /**
     * Rows are the items of MCOtherListData plus, while more pages may follow, one footer row at
     * the end.
     */
    private class MyAdapter2 extends RecyclerView.Adapter<MyAdapter2.ViewHolder> {
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOT = 2;
        private TextView text1;
        /**
         * True from the moment the scroll listener asks for a page until its reply parses or a
         * refresh resets it; it blocks a second request and makes the footer show its spinner.
         */
        private boolean loading = false;
        /**
         * Reset by onRefresh and read through isFinishing.
         */
        private boolean finishing = false;

        @Override
        public int getItemViewType(int position) {
            // Mirrors getItemCount: the last position is the footer only when the list is not
            // complete and holds at least one full page, so 10 items give 11 rows and row 10 is
            // the footer.
            if (!isComplete && MCOtherListData.size() >= PAGE_SIZE && getItemCount() - 1 == position) {
                return TYPE_FOOT;
            }
            return TYPE_ITEM;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getItemViewType gives only these two types, so the null return is not reached.
            if (TYPE_ITEM == viewType) {
                return new ItemViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_layout_message_info, parent, false));
            } else if (TYPE_FOOT == viewType) {
                return new FootViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_food_hotel_load_more, parent, false));
            }
            return null;
        }


        public void setLoading(boolean isLoading) {
            this.loading = isLoading;
        }

        public void setFinishing(boolean isFinishing) {
            this.finishing = isFinishing;
        }

        public boolean isFinishing() {
            return finishing;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {

            // Each holder type fills itself: items from MCOtherListData, the footer from the
            // loading flag.
            viewHolder.update(position);
        }

        @Override
        public int getItemCount() {
            int item_count = 0;
            if (MCOtherListData == null || MCOtherListData.size() == 0) {
                item_count = 0;
            } else if (isComplete) {
                item_count = MCOtherListData.size();
            } else {
                // one extra row for the load-more footer once a full page is present
                item_count = MCOtherListData.size() < PAGE_SIZE ? MCOtherListData.size() : MCOtherListData.size() + 1;
            }
            return item_count;
        }

        /**
         * Base holder whose update does nothing, so onBindViewHolder can call update on either
         * subtype.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            protected ViewHolder(View view) {
                super(view);
            }

            protected void update(int position) {
            }
        }

        public class FootViewHolder extends ViewHolder {
            View item_load_more_icon_loading;
            TextView item_load_more_icon_finish;

            protected FootViewHolder(View view) {
                super(view);
                item_load_more_icon_finish = view.findViewById(R.id.item_load_more_icon_finish);
                item_load_more_icon_loading = view.findViewById(R.id.item_load_more_icon_loading);
            }

            /**
             * The spinner and the finish text take turns; the notifyItemChanged after a page
             * arrives rebinds the footer with loading false, swapping the spinner back to the
             * text.
             */
            protected void update(int position) {
                item_load_more_icon_loading.setVisibility(loading ? View.VISIBLE : View.GONE);
                item_load_more_icon_finish.setVisibility(!loading ? View.VISIBLE : View.GONE);
            }

        }


        /**
         * The whole row is clickable and opens the item's video.
         */
        public class ItemViewHolder extends ViewHolder implements View.OnClickListener {
            TextView names;
            ImageView images;
            TextView contents;

            protected ItemViewHolder(View convertView) {
                super(convertView);
                names = convertView.findViewById(R.id.names);
                images = convertView.findViewById(R.id.images);
                contents = convertView.findViewById(R.id.contents);
                convertView.setOnClickListener(this);
            }

            protected void update(final int position) {

                // Duration is in seconds: 3725 gives seconds 5, minutes 62 and hours 1, shown as
                // 01‘02‘‘05, while 125 gives 0 hours and is shown as 02‘05.
                long seconds = MCOtherListData.get(position).getDuration() % 60;
                long minutes = MCOtherListData.get(position).getDuration() / 60;
                long hours = minutes / 60;

                names.setText(MCOtherListData.get(position).getTitle());
                // An item without a category shows 无.
                String tag = MCOtherListData.get(position).getCates().isEmpty() ? "无" : MCOtherListData.get(position).getCates().get(0).getCatename();
                if (hours != 0) {
                    contents.setText(tag + "  &  " + fromTime(hours) + "‘" + fromTime(minutes % 60) + "‘‘" + fromTime(seconds));
                } else {
                    contents.setText(tag + "  &  " + fromTime(minutes) + "‘" + fromTime(seconds));
                }

                ImageLoaderUtil.displayImage(MCOtherListData.get(position).getImage(), images, R.color.black, null);

                // The bound position is kept on the row view for onClick; each rebind overwrites
                // it, so a recycled row reports its current item.
                itemView.setTag(position);
            }

            @Override
            public void onClick(View v) {
                // Reads back the position stored by update; the size check skips the lookup when a
                // refresh has emptied the list.
                int position = (int) itemView.getTag();
                if (MCOtherListData != null && MCOtherListData.size() > 0) {
                    Log.d("", "dddddddddd=" + position);
                    // The category name of the first category, or 无, is passed as the play type.
                    getVideoPath(MCOtherListData.get(position).getPostid(), MCOtherListData.get(position).getCates().isEmpty() ? "无" : MCOtherListData.get(position).getCates().get(0).getCatename());
                }
            }
        }

    }
}
