/*
 * Gson model whose list holds the episode rows of one post.
 */
package com.zalratix.jmg.employee.db;

import java.util.List;

/**
 * A post of a series, holding some of its episodes.
 */
public class mPost {
    private List<mList> list;

    public List<mList> getList() {
        return list;
    }
}
