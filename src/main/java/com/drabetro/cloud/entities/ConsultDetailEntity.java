/*
 * Describes one consult entry as a tree of plain holders. The top level keeps scalar values, and a
 * ConsultContentEntity holds the text plus image, audio and video lists. A list of ConsultReply
 * items each points to a Group, and lists of Transfer steps and related NewItem entries sit beside
 * a Shares object. Every nested type is static, so each level can be created on its own and
 * attached through a setter. Object and list fields stay null and int fields stay 0 until set, so
 * readers must handle both.
 */
package com.drabetro.cloud.entities;

import java.util.List;

public class ConsultDetailEntity {
    private String title;
    private String created;
    private String realname;
    /**
     * The seven int fields from pv through anonymity default to 0, so a value that was never set
     * cannot be told apart from a real 0.
     */
    private int pv;
    private int digg;
    private int follow;
    private int status;
    private int isflag;
    private int anonymity;
    /**
     * Null until setContents is called; reaching text or media lists goes through this object.
     */
    private ConsultContentEntity contents;
    private List<ConsultReply> reply;
    private List<Transfer> transfer;
    /**
     * Reuses NewItem, the same type the menu and news lists hold, so related entries carry the
     * full NewItem field set.
     */
    private List<NewItem> related;
    private Shares shares;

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

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public int getPv() {
        return pv;
    }

    public void setPv(int pv) {
        this.pv = pv;
    }

    public int getDigg() {
        return digg;
    }

    public void setDigg(int digg) {
        this.digg = digg;
    }

    public int getFollow() {
        return follow;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsflag() {
        return isflag;
    }

    public void setIsflag(int isflag) {
        this.isflag = isflag;
    }

    public int getAnonymity() {
        return anonymity;
    }

    public void setAnonymity(int anonymity) {
        this.anonymity = anonymity;
    }

    public ConsultContentEntity getContents() {
        return contents;
    }

    public void setContents(ConsultContentEntity contents) {
        this.contents = contents;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing items through the result
     * changes this entity; the same holds for getTransfer and getRelated.
     */
    public List<ConsultReply> getReply() {
        return reply;
    }

    public void setReply(List<ConsultReply> reply) {
        this.reply = reply;
    }

    public List<Transfer> getTransfer() {
        return transfer;
    }

    public void setTransfer(List<Transfer> transfer) {
        this.transfer = transfer;
    }

    public List<NewItem> getRelated() {
        return related;
    }

    public void setRelated(List<NewItem> related) {
        this.related = related;
    }

    public Shares getShares() {
        return shares;
    }

    public void setShares(Shares shares) {
        this.shares = shares;
    }

    /**
     * One transfer step: an int status plus a group name and a creation time kept as a
     * preformatted string in createdstr.
     */
    public static class Transfer {
        private int status;
        private String groupname;
        private String createdstr;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getGroupname() {
            return groupname;
        }

        public void setGroupname(String groupname) {
            this.groupname = groupname;
        }

        public String getCreatedstr() {
            return createdstr;
        }

        public void setCreatedstr(String createdstr) {
            this.createdstr = createdstr;
        }
    }

    /**
     * One reply: its text content and creation string, an int rate1 that is 0 when unset, and the
     * Group it belongs to.
     */
    public static class ConsultReply {
        private int rate1;
        /**
         * May be null when no group was set, so callers reading getGroup().getGroupname() need a
         * null check.
         */
        private Group group;
        private String content;
        private String created;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCreated() {
            return created;
        }

        public void setCreated(String created) {
            this.created = created;
        }

        public int getRate1() {
            return rate1;
        }

        public void setRate1(int rate1) {
            this.rate1 = rate1;
        }

        public Group getGroup() {
            return group;
        }

        public void setGroup(Group group) {
            this.group = group;
        }
    }

    /**
     * Shared by ConsultReply; groupid is a String, not an int, so comparisons against numeric ids
     * need a conversion.
     */
    public static class Group {
        private String groupid;
        private String groupname;

        public String getGroupname() {
            return groupname;
        }

        public void setGroupname(String groupname) {
            this.groupname = groupname;
        }

        public String getGroupid() {
            return groupid;
        }

        public void setGroupid(String groupid) {
            this.groupid = groupid;
        }
    }

    /**
     * Holds a url and a thumb, both plain strings here, unlike the media thumbs elsewhere in this
     * tree.
     */
    public static class Shares {
        private String url;
        private String thumb;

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
    }

    /**
     * Body of the consult: a text string plus three media lists. Image and audio share the
     * ConsultContent type, while video uses ConsultVideoContent because its content is an object
     * rather than a string.
     */
    public static class ConsultContentEntity {
        private String text;
        /**
         * Uses the same ConsultContent type as audio, so each image item also carries a playtime
         * that stays 0 unless set.
         */
        private List<ConsultContent> image;
        private List<ConsultContent> audio;
        private List<ConsultVideoContent> video;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public List<ConsultContent> getImage() {
            return image;
        }

        public void setImage(List<ConsultContent> image) {
            this.image = image;
        }

        public List<ConsultContent> getAudio() {
            return audio;
        }

        public void setAudio(List<ConsultContent> audio) {
            this.audio = audio;
        }

        public List<ConsultVideoContent> getVideo() {
            return video;
        }

        public void setVideo(List<ConsultVideoContent> video) {
            this.video = video;
        }

        /**
         * One image or audio item: content and state strings plus an int playtime, which defaults
         * to 0.
         */
        public static class ConsultContent {
            private String content;
            private String state;
            private int playtime;

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getState() {
                return state;
            }

            public void setState(String state) {
                this.state = state;
            }

            public int getPlaytime() {
                return playtime;
            }

            public void setPlaytime(int playtime) {
                this.playtime = playtime;
            }
        }

        /**
         * One video item: its content is a VideoUrl object, and thumb and state are strings.
         */
        public static class ConsultVideoContent {
            /**
             * Null until setContent is called, so reading getContent().getSd() needs a null check
             * first.
             */
            private VideoUrl content;
            private String thumb;
            private String state;

            public VideoUrl getContent() {
                return content;
            }

            public void setContent(VideoUrl content) {
                this.content = content;
            }

            public String getThumb() {
                return thumb;
            }

            public void setThumb(String thumb) {
                this.thumb = thumb;
            }

            public String getState() {
                return state;
            }

            public void setState(String state) {
                this.state = state;
            }
        }

        /**
         * Holds a single sd string, the only video address this type offers.
         */
        public static class VideoUrl {
            private String sd;

            public String getSd() {
                return sd;
            }

            public void setSd(String sd) {
                this.sd = sd;
            }
        }
    }
}
