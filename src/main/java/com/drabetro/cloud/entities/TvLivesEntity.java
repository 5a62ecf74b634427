/*
 * Groups live channels into two TvLiveItem lists, stream and radio, under a string type. Each
 * TvLiveItem carries an id, a live_type integer, display strings and an optional Rate of two
 * integers. ConsultRequestManager.requestTvLives parses the data of a lives answer into this class
 * and passes it to a TvLivesCallback.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * Only the nested TvLiveItem and Rate implement Serializable; this outer class does not, so a
 * single item can be passed in serialized form but the grouping itself cannot go through Java
 * serialization.
 */
public class TvLivesEntity {
    private String type;
    private List<TvLiveItem> stream;
    private List<TvLiveItem> radio;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<TvLiveItem> getStream() {
        return stream;
    }

    public void setStream(List<TvLiveItem> stream) {
        this.stream = stream;
    }

    public List<TvLiveItem> getRadio() {
        return radio;
    }

    public void setRadio(List<TvLiveItem> radio) {
        this.radio = radio;
    }

    /**
     * Serializable, so one channel can travel as a Serializable extra in an Intent or Bundle; its
     * rate field is a Rate, which is Serializable too, so the whole item serializes.
     */
    public static class TvLiveItem implements Serializable {
        private int id;
        private int live_type;
        private String name;
        private String video;
        private String thumb;
        private String shareurl;
        private Rate rate;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getLive_type() {
            return live_type;
        }

        public void setLive_type(int live_type) {
            this.live_type = live_type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getVideo() {
            return video;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public String getShareurl() {
            return shareurl;
        }

        public void setShareurl(String shareurl) {
            this.shareurl = shareurl;
        }

        public Rate getRate() {
            return rate;
        }

        public void setRate(Rate rate) {
            this.rate = rate;
        }
    }

    /**
     * Holds two integers x and y with no constraints between them; a Rate that was never filled
     * reads 0 and 0.
     */
    public static class Rate implements Serializable {
        private int x;
        private int y;

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }
    }
}
