/*
 * Gson model; qiniu_url is what the search screen hands to the player as its url extra.
 */
package com.zalratix.jmg.employee.db;

/**
 * One playable file of a video.
 */
public class mVideo {
    private String qiniu_url;
    private String title;

    public String getQiniu_url() {
        return qiniu_url;
    }

    public String getTitle() {
        return title;
    }
}
