/*
 * Builds the five tab fragments, adds them all into main_content in one transaction, and then only
 * switches which one is visible. tabIds and fragments are parallel arrays: index i links a tab
 * view to its fragment in both onClick and showTab.
 */
package com.zalratix.jmg.employee;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

/**
 * The launcher: a row of five tabs over the video lists, the series and the categories. Each
 * fragment is added once and kept for the activity's life; a tab only shows its own.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The order must match the fragments array built in onCreate, since onClick maps a view id to
     * the index of the same fragment.
     */
    private final int[] tabIds = {R.id.tab_all, R.id.tab_anim, R.id.tab_fun, R.id.tab_xilie, R.id.tab_cate};
    private Fragment[] fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs take their error listener through their constructors, so they are made anew
        // below and never restored from a saved state, which would need constructors without it.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        fragments = new Fragment[]{new ChatFragment(defaultErrorListener), new ChatFragmentAnim(defaultErrorListener),
                new ChatFragmentFun(defaultErrorListener), new ChatFragmentXilie(defaultErrorListener),
                new ContactsFragment(defaultErrorListener)};
        // This add transaction is committed before showTab's own, so all five fragments are added
        // by the time the show and hide run.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            transaction.add(R.id.main_content, fragments[i]);
            findViewById(tabIds[i]).setOnClickListener(this);
        }
        transaction.commit();
        showTab(0);
    }

    @Override
    public void onClick(View v) {
        // An id missing from tabIds changes nothing.
        for (int i = 0; i < tabIds.length; i++) {
            if (tabIds[i] == v.getId()) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            // After each call exactly one tab is selected, the one whose fragment is shown.
            findViewById(tabIds[i]).setSelected(i == index);
            if (i == index) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commit();
    }
}
