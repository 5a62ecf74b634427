/*
 * Mutable data holder for one slide item: the strings contentid, siteid, title, thumb and url, the
 * integers appid and menuID, and a float qtime. Each field is read and written through a plain
 * getter and setter with no validation. SlideNewsEntity holds a list of these next to its own
 * qtime.
 */
package com.drabetro.cloud.entities;

public class SlideNewItem {
    private String contentid;
    private String siteid;
    private int appid;
    private String title;
    private String thumb;
    private String url;
    /**
     * Kept as a float, so values keep only about seven significant decimal digits; larger numbers
     * come back rounded.
     */
    private float qtime;
    private int menuID;

    public String getContentid() {
        return contentid;
    }

    public void setContentid(String contentid) {
        this.contentid = contentid;
    }

    public String getSiteid() {
        return siteid;
    }

    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }

    public int getAppid() {
        return appid;
    }

    public void setAppid(int appid) {
        this.appid = appid;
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

    public float getQtime() {
        return qtime;
    }

    public void setQtime(float qtime) {
        this.qtime = qtime;
    }

    public int getMenuID() {
        return menuID;
    }

    public void setMenuID(int menuID) {
        this.menuID = menuID;
    }
}
