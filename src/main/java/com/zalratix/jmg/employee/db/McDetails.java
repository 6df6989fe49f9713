package com.zalratix.jmg.employee.db;

/**
 * One episode's file (getDetailsData).
 */
public class McDetails {
    private String qiniu_url;
    private String title;

    public String getQiniu_url() {
        return qiniu_url;
    }

    public String getTitle() {
        return title;
    }
}
