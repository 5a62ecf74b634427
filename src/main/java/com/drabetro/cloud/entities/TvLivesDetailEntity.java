/*
 * Holds a list of ContentItem entries, each a title and a time kept as plain strings.
 * ConsultRequestManager.requestDetail parses the data of a live/detail answer into this type and
 * hands it to a BrokeStatListener.
 */
package com.drabetro.cloud.entities;

import java.util.List;

public class TvLivesDetailEntity {
    private List<ContentItem> list;

    public List<ContentItem> getList() {
        return list;
    }

    public void setList(List<ContentItem> list) {
        this.list = list;
    }

    public static class ContentItem {
        private String title;
        private String time;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }
}
