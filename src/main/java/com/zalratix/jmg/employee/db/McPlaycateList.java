/*
 * Parsed by Gson from a getPathId reply; the nested Content holds the list whose first file is
 * played.
 */
package com.zalratix.jmg.employee.db;

import java.util.List;

/**
 * One video's detail (getPathId): its rating, its intro and its playable files.
 */
public class McPlaycateList {
    /**
     * Sent on as text by the search screen.
     */
    private double rating;
    private String intro;
    private Content content;

    public double getRating() {
        return rating;
    }

    public String getIntro() {
        return intro;
    }

    public Content getContent() {
        return content;
    }

    public static class Content {
        private List<mVideo> video;

        public List<mVideo> getVideo() {
            return video;
        }
    }
}
