/*
 * Paged list screen: getList asks WebManager.getotherData for the next page of category intData,
 * appends it to MCOtherListData and tells MyAdapter2 which rows changed. pagerIndex, startInt and
 * isComplete are shared by the scroll listener, the response handler and the adapter's row count,
 * and they decide when another page loads and whether a footer row exists. onRefresh clears the
 * list and starts again at page 1. The connectivity receiver starts the first load while
 * pagerIndex is 0. Tapping a row fetches that item's details and opens MediaPlayDetailsActivity.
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
import com.zalratix.jmg.employee.db.McOthercateList;
import com.zalratix.jmg.employee.db.McPlaycateList;
import com.zalratix.jmg.employee.db.MccateList;
import com.zalratix.jmg.employee.db.mVideo;
import com.zalratix.jmg.employee.utils.ImageLoaderUtil;
import com.zalratix.jmg.employee.web.WebManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

@SuppressLint("ValidFragment")
public class ChatFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout main_refresh_layout_tourst;
    private RecyclerView my_list_view_tourst;
    /**
     * True from onRefresh until the response or error handler clears it; while true, the touch
     * listener consumes every touch on the list.
     */
    private boolean mIsRefreshing;
    private MyAdapter2 mesageAdapter;
    private View mainView;
    private  LinearLayoutManager mLayoutManager;
    private ArrayList<McOthercateList> MCOtherListData = new ArrayList<McOthercateList>();
    /**
     * Adapter position where the latest page's rows were inserted; onRefresh sets it back to 0.
     */
    private int startInt = 0;
    /**
     * Number of the last page requested. getList increments it before sending, so the first
     * request after a reset asks for page 1, and 0 means nothing has been requested yet.
     */
    private int pagerIndex = 0;
    private int PAGE_SIZE = 10;
    int totalItemCount;
    int lastVisibleItem;
    /**
     * Set when a page returns fewer than PAGE_SIZE items; the adapter then shows no footer row.
     */
    boolean isComplete;
    int intData;
    ArrayList<McOthercateList> data;
    McPlaycateList data1;
    View loadingView;
    private LinearLayout lin2,list_con2;
  Response.ErrorListener defaultErrorListener;
  ConnectionChangeReceiver myReceiver;
  /**
   * The ValidFragment lint suppression above is for this constructor, which takes an argument.
   */
  public ChatFragment(Response.ErrorListener defaultErrorListener) {
    this.defaultErrorListener = defaultErrorListener;
  }
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // The view is inflated once and then reused, so initView and its receiver registration run
    // only on the first onCreateView.
    if (null == mainView) {
      mainView = inflater.inflate(R.layout.activity_employee_main_fram, container,
              false);
      initView();
    }
    return mainView;
  }

  //取消网络监听
  private void unregisterReceiver() {
    // Called from onDestroy to undo the registration made in initView.
    getActivity().unregisterReceiver(myReceiver);
  }
  @Override
  public void onDestroy() {
    super.onDestroy();
    //销毁时取消网络监听
    unregisterReceiver();
  }
  //注册网络监听
  private void registerReceiver() {
    // A new receiver is created on each call, and only the latest one is kept for unregistering.
    IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    myReceiver = new ConnectionChangeReceiver();
    getActivity().registerReceiver(myReceiver, filter);
  }

  /**
   * Math.random()*8 truncates to 0..7, so this is true about one time in eight. It is checked once
   * for each scroll that the user starts, and on each refresh.
   */
  private boolean randomToClickAd(){
    return (((int)(Math.random()*8)) == 1);
  }

  void initView() {
    main_refresh_layout_tourst = mainView.findViewById(R.id.main_refresh_layout_tourst);
    my_list_view_tourst = mainView.findViewById(R.id.my_list_view_tourst);
    loadingView = mainView.findViewById(R.id.loading);
    mesageAdapter = new MyAdapter2();
    lin2=mainView.findViewById(R.id.lin2);
    my_list_view_tourst.setHasFixedSize(true);
    mLayoutManager = new LinearLayoutManager(getActivity());
    my_list_view_tourst.setLayoutManager(mLayoutManager);
    my_list_view_tourst.setItemAnimator(new DefaultItemAnimator());
    main_refresh_layout_tourst.setOnRefreshListener(this);
    main_refresh_layout_tourst.setColorSchemeResources(android.R.color.holo_blue_light,
            android.R.color.holo_red_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_green_light);
  registerReceiver();
    // Consuming touches during a refresh keeps the user from scrolling or tapping rows whose data
    // onRefresh has just cleared.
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
        if(newState == RecyclerView.SCROLL_STATE_DRAGGING && randomToClickAd()){
          // When the one-in-eight check passes, the TestMan instance is shown on the host
          // activity.
          TestMan.getInstance(getActivity(),"YOUR_TESTMAN_APP_KEY", "yyb", 1).show(getActivity());
        }
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The adapter adds one footer row after full pages. For example, 10 items give 11 rows
        // with the footer at position 10, and 11 % 10 == 1. A short page stops further loads: 15
        // items give 15 rows, as the footer goes with it.
        lastVisibleItem = mLayoutManager.findLastCompletelyVisibleItemPosition();
        totalItemCount = mLayoutManager.getItemCount();
        // the footer row is fully visible and no page is loading: load the next page
        if (totalItemCount >= PAGE_SIZE && totalItemCount % PAGE_SIZE == 1 &&
                lastVisibleItem == totalItemCount - 1 && !mesageAdapter.loading) {
            // Set before the request so later scroll events do not start a second load, and so the
            // footer shows its spinner; the response clears it.
            mesageAdapter.setLoading(true);
            getList();
        }
      }
    });
    my_list_view_tourst.setAdapter(mesageAdapter);
  }
  private void getList(){
    try {
      Map<String, String> params = new HashMap<String, String>();
      // Pre-increment: after a reset the first call sends p=1, the next p=2.
      params.put("p",""+(++pagerIndex));
      params.put("size",""+PAGE_SIZE);
      params.put("cateid",""+intData);
      WebManager.getInstance(getActivity()).getotherData(params,
              new Response.Listener() {
                @Override
                public void onResponse(Object result) {
                  Log.d("","ddddddd="+result);
                  try {
                    // If parsing throws, the rest of this try block is skipped, hiding loadingView
                    // included, but the refresh state below is still cleared.
                    HttpListResponse response=new HttpListResponse(result.toString());
                    Gson g = new Gson();

                 // Gson maps the data array onto a list of McOthercateList; a null result leaves
                 // both the list and the adapter untouched.
                 data = g.fromJson(response.getData().toString(),new TypeToken<ArrayList<McOthercateList>>() {}.getType());

                    if (null != data){
                      MCOtherListData.addAll(data);
                      // A short page is the last one, and the footer goes.
                      isComplete = data.size() < PAGE_SIZE;
                      // Cleared before notifying, so a rebound footer shows its finished text
                      // instead of the spinner.
                      mesageAdapter.setLoading(false);
                      // Page 1 redraws everything; later pages insert their rows after the PAGE_SIZE
                      // of each page before. For example, page 2 sets startInt to 10 and inserts
                      // rows from 10.
                      if (pagerIndex==1){
                        mesageAdapter.notifyDataSetChanged();
                      }else{
                        startInt=startInt+PAGE_SIZE;
                        mesageAdapter.notifyItemRangeInserted(startInt, data.size());
                        // The footer now follows them: it shows its text again, or is removed.
                        if (isComplete) {
                          mesageAdapter.notifyItemRemoved(startInt + data.size());
                        } else {
                          mesageAdapter.notifyItemChanged(startInt + data.size());
                        }
                      }
                    }
                    // The first response hides the initial loading view, whether or not it carried
                    // items.
                    loadingView.setVisibility(View.GONE);

                  } catch (JSONException e) {
                  }
                  // Reached after any parse outcome, so the list accepts touches again and the
                  // refresh spinner stops.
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
   * Fetches one item's details by postid. If at least one video comes back, it opens the player
   * screen with the first video's URL and title, the item's rating and intro, and the category
   * name passed as type; otherwise it shows a toast.
   */
  private void getVideoPath(int  pathId,final String type){
    try {
      Map<String, String> params = new HashMap<String, String>();
      params.put("postid",""+pathId);
      WebManager.getInstance(getActivity()).getPathId(params,
              new Response.Listener() {
                @Override
                public void onResponse(Object result) {
                  Log.d("","ddddddd="+result);
                  try {
                    HttpResponse response=new HttpResponse(result.toString());
                    Gson g = new Gson();
                    data1 = g.fromJson(response.getData().toString(),McPlaycateList.class);
                    // Only the first video in the list is used, even when several come back.
                    if (null != data1&&data1.getContent().getVideo().size()>0){
                      String urls=data1.getContent().getVideo().get(0).getQiniu_url();
                      String titles=data1.getContent().getVideo().get(0).getTitle();
                      String rating=data1.getRating()+"";
                      String intro=data1.getIntro();
                      playJump(urls,titles,type,rating,intro);
                    }else{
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
   * Hands the URL to any app that can view video/mp4; any failure, such as no app matching, shows
   * a toast.
   */
  private void play(String url) {
    try {
      Uri uri = Uri.parse(url);
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setDataAndType(uri, "video/mp4");
      startActivity(intent);
    } catch (Exception e) {
      Toast.makeText(
              getActivity(), "网络异常", Toast.LENGTH_SHORT)
              .show();
    }
  }


  /**
   * Every value travels as a string extra under a fixed key; rating is already turned into text by
   * the caller.
   */
  private void playJump(String urls,String titles,String type,String rating,String intro) {
    try {
      Intent intent = new Intent(getActivity(), MediaPlayDetailsActivity.class);
      intent.putExtra("url",urls);
      intent.putExtra("titles",titles);
      intent.putExtra("type",type);
      intent.putExtra("rating",rating);
      intent.putExtra("intro",intro);
      startActivity(intent);
    } catch (Exception e) {
      Toast.makeText(
              getActivity(), "网络异常", Toast.LENGTH_SHORT)
              .show();
    }
  }


  /**
   * Rows are the items of MCOtherListData in order. A footer row follows while more pages may come
   * and a full page is loaded.
   */
  private class MyAdapter2 extends RecyclerView.Adapter<MyAdapter2.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOT = 2;

    public class ViewHolder extends RecyclerView.ViewHolder {
      protected ViewHolder(View view) {
        super(view);
      }
      /**
       * Bind hook called from onBindViewHolder; each subclass fills its row for the position
       * given.
       */
      protected void update(int position) {
      }
    }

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

      @Override
      protected void update(int position) {
        // Duration is read as seconds. For example, 3725 gives second 5, minute 62 and hour 1,
        // shown as 01‘02‘‘05; 125 gives hour 0 and is shown as 02‘05.
        long second = MCOtherListData.get(position).getDuration() % 60;
        long minute = MCOtherListData.get(position).getDuration() / 60;
        long hour = minute / 60;
        names.setText(MCOtherListData.get(position).getTitle());
        // Uses the first category's name, or the fixed fallback when the category list is empty.
        String catename=MCOtherListData.get(position).getCates().isEmpty() ? "无" : MCOtherListData.get(position).getCates().get(0).getCatename();
        if (hour != 0) {
          contents.setText(catename + "  &  "+ fromTime(hour) + "\u2018" + fromTime(minute % 60) + "\u2018\u2018" + fromTime(second));
        } else {
          contents.setText(catename + "  &  "+ fromTime(minute) + "\u2018" + fromTime(second));
        }
        ImageLoaderUtil.displayImage(MCOtherListData.get(position).getImage(), images, R.color.black, null);
        // Stores the position on the row so onClick finds the right item after the holder is
        // recycled and rebound.
        itemView.setTag(position);
      }

      @Override
      public void onClick(View v) {
        // Reads the position stored by the most recent update call.
        int index = (int)itemView.getTag();
        Log.d("", "dddddddddd=" + index);
        if (MCOtherListData != null&&MCOtherListData.size()>0) {
          String namecate="无";
          // Any failure here, such as an empty category list, keeps the fallback name.
          try {
             namecate = MCOtherListData.get(index).getCates().get(0).getCatename();
          }catch (Exception e){

          }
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
        // The spinner and the finished text are shown one at a time, chosen by the adapter's
        // loading flag.
        item_load_more_icon_loading.setVisibility(loading?View.VISIBLE:View.GONE);
        item_load_more_icon_finish.setVisibility(loading?View.GONE:View.VISIBLE);
      }
    }

    private boolean loading = false;
    private boolean finishing = false;
    private TextView text1;
    @Override
    public int getItemViewType(int position) {
      // Matches getItemCount: the last row is the footer only when that count added one. For
      // example, with 20 items and not complete, position 20 is the footer.
      if (!isComplete && MCOtherListData.size() >= PAGE_SIZE &&
              getItemCount() - 1 == position) {
        return TYPE_FOOT;
      } else {
        return TYPE_ITEM;
      }
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
      if (TYPE_ITEM == viewType) {
        return new ItemViewHolder(LayoutInflater.from(getActivity())
                .inflate(R.layout.item_layout_message_info, parent, false));
      } else if (TYPE_FOOT == viewType) {
        return new FootViewHolder(LayoutInflater.from(getActivity())
                .inflate(R.layout.item_food_hotel_load_more, parent, false));
      }
      // Not reached for the two types getItemViewType returns.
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

    public void onBindViewHolder(final ViewHolder holder, final int position) {
      holder.update(position);
    }

    /**
     * Examples: 10 items, not complete, give 11 rows; 7 items give 7, since a short list has no
     * footer; 20 items, complete, give 20; an empty or null list gives 0.
     */
    public int getItemCount() {
      int count = 0;
      if (MCOtherListData != null && MCOtherListData.size() != 0) {
        if (!isComplete) {
          count = MCOtherListData.size() < PAGE_SIZE ? MCOtherListData.size()
                  : MCOtherListData.size() + 1;
        } else if (isComplete) {
          count = MCOtherListData.size();
        }
      }
      return count;
    }
  }

  @Override
  public void onRefresh() {
    if(randomToClickAd()){
      TestMan.getInstance(getActivity(),"YOUR_TESTMAN_APP_KEY", "yyb", 1).show(getActivity());
    }
    // Blocks touches on the list until the response or error handler clears it.
    mIsRefreshing = true;
    // Cleared before fetching so page 1 does not land after stale rows; the adapter is told at
    // once, so no row binds an item that is gone.
    MCOtherListData.clear();
    mesageAdapter.notifyDataSetChanged();
    // With pagerIndex back at 0, getList requests page 1, and its response takes the full-redraw
    // path.
    pagerIndex = 0;
    startInt = 0;
    // Resets the adapter's flags; isComplete is left as it is until page 1 arrives and sets it
    // again.
    mesageAdapter.setLoading(false);
    mesageAdapter.setFinishing(false);
    getList();
  }

  /**
   * Pads to at least two digits: 5 becomes 05, while 12 and 123 stay as they are.
   */
  private String fromTime(long times) {

    String fromtime = String.valueOf(times);

    return fromtime.length() < 2 ? "0" + fromtime : fromtime;
  }

  /**
   * Registered for CONNECTIVITY_ACTION in initView. Nothing else in initView calls getList, so the
   * first load comes from this receiver or from a manual refresh.
   */
  class ConnectionChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      // Either lookup may return null when the device has no such network, which the check below
      // allows for.
      NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
      NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

      // Counts as offline only when both networks are absent or disconnected. Otherwise the
      // first page is requested, unless it has been already.
      if ((mobNetInfo == null || !mobNetInfo.isConnected()) && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
        //使用Toast显示信息
        Toast.makeText(context, "网络不可以用", Toast.LENGTH_SHORT).show();
      } else if (pagerIndex == 0) {
        getList();
      }
    }
  }
}
