/*
 * Sends the typed keyword to the search call and lists the matching videos, each with its title,
 * first category, formatted length and image. A tap fetches that video's detail before the player
 * opens. MCOtherListData is shared by three steps: getList replaces its contents from the reply
 * and notifies the adapter, onBindViewHolder reads it by position, and a row's click reads it
 * again through the position kept in the row's tag. Playing takes two requests' worth of steps:
 * getPathId by the row's postid, then an Intent to MediaPlayDetailsActivity built from the first
 * file in that reply.
 */
package com.zalratix.jmg.employee;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalratix.jmg.employee.bean.http.HttpListResponse;
import com.zalratix.jmg.employee.bean.http.HttpResponse;
import com.zalratix.jmg.employee.db.McOthercateList;
import com.zalratix.jmg.employee.db.McPlaycateList;
import com.zalratix.jmg.employee.db.mVideo;
import com.zalratix.jmg.employee.utils.ImageLoaderUtil;
import com.zalratix.jmg.employee.web.WebManager;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Searches the videos by a keyword in their titles ("myvalue" fills the field) and plays a tapped
 * one, as the video lists do.
 */
public class EmployeeSearchActivity extends BaseActivity {
    /**
     * Prefilled from the launching intent, possibly with an empty string; nothing is searched
     * until the button is pressed.
     */
    private EditText search_edit;
    /**
     * Backing list of the adapter; only a search reply changes it, by clearing and refilling it.
     */
    private ArrayList<McOthercateList> MCOtherListData = new ArrayList<>();
    /**
     * Created with the field so the RecyclerView and the reply callback share one adapter
     * instance.
     */
    private MyAdapter mesageAdapter = new MyAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_search);
        search_edit = findViewById(R.id.search_edit);
        // A missing extra gives null, which a TextView shows as empty text.
        search_edit.setText(getIntent().getStringExtra("myvalue"));
        RecyclerView my_list_view_tourst = findViewById(R.id.my_list_view_tourst);
        my_list_view_tourst.setLayoutManager(new LinearLayoutManager(this));
        my_list_view_tourst.setAdapter(mesageAdapter);
        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getList();
            }
        });
    }

    private void getList() {
        // A keyword the validator rejects, such as the empty string, ends here with a toast and no
        // request, so the list keeps its earlier rows.
        if (!editViewValidate(search_edit)) {
            showToast("请输入关键字");
            return;
        }
        try {
            Map<String, String> params = new HashMap<>();
            // The text is sent exactly as typed, spaces included, as the form field keyword.
            params.put("keyword", search_edit.getText().toString());
            WebManager.getInstance(getApplicationContext()).getSearchData(params, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    try {
                        // getData is the reply's data array only when the result code is 1.
                        HttpListResponse httpResponse = new HttpListResponse(response.toString());
                        ArrayList<McOthercateList> data = new Gson().fromJson(httpResponse.getData().toString(),
                                new TypeToken<ArrayList<McOthercateList>>() {
                                }.getType());
                        // Clearing before adding makes each reply replace the previous results
                        // rather than append to them; notifyDataSetChanged then rebinds every
                        // visible row.
                        MCOtherListData.clear();
                        MCOtherListData.addAll(data);
                        mesageAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                    }
                }
            }, defaultErrorListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getVideoPath(int pathId, final String type) {
        try {
            Map<String, String> params = new HashMap<>();
            // The id is sent as decimal text, so 42 becomes "42".
            params.put("postid", "" + pathId);
            WebManager.getInstance(getApplicationContext()).getPathId(params, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    try {
                        McPlaycateList data1 = new Gson().fromJson(new HttpResponse(response.toString()).getData().toString(), McPlaycateList.class);
                        // Only the first file of the detail is played; an empty file list shows a
                        // toast and opens nothing.
                        if (data1 != null && data1.getContent().getVideo().size() > 0) {
                            mVideo video = data1.getContent().getVideo().get(0);
                            Intent intent = new Intent(EmployeeSearchActivity.this, MediaPlayDetailsActivity.class);
                            intent.putExtra("url", video.getQiniu_url());
                            intent.putExtra("titles", video.getTitle());
                            // type is the category label the tapped row showed, taken at click
                            // time, not anything from this reply.
                            intent.putExtra("type", type);
                            // The double rating goes on as text, so 7.5 becomes "7.5" and 8
                            // becomes "8.0".
                            intent.putExtra("rating", data1.getRating() + "");
                            intent.putExtra("intro", data1.getIntro());
                            startActivity(intent);
                        } else {
                            Toast.makeText(EmployeeSearchActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                    }
                }
            }, defaultErrorListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pads to two digits: 5 becomes "05" and 12 stays "12".
     */
    private String fromTime(long t) {
        // Values of 100 or more keep all their digits, so 125 stays "125".
        return t < 10 ? "0" + t : "" + t;
    }

    /**
     * Rows are item_layout_message_info views; each bind stores its position in the row's tag, and
     * the holder's click reads it back.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ItemViewHolder> {

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(EmployeeSearchActivity.this).inflate(R.layout.item_layout_message_info, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            McOthercateList item = MCOtherListData.get(position);
            // Splits the length in seconds into whole minutes and leftover seconds; 3725 gives
            // secd 5 and minu 62.
            long secd = item.getDuration() % 60;
            long minu = item.getDuration() / 60;
            // An hour or more shows hours‘minutes‘‘seconds, so 62 minutes and 5 seconds become
            // 01‘02‘‘05; shorter lengths show minutes‘seconds, so 242 seconds become 04‘02.
            String time = minu >= 60 ? fromTime(minu / 60) + "‘" + fromTime(minu % 60) + "‘‘" + fromTime(secd) : fromTime(minu) + "‘" + fromTime(secd);
            holder.names.setText(item.getTitle());
            holder.contents.setText(holder.cateName(item) + "  &  " + time);
            // The black colour is both the placeholder while loading and the image left on
            // failure.
            ImageLoaderUtil.displayImage(item.getImage(), holder.images, R.color.black, null);
            // Set on every bind because holders are reused for other positions; the click depends
            // on this tag matching the current item.
            holder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return MCOtherListData.size();
        }

        class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView names, contents;
            ImageView images;

            ItemViewHolder(View convertView) {
                super(convertView);
                names = convertView.findViewById(R.id.names);
                images = convertView.findViewById(R.id.images);
                contents = convertView.findViewById(R.id.contents);
                convertView.setOnClickListener(this);
            }

            /**
             * The first category names the video; a null or empty cates list gives the fallback
             * label instead of an exception.
             */
            String cateName(McOthercateList item) {
                return item.getCates() == null || item.getCates().isEmpty() ? "无" : item.getCates().get(0).getCatename();
            }

            @Override
            public void onClick(View v) {
                // The cast unboxes the Integer tag stored at bind time.
                McOthercateList item = MCOtherListData.get((int) itemView.getTag());
                getVideoPath(item.getPostid(), cateName(item));
            }
        }
    }
}
