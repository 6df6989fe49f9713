/*
 * Gson fills one of these from each element of the search and category replies, matching field
 * names to JSON keys.
 */
package com.zalratix.jmg.employee.db;

import java.util.List;

/**
 * A video in a category's list (getotherData); duration is in seconds.
 */
public class McOthercateList {
    private int postid;
    private String title;
    private long duration;
    private String image;
    /**
     * May be null or empty; the search list then shows the fallback category name.
     */
    private List<MccateList> cates;

    public int getPostid() {
        return postid;
    }

    public String getTitle() {
        return title;
    }

    public long getDuration() {
        return duration;
    }

    public String getImage() {
        return image;
    }

    public List<MccateList> getCates() {
        return cates;
    }
}
