/*
 * Gson fills the fields by name from the reply, so each field name must match its JSON key.
 */
package com.zalratix.jmg.employee.db;

import java.util.List;

/**
 * One series (getSerierData): its tag, its description and its posts of episodes.
 */
public class McBigData {
    private String tag_name;
    private String content;
    private List<mPost> posts;

    public String getTag_name() {
        return tag_name;
    }

    public String getContent() {
        return content;
    }

    public List<mPost> getPosts() {
        return posts;
    }
}
