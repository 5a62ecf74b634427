/*
 * Serializable menu entry: name, type and url strings plus an int appid, which defaults to 0. Each
 * field has a plain getter and setter, with no checks between them.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

public class MenuEntity implements Serializable {
    private String name;
    private String type;
    private String url;
    private int appid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getAppid() {
        return appid;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }
}
