/*
 * Serializable news entry holding ids, text, media fields, counters and flags. The string fields
 * start null and the int fields start 0. Because the class is Serializable, every referenced
 * value, including the thumbs list, must be serializable at write time. NewReadedItem uses the
 * same types for contentid (String) and type (int), so values copy across directly.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

public class NewItem implements Serializable {
    /**
     * Kept as a String while appid and type are ints, so matching against int ids elsewhere needs
     * a conversion.
     */
    private String contentid;
    private String siteid;
    private int appid;
    private int type;
    private String title;
    private String summary;
    private String thumb;
    /**
     * Holds several thumbnail strings beside the single thumb field; the getter returns the stored
     * list itself, so caller edits change this item.
     */
    private List<String> thumbs;
    private String images;
    private String url;
    private String audio;
    private String created;
    private int pv;
    private int comments;
    /**
     * An int rather than a boolean, so any check must compare against specific numbers; unset
     * reads as 0.
     */
    private int isReaded;
    /**
     * Defaults to 0 until setMenuID is called.
     */
    private int menuID;
    private String personalid;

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

    public void setImages(String images) {
        this.images = images;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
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

    public int getIsReaded() {
        return isReaded;
    }

    public void setIsReaded(int isReaded) {
        this.isReaded = isReaded;
    }

    public int getMenuID() {
        return menuID;
    }

    public void setMenuID(int menuID) {
        this.menuID = menuID;
    }

    public String getPersonalid() {
        return personalid;
    }

    public void setPersonalid(String personalid) {
        this.personalid = personalid;
    }
}
