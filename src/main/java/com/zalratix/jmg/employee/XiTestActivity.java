/*
 * Shows the episode list of one series, picked by the int extra "myvalue" and titled by the
 * "myname" extra, and opens a tapped episode in MediaPlayDetailsActivity. onCreate registers a
 * connectivity receiver, reads the extras, then initView sets up the ad views and widgets, calls
 * getList and wires the buttons. getList requests the series through WebManager, stores the parsed
 * McBigData in mBigData and flattens every post's episode list into MyListData, which MyAdapter
 * renders. A row tap calls getDetails, which merges the detail response with mBigData fields and
 * passes them to playJump. Any mobile or Wi-Fi reconnection runs getList again.
 */
package com.zalratix.jmg.employee;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.leying.advert.TestMan;
import com.leying.outban.BaetMan;
import com.leying.outban.BanView;
import com.zalratix.jmg.employee.bean.http.HttpResponse;
import com.zalratix.jmg.employee.db.McBigData;
import com.zalratix.jmg.employee.db.McDetails;
import com.zalratix.jmg.employee.db.mList;
import com.zalratix.jmg.employee.utils.ImageLoaderUtil;
import com.zalratix.jmg.employee.web.WebManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;

public class XiTestActivity extends BaseActivity {
    private TextView linName;
    private ImageView back_home, jump_search;
    private View loadingView;
    private ListView my_list_view_tourst;
    /**
     * Holds the episodes of all posts, flattened. It is cleared and refilled on each successful
     * getList, and getDetails indexes into it by row position to build the episode number.
     */
    private ArrayList<mList> MyListData = new ArrayList<>();
    private MyAdapter adapter;
    /**
     * Set by getList; getDetails reads the tag name and content from it, so it must be filled
     * before a row can be tapped, which holds because rows only exist after it is parsed.
     */
    private McBigData mBigData;
    ConnectionChangeReceiver myReceiver;
    private String strName;
    private boolean mIsRefreshing;
    private McDetails mDetails;
    private int seriesid;
    private RelativeLayout mLayout;//广告容器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_xilie_test);
        // Receiver callbacks run on the main thread after onCreate returns, so seriesid is already
        // set when ConnectionChangeReceiver calls getList.
        registerReceiver();
        // getExtras() must be non-null here; getInt yields 0 when "myvalue" is absent.
        seriesid = getIntent().getExtras().getInt("myvalue");
        strName = getIntent().getExtras().getString("myname");

        initView();

    }

    /**
     * Calls Context.unregisterReceiver with the receiver made in registerReceiver; this pairs with
     * that registration.
     */
    private void unregisterReceiver() {

        unregisterReceiver(myReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        myReceiver = new ConnectionChangeReceiver();
        registerReceiver(myReceiver, filter);
    }

    /**
     * random*7 falls in [0,7) and truncates to 0..6, and only 1 returns true, so about one call in
     * seven does; e.g. 0.2 gives 1.4, then j is 1 and the result is true.
     */
    private boolean randomToClickAd() {
        double random = Math.random();
        double num = random * 7;
        int j = (int) num;

        if (j == 1) {
            return true;
        }

        return false;
    }

    private void initView() {
        // On that one-in-seven chance the TestMan instance is shown as well.
        if (randomToClickAd()) {
            TestMan.getInstance(this, "YOUR_APP_KEY", "yyb", 1).show(this);
        }
        BaetMan.getInstance(this, "YOUR_APP_KEY", "yyb");

        // The BanView is added to the ad container on every create, whatever randomToClickAd
        // returned.
        BanView banView = new BanView(this);
        mLayout = findViewById(R.id.ad_container_layout);
        mLayout.addView(banView);
        linName = findViewById(R.id.lin_name);

        back_home = findViewById(R.id.back_home);
        jump_search = findViewById(R.id.jump_search);
        loadingView = findViewById(R.id.loading);
        my_list_view_tourst = findViewById(R.id.my_list_view_tourst);

        linName.setText(strName);

        // Starts the first load before the click listeners are attached; the loading view stays
        // visible until a response with data arrives.
        getList();
        Event();
    }

    private void Event() {
        back_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        jump_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(XiTestActivity.this, EmployeeSearchActivity.class);
                // Opens the search screen with an empty "myvalue" extra.
                intent1.putExtra("myvalue", "");
                startActivity(intent1);
            }
        });
    }

    private void getList() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("seriesid", "" + seriesid);

            // The listener gets an untyped Object whose toString() is parsed as JSON by
            // HttpResponse, which throws JSONException on bad input.
            WebManager.getInstance(getApplicationContext()).getSerierData(params, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    Log.d("", "ddddddd=" + response);
                    try {
                        HttpResponse httpResponse = new HttpResponse(response.toString());

                        // Only a response with data rebuilds the list; otherwise the current rows
                        // and the loading view are left as they are.
                        if (httpResponse.getData() != null) {
                            Gson gson = new Gson();
                            mBigData = gson.fromJson(httpResponse.getData().toString(), McBigData.class);
                            //重新加载时避免重复
                            MyListData.clear();
                            //解析集数list
                            for (int i = 0;i<mBigData.getPosts().size();i++){
                                // Posts are appended in order, so posts with 3 and 2 episodes give
                                // 5 rows, and rows 0 to 2 come from the first post.
                                MyListData.addAll(mBigData.getPosts().get(i).getList());
                            }
                            // A fresh adapter is bound on each reload, wrapping the same
                            // MyListData instance.
                            adapter = new MyAdapter(getApplicationContext(), MyListData);
                            my_list_view_tourst.setAdapter(adapter);
                            loadingView.setVisibility(View.GONE);
                        }


                    } catch (JSONException e) {//解析出错
                    }

                }
            }, defaultErrorListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //获取视频链接
    private void getDetails(int id, final int pos) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("series_postid", "" + id);

            WebManager.getInstance(getApplicationContext()).getDetailsData(params, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    try {
                        HttpResponse httpResponse = new HttpResponse(response.toString());
                        if (httpResponse.getData() != null) {
                            Gson gson = new Gson();
                            mDetails = gson.fromJson(httpResponse.getData().toString(), McDetails.class);
                            Random random = new Random();
                            // nextInt(5) gives 0..4, so the rating is a value from 5 to 9, passed
                            // on as a string.
                            int s = random.nextInt(5) + 5;
                            //参数 url  titles  rating  intro   typing
                            String urls = mDetails.getQiniu_url();
                            //拼接　集数＋标题
                            String titles = "第" + MyListData.get(pos).getNumber() + "集-" + mDetails.getTitle();
                            String rating = s + "";
                            // Type and intro come from the series data kept by getList, not from
                            // the detail response.
                            String typing = mBigData.getTag_name();
                            String intro = mBigData.getContent();
                            playJump(urls, titles, rating, intro, typing);
                        }
                    } catch (JSONException e) {
                    }

                }
            }, defaultErrorListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //请求成功后跳转到播放界面
    private void playJump(String urls, String titles, String rating, String intro, String typing) {
        try {
            // MediaPlayDetailsActivity reads these five extras by key: url, titles, type, rating
            // and intro.
            Intent mIntent = new Intent(this, MediaPlayDetailsActivity.class);
            mIntent.putExtra("url", urls);
            mIntent.putExtra("titles", titles);
            mIntent.putExtra("type", typing);
            mIntent.putExtra("rating", rating);
            mIntent.putExtra("intro", intro);
            startActivity(mIntent);
        } catch (Exception e) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Left-pads one-digit values to two digits: 7 becomes "07", while 12 stays "12" and 125 stays
     * "125".
     */
    private String fromTime(long number) {
        String string = String.valueOf(number);
        if (string.length() < 2) {
            string = "0" + string;
        }
        return string;
    }

    /**
     * Caches the row's views in the row's tag, so recycled rows skip findViewById.
     */
    public final class ViewHolder {
        public LinearLayout linControl;
        public ImageView img;//缩略图
        public TextView title;  //文字描述
        public TextView time;//更新时间
        public TextView info;
        public TextView info2; //时间 文本

    }

    /**
     * Rows read their data straight from myLists by position, not through getItem or getItemId.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        List<mList> myLists;

        public MyAdapter(Context context, List<mList> myList) {
            this.mInflater = LayoutInflater.from(context);
            this.myLists = myList;
        }

        @Override
        public int getCount() {
            return myLists.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated only when no recycled view is given; otherwise the cached
            // holder is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.vlist_layout, null);
                holder.linControl = convertView.findViewById(R.id.lin_control);
                holder.img = convertView.findViewById(R.id.img);
                holder.title = convertView.findViewById(R.id.title);
                holder.time = convertView
                        .findViewById(R.id.time);
                holder.info = convertView
                        .findViewById(R.id.info);
                holder.info2 = convertView
                        .findViewById(R.id.info2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //需求时间
            long seconds = myLists.get(position).getDuration() % 60;
            long minutes = myLists.get(position).getDuration() / 60;
            long hours = minutes / 60;

            ImageLoaderUtil.displayImage(myLists.get(position).getThumbnail(), holder.img, R.color.black, null);
            holder.title.setText("第" + myLists.get(position).getNumber()+"集  "+myLists.get(position).getTitle());
            holder.time.setText("更新时间" + myLists.get(position).getAddtime());
            // With hours present, minutes are reduced mod 60; in the other branch minutes is
            // already below 60.
            if (hours != 0) {
                holder.info2.setText(fromTime(hours) + "‘" + fromTime(minutes % 60) + "‘‘" + fromTime(seconds));
            } else
                holder.info2.setText(fromTime(minutes) + "‘" + fromTime(seconds));

            //点击进入播放界面
            holder.linControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDetails(myLists.get(position).getSeries_postid(), position);
                }
            });
            return convertView;
        }

    }

    //判断网络
    class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager conMan = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // getNetworkInfo returns null for a network type the device lacks, which is why both
            // results are null-checked.
            NetworkInfo mobile = conMan.getNetworkInfo(
                    ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // 如果移动网络和wifi网络都未连接则提示，否则重新加载列表
            if ((mobile == null || !mobile.isConnected()) && (wifi == null || !wifi.isConnected())) {
                Toast.makeText(context, "网络不可以用", Toast.LENGTH_SHORT).show();
            } else {
                // Reloads on each change to a connected state; getList clears MyListData first, so
                // rows are not duplicated.
                getList();

            }
        }
    }
}
