/*
 * Mutable data holder for one slide entry: the strings contentid, title, thumb, url, created and
 * specialid, plus the integers appid, type and pv. Every field has a plain getter and setter with
 * no validation; strings default to null and integers to 0. PersonalnewsDealEntity carries a list
 * of these, and its isState counts a non-empty list as content.
 */
package com.drabetro.cloud.entities;

public class SpecialSlideEntity {
    private String contentid;
    private int appid;
    private int type;
    private String title;
    private String thumb;
    private String url;
    /**
     * Kept as a string rather than a parsed date, so any formatting or comparison is left to
     * whoever reads it.
     */
    private String created;
    private int pv;
    private String specialid;

    public String getContentid() {
        return contentid;
    }

    public void setContentid(String contentid) {
        this.contentid = contentid;
    }

    public int getAppid() {
        return appid;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public int getPv() {
        return pv;
    }

    public void setPv(int pv) {
        this.pv = pv;
    }

    public String getSpecialid() {
        return specialid;
    }

    public void setSpecialid(String specialid) {
        this.specialid = specialid;
    }
}
