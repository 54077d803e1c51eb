/*
 * Holds one album of a category list. It has getters only, so nothing in the class sets its
 * fields. score and push are ints here, while IndexAlbumBean keeps them as strings.
 */
package com.cn.solmevik.bean;

/**
 * 分类列表中的一个专辑
 */
public class AlbumBean {
    private String id;
    private String title;
    private String intro;
    private String pic;
    private String category;
    private int score;
    private int push;
    private String qnum;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    public String getPic() {
        return pic;
    }

    public String getCategory() {
        return category;
    }

    public int getScore() {
        return score;
    }

    public int getPush() {
        return push;
    }

    public String getQnum() {
        return qnum;
    }
}
