/*
 * Plain Gson model with getters only; each field takes the value of the JSON key of the same name.
 */
package com.zalratix.jmg.employee.db;

/**
 * A category, as getAllData lists it and as each video's cates hold it.
 */
public class MccateList {
    private int cateid;
    private String catename;
    private String icon;

    public int getCateid() {
        return cateid;
    }

    public String getCatename() {
        return catename;
    }

    public String getIcon() {
        return icon;
    }
}
