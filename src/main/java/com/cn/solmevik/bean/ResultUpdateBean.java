/*
 * Holds an int versionCode and an edition string; versionCode is 0 when unset.
 */
package com.cn.solmevik.bean;

/**
 * 版本检查结果
 */
public class ResultUpdateBean {
    private int versionCode;
    private String edition;

    public int getVersionCode() {
        return versionCode;
    }

    public String getEdition() {
        return edition;
    }
}
