/*
 * Plain Gson model of one series entry, read through getters only.
 */
package com.zalratix.jmg.employee.db;

/**
 * A series in the series list (getXiLieData); update_to is the last episode out.
 */
public class McxilieMode {
    /**
     * Matches the seriesid parameter name that getSerierData takes.
     */
    private int seriesid;
    private String title;
    private String content;
    private int update_to;
    private String image;

    public int getSeriesid() {
        return seriesid;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getUpdate_to() {
        return update_to;
    }

    public String getImage() {
        return image;
    }
}
