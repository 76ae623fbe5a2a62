/*
 * Serializable value holder for one advertisement: four image URLs of different sizes, the URL to
 * open on click and an integer version. It only stores and returns values through getters and
 * setters; nothing here validates or links them.
 */
package com.galsabex.xiaoliang.bean;

import java.io.Serializable;

public class Advertisement implements Serializable {
    private static final long serialVersionUID = -6056519097956725438L;

    /**
     * Null until set; this class defines no equals or hashCode, so two instances with the same id
     * are still distinct to collections.
     */
    private String id;
    private String minImageURL;
    private String middleImageURL;
    private String bigImageURL;
    private String superBigImageURL;
    private String clickURL;
    /**
     * Defaults to 0 until setVersion is called; the class itself never compares or increments it.
     */
    private int version;// 版本号

    /**
     * Set and Get
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMinImageURL() {
        return minImageURL;
    }

    public void setMinImageURL(String minImageURL) {
        this.minImageURL = minImageURL;
    }

    public String getMiddleImageURL() {
        return middleImageURL;
    }

    public void setMiddleImageURL(String middleImageURL) {
        this.middleImageURL = middleImageURL;
    }

    public String getBigImageURL() {
        return bigImageURL;
    }

    public void setBigImageURL(String bigImageURL) {
        this.bigImageURL = bigImageURL;
    }

    public String getSuperBigImageURL() {
        return superBigImageURL;
    }

    public void setSuperBigImageURL(String superBigImageURL) {
        this.superBigImageURL = superBigImageURL;
    }

    public String getClickURL() {
        return clickURL;
    }

    public void setClickURL(String clickURL) {
        this.clickURL = clickURL;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
