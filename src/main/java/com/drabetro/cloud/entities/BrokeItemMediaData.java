package com.drabetro.cloud.entities;

/**
 * Mutable holder for one item's media data: three independent strings plus a nested Thumb object
 * that carries only a url. All fields start null.
 */
public class BrokeItemMediaData {
    private String audio;
    private String video;
    private String transcode;
    /**
     * Null until setThumb is called, so a caller reading getThumb().getUrl() must check for null
     * first.
     */
    private Thumb thumb;

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getTranscode() {
        return transcode;
    }

    public void setTranscode(String transcode) {
        this.transcode = transcode;
    }

    public Thumb getThumb() {
        return thumb;
    }

    public void setThumb(Thumb thumb) {
        this.thumb = thumb;
    }

    /**
     * Static nested, so a Thumb can be built and passed to setThumb without an enclosing
     * BrokeItemMediaData instance.
     */
    public static class Thumb {
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
