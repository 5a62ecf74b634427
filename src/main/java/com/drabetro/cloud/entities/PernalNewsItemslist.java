/*
 * Mutable holder for a personal news item, with fields matching a subset of NewItem's. Ids and
 * text are strings, and appid, pv and comments are ints that default to 0. personalnewsid has only
 * a setter, so this class exposes no way to read it back. The fields are not linked, and no method
 * validates them.
 */
package com.drabetro.cloud.entities;

import java.util.List;

public class PernalNewsItemslist {
    /**
     * A String, as in NewItem, so values can be copied between the two without conversion.
     */
    private String contentid;
    private int appid;
    private String title;
    private String summary;
    private String thumb;
    /**
     * The getter returns the stored list itself, not a copy.
     */
    private List<String> thumbs;
    private String url;
    private String created;
    private int pv;
    private int comments;
    private String personalnewsid;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public List<String> getThumbs() {
        return thumbs;
    }

    public void setThumbs(List<String> thumbs) {
        this.thumbs = thumbs;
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

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public void setPersonalnewsid(String personalnewsid) {
        this.personalnewsid = personalnewsid;
    }
}
