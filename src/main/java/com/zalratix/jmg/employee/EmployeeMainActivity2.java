/*
 * Shows categories in a two-column grid, fetched five at a time through WebManager and parsed with
 * Gson into MCListData, which the inner adapter reads directly. getList asks for the page after
 * pagerIndex. The reply to page 1 clears the list and later replies append, while a reply shorter
 * than PAGE_SIZE sets isComplete. Pulling to refresh resets pagerIndex so the next reply starts
 * over, and scrolling until the footer row is fully visible asks for the next page. The adapter
 * adds that footer row while more pages may follow, and tapping a category opens
 * EmployeeMainActivity with its id and name.
 */
package com.zalratix.jmg.employee;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalratix.jmg.employee.bean.http.HttpListResponse;
import com.zalratix.jmg.employee.db.MccateList;
import com.zalratix.jmg.employee.utils.ImageLoaderUtil;
import com.zalratix.jmg.employee.web.WebManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class EmployeeMainActivity2 extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private LinearLayout list_con2;

    /**
     * Last page parsed from a reply; it is replaced on each parsed response and then appended to
     * MCListData.
     */
    ArrayList<MccateList> data;
    int lastVisibleItem;
    int totalItemCount;
    View loadingView;
    GridLayoutManager mgr;
    /**
     * Every loaded item in display order; adapter positions index straight into it, with the
     * footer row excluded.
     */
    private ArrayList<MccateList> MCListData = new ArrayList<>();
    /**
     * Number of the last page asked for; getList pre-increments it, so 0 means the next request is
     * page 1.
     */
    private int pagerIndex = 0;
    private int PAGE_SIZE = 5;
    /**
     * Set when a page comes back with fewer than PAGE_SIZE items; getItemCount and getItemViewType
     * then drop the footer row.
     */
    boolean isComplete;
    private SwipeRefreshLayout main_refresh_layout_tourst;
    private RecyclerView my_list_view_tourst;
    private MyAdapter2 mesageAdapter;
    private LinearLayout lin2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_main);
        initView();
    }


    void initView() {
        main_refresh_layout_tourst = findViewById(R.id.main_refresh_layout_tourst);
        my_list_view_tourst = findViewById(R.id.my_list_view_tourst);
        loadingView = findViewById(R.id.loading);
        // Built before the first getList so the reply callback always finds an adapter to update.
        mesageAdapter = new MyAdapter2();

        lin2 = findViewById(R.id.lin2);
        my_list_view_tourst.setHasFixedSize(true);
        main_refresh_layout_tourst.setOnRefreshListener(this);
        main_refresh_layout_tourst.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        // Asks for page 1 at once; the reply is delivered later, after the layout manager and
        // adapter below are in place.
        getList();

        // Two columns per row in the grid.
        mgr = new GridLayoutManager(this, 2);
        my_list_view_tourst.setLayoutManager(mgr);
        my_list_view_tourst.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                /* 判断是否滚动到底部 */
                lastVisibleItem = mgr.findLastCompletelyVisibleItemPosition();
                totalItemCount = mgr.getItemCount();
                // With the footer, a list of n full pages has n*PAGE_SIZE+1 rows, so the count
                // modulo PAGE_SIZE is 1. For example, 5 items plus the footer give 6 rows and 6 %
                // 5 == 1, while a complete list of 8 items gives 8 % 5 == 3 and loads nothing
                // more.
                if (totalItemCount >= PAGE_SIZE && (totalItemCount % PAGE_SIZE) == 1) {
                    // Fires only once the footer, the last position, is completely on screen, and
                    // no page is loading.
                    if (lastVisibleItem == (totalItemCount - 1) && !mesageAdapter.loading) {
                        /* 加载更多 */
                        mesageAdapter.setLoading(true);
                        getList();
                    }
                }
            }
        });
        my_list_view_tourst.setAdapter(mesageAdapter);

    }

    private void getList() {
        try {
            Map<String, String> params = new HashMap<String, String>();
            // Pre-increment: after onRefresh sets 0 this sends p=1, and after the first page it
            // sends p=2.
            params.put("p", "" + (++pagerIndex));
            params.put("size", "" + PAGE_SIZE);
            WebManager.getInstance(getApplicationContext()).getAllData(
                    params,
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            Log.d("", "ddddddd=" + response);
                            try {
                                HttpListResponse httpListResponse = new HttpListResponse(response.toString());


                                Gson gson = new Gson();
                                // The reply's data field is turned back into a string and read by
                                // Gson as a list of MccateList.
                                data = gson.fromJson(httpListResponse.getData().toString(), new TypeToken<ArrayList<MccateList>>() {
                                }.getType());
                                if (data != null) {
                                    // Page 1 replaces the list; a page asked for by scrolling to
                                    // the bottom is appended, and a short one is the last.
                                    if (pagerIndex == 1) {
                                        MCListData.clear();
                                    }
                                    MCListData.addAll(data);
                                    // For example, a page of 3 items with PAGE_SIZE 5 marks the
                                    // list complete, so the footer row disappears.
                                    isComplete = data.size() < PAGE_SIZE;
                                    // Clears the flag set by the scroll listener, so the next
                                    // scroll to the bottom can ask for another page.
                                    mesageAdapter.setLoading(false);
                                    mesageAdapter.notifyDataSetChanged();
                                    // Of the replies, only one that parses to a list stops the
                                    // refresh spinner. A null result leaves it running.
                                    main_refresh_layout_tourst.setRefreshing(false);
                                }
                                // The initial loading view is hidden after any reply that parses
                                // without an exception, even one whose list is null.
                                loadingView.setVisibility(View.GONE);
                            } catch (JSONException e) {

                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed request stops a refresh's spinner too, before it is
                            // reported.
                            main_refresh_layout_tourst.setRefreshing(false);
                            // Reporting is left to the inherited defaultErrorListener.
                            defaultErrorListener.onErrorResponse(error);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Resetting to 0 makes getList request page 1, whose reply clears MCListData before
        // adding.
        pagerIndex = 0;
        getList();
    }


    private class MyAdapter2 extends RecyclerView.Adapter<MyAdapter2.ViewHolder> {

        /**
         * True while a scroll-triggered page is being fetched; the scroll listener checks it to
         * avoid asking twice, and the footer shows its loading indicator while it is set.
         */
        private boolean loading = false;
        private boolean finishing = false;
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOT = 2;
        private TextView text1;

        @Override
        public int getItemViewType(int position) {
            // The footer sits only at the last position and only when getItemCount added a row for
            // it, which needs an incomplete list of at least PAGE_SIZE items.
            if (!isComplete && MCListData.size() >= PAGE_SIZE && (getItemCount() - 1) == position) {
                return TYPE_FOOT;
            }
            return TYPE_ITEM;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (TYPE_ITEM == viewType)
                return new ItemViewHolder(LayoutInflater.from(EmployeeMainActivity2.this).inflate(R.layout.item_layout_message_info2, parent, false));
            else if (TYPE_FOOT == viewType)
                return new FootViewHolder(LayoutInflater.from(EmployeeMainActivity2.this).inflate(R.layout.item_food_hotel_load_more2, parent, false));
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
            // Dispatches to the holder subclass, so items and the footer each fill themselves.
            holder.update(position);
        }

        @Override
        public int getItemCount() {
            // Example with PAGE_SIZE 5: 3 items not yet complete give 3 rows, 5 items not yet
            // complete give 6 rows, and 7 complete items give 7 rows.
            if (MCListData == null || MCListData.size() == 0) {
                return 0;
            }

            if (!isComplete) {
                return ((MCListData.size() < PAGE_SIZE) ? MCListData.size() : MCListData.size() + 1);
            }

            return isComplete ? MCListData.size() : 0;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            protected ViewHolder(View view) {
                super(view);
            }

            protected void update(int position) {

            }
        }

        public class ItemViewHolder extends ViewHolder implements View.OnClickListener {

            TextView names;
            ImageView images;

            protected ItemViewHolder(final View convertView) {
                super(convertView);
                names = convertView.findViewById(R.id.names);
                images = convertView.findViewById(R.id.images);

                convertView.setOnClickListener(this);
            }

            @Override
            protected void update(int position) {

                // Four known category names get replacement labels; any other name is shown
                // unchanged.
                if (MCListData.get(position).getCatename().equals("创意")) {
                    names.setText("头脑风暴");
                } else if (MCListData.get(position).getCatename().equals("旅行")) {
                    names.setText("旅行游览");
                } else if (MCListData.get(position).getCatename().equals("广告")) {
                    names.setText("最新广告");
                }else if (MCListData.get(position).getCatename().equals("搞笑")) {
                    names.setText("原创恶搞");
                } else {
                    names.setText(MCListData.get(position).getCatename());
                }
                // The icon is loaded into the row's image view through ImageLoaderUtil.
                ImageLoaderUtil.displayImage(MCListData.get(position).getIcon(), images, 0, null);

                // The position is kept on the row so onClick can find its item; update runs again
                // whenever the row is rebound.
                itemView.setTag(position);

            }

            @Override
            public void onClick(View v) {
                // Reads the position saved by update; the extras carry the raw cateid and
                // catename, not the replaced label.
                int index = (int) itemView.getTag();
                Intent intent = new Intent(EmployeeMainActivity2.this, EmployeeMainActivity.class);
                intent.putExtra("myvalue", MCListData.get(index).getCateid());
                intent.putExtra("myname", MCListData.get(index).getCatename());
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
                // The footer shows the spinner while loading and the finish text otherwise, so the
                // two are never visible together.
                item_load_more_icon_loading.setVisibility(loading ? View.VISIBLE : View.GONE);
                item_load_more_icon_finish.setVisibility(loading ? View.GONE : View.VISIBLE);
            }
        }

    }
}
