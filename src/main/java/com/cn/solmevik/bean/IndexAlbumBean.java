/*
 * An album as shown on the home and record pages. Unlike AlbumBean it has setters and keeps score
 * and push as strings. It is Serializable so that a whole bean can travel in an Intent extra.
 */
package com.cn.solmevik.bean;

import java.io.Serializable;

/**
 * 首页/记录中的一个专辑；会放进 Intent，所以可序列化。sign 只在本地用：1 普通，2 编辑
 */
public class IndexAlbumBean implements Serializable {
    /**
     * A fixed id keeps the serialized form readable when the class changes compatibly.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String intro;
    private String pic;
    private String category;
    private String score;
    private String push;
    private String qnum;
    private String classType;
    /**
     * This is 0 until setSign is called, a value that is neither of the two documented states.
     */
    private int sign;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getPush() {
        return push;
    }

    public void setPush(String push) {
        this.push = push;
    }

    public String getQnum() {
        return qnum;
    }

    public void setQnum(String qnum) {
        this.qnum = qnum;
    }

    /**
     * classType has a getter but no setter, so only a filler outside this class's own methods can
     * give it a value.
     */
    public String getClassType() {
        return classType;
    }

    public int getSign() {
        return sign;
    }

    public void setSign(int sign) {
        this.sign = sign;
    }
}
