/*
 * Mutable holder for one slide item: title, siteid, icon and domain strings plus two int ids that
 * default to 0.
 */
package com.drabetro.cloud.entities;

public class ConsultSlideNewItem {
    private String title;
    private String siteid;
    private String icon;
    private String domain;
    private int appid;
    /**
     * Typed as int here but as String in NewItem, so moving a value between the two needs
     * String.valueOf or Integer.parseInt.
     */
    private int contentid;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSiteid() {
        return siteid;
    }

    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public int getAppid() {
        return appid;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public int getContentid() {
        return contentid;
    }

    public void setContentid(int contentid) {
        this.contentid = contentid;
    }
}
