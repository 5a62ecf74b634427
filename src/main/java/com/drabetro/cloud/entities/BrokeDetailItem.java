/*
 * Plain getter and setter bean for one detail record, including media entries, an optional reply
 * and a list of NewItem entries. Every field starts null, so the lists and the reply are null
 * rather than empty until set.
 */
package com.drabetro.cloud.entities;

import java.util.List;

public class BrokeDetailItem {
    private String reportid;
    private String title;
    private String location;
    private String enable_anonymity;
    private String author;
    private String brand;
    /**
     * Boxed, so an absent value stays null; unboxing it into an int would throw
     * NullPointerException.
     */
    private Integer pv;
    private String published;
    /**
     * Held as a string; ActivityUtils.getBrokeTagString takes strings of this kind and maps
     * anything unknown, null included, to the check tag.
     */
    private String status;
    private String url;
    private String thumb;
    private String stat_url;
    private List<BrokeMedia> datainfo;
    private Reply reply;
    /**
     * Same NewItem type that NewsListAdapter renders, so these entries fit that adapter.
     */
    private List<NewItem> joininfo;

    public String getReportid() {
        return reportid;
    }

    public void setReportid(String reportid) {
        this.reportid = reportid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getEnable_anonymity() {
        return enable_anonymity;
    }

    public void setEnable_anonymity(String enable_anonymity) {
        this.enable_anonymity = enable_anonymity;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public Integer getPv() {
        return pv;
    }

    public void setPv(Integer pv) {
        this.pv = pv;
    }

    public String getPublished() {
        return published;
    }

    public void setPublished(String published) {
        this.published = published;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getStat_url() {
        return stat_url;
    }

    public void setStat_url(String stat_url) {
        this.stat_url = stat_url;
    }

    public List<BrokeMedia> getDatainfo() {
        return datainfo;
    }

    public void setDatainfo(List<BrokeMedia> datainfo) {
        this.datainfo = datainfo;
    }

    public Reply getReply() {
        return reply;
    }

    public void setReply(Reply reply) {
        this.reply = reply;
    }

    public List<NewItem> getJoininfo() {
        return joininfo;
    }

    public void setJoininfo(List<NewItem> joininfo) {
        this.joininfo = joininfo;
    }

    /**
     * Nested reply holding its own status, replied value and message, all strings that stay null
     * until set.
     */
    public static class Reply {
        private String status;
        private String replied;
        private String message;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getReplied() {
            return replied;
        }

        public void setReplied(String replied) {
            this.replied = replied;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
