/*
 * Mutable holder for one entry: cid, title and created strings and an int status that defaults to
 * 0. cid is kept as a String, and created is a string rather than a date type.
 */
package com.drabetro.cloud.entities;

public class NewBrokeItem {
    private String cid;
    private String title;
    private String created;
    private int status;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
