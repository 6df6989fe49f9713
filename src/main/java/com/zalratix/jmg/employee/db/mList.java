/*
 * Plain Gson model of one episode row inside a post, read through getters only.
 */
package com.zalratix.jmg.employee.db;

/**
 * An episode of a series; duration is in seconds.
 */
public class mList {
    private int number;
    private String title;
    private long duration;
    private String thumbnail;
    private String addtime;
    /**
     * Matches the series_postid parameter name that getDetailsData takes.
     */
    private int series_postid;

    public int getNumber() {
        return number;
    }

    public String getTitle() {
        return title;
    }

    public long getDuration() {
        return duration;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getAddtime() {
        return addtime;
    }

    public int getSeries_postid() {
        return series_postid;
    }
}
