/*
 * Read-only album entry from a tag search; every field, score and weight included, is kept as a
 * string, so callers that sort or compare by number must parse the text first.
 */
package com.cn.solmevik.bean;

/**
 * 搜索结果中的一个专辑
 */
public class SearchVideoBean {
    private String id;
    private String title;
    private String intro;
    private String middle_ids;
    private String category;
    private String score;
    private String weight;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    public String getMiddle_ids() {
        return middle_ids;
    }

    public String getCategory() {
        return category;
    }

    public String getScore() {
        return score;
    }

    public String getWeight() {
        return weight;
    }
}
