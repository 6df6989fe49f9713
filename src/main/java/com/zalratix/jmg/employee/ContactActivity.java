/*
 * Shows two lists of five contact rows, with two tab labels that switch between them. Clicking a
 * label colours it green and the other one dark, then shows that label's list and hides the other.
 * Both adapters report five rows with null items and id 0. Each inflates its row layout only when
 * no recycled view is offered.
 */
package com.zalratix.jmg.employee;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class ContactActivity extends BaseActivity {

    private TextView caontact1;
    private TextView caontact2;
    private ListView listView1;
    private ListView listView2;
    private MyListViewAdapter1 adpter1;
    private MyListViewAdapter2 adpter2;
    /**
     * Reassigned on every getView call, so each holds only the holder of the row handed out last.
     */
    private ViewHolder1 holder1;
    private ViewHolder2 holder2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        // initView must run first so that event and initAdapter find the views and adapters
        // already assigned.
        initView();
        event();
        initAdapter();
    }

    private void initView() {
        caontact1 = findViewById(R.id.caontact1);
        caontact2 = findViewById(R.id.caontact2);
        listView1 = findViewById(R.id.data_list1);
        listView2 = findViewById(R.id.data_list2);
        adpter1 = new MyListViewAdapter1();
        adpter2 = new MyListViewAdapter2();
    }

    private void initAdapter() {
        listView1.setAdapter(adpter1);
        listView2.setAdapter(adpter2);
        // The first list starts visible, matching the first tab.
        listView1.setVisibility(View.VISIBLE);
    }

    private void event() {
        caontact1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                caontact1.setTextColor(getResources().getColor(R.color.color_green_emp));
                caontact2.setTextColor(getResources().getColor(R.color.color_blake));
                listView1.setVisibility(View.VISIBLE);
                listView2.setVisibility(View.GONE);
            }
        });

        caontact2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                caontact2.setTextColor(getResources().getColor(R.color.color_green_emp));
                caontact1.setTextColor(getResources().getColor(R.color.color_blake));
                listView2.setVisibility(View.VISIBLE);
                listView1.setVisibility(View.GONE);
            }
        });
    }

    class MyListViewAdapter2 extends BaseAdapter {

        @Override
        public int getCount() {
            // Always five rows, whatever the data; getItem returns null and every id is 0.
            return 5;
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
        public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled view already carries its holder as a tag, and that holder replaces
                // the new one. Only a fresh inflate looks up contact_name and attaches the holder.
                holder2 = new ViewHolder2();
                if (convertView != null) {
                    holder2 = (ViewHolder2) convertView.getTag();
                } else {
                    convertView = LinearLayout.inflate(ContactActivity.this, R.layout.item_list_contact2, null);
                    holder2.contact_name = convertView.findViewById(R.id.contact_name);
                    convertView.setTag(holder2);
                }
            return convertView;
        }
    }

    class MyListViewAdapter1 extends BaseAdapter {

        @Override
        public int getCount() {
            return 5;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Same recycling as MyListViewAdapter2, using item_list_contact1 as the row layout.
            holder1 = new ViewHolder1();
            if (convertView != null) {
                holder1 = (ViewHolder1) convertView.getTag();
            } else {
                convertView = LinearLayout.inflate(ContactActivity.this, R.layout.item_list_contact1, null);
                holder1.contact_name = convertView.findViewById(R.id.contact_name);
                convertView.setTag(holder1);
            }
            return convertView;
        }
    }

    /**
     * Stored as row tags, so contact_name is looked up only once for each inflated row.
     */
    private static class ViewHolder1 {
        TextView contact_name;
    }

    private static class ViewHolder2 {
        TextView contact_name;
    }
}
