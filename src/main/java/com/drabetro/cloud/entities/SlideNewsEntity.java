/*
 * Wraps a float qtime with a list of SlideNewItem entries; both are plain properties that default
 * to 0 and null.
 */
package com.drabetro.cloud.entities;

import java.util.List;

public class SlideNewsEntity {
    private float qtime;
    private List<SlideNewItem> lists;

    public float getQtime() {
        return qtime;
    }

    public void setQtime(float qtime) {
        this.qtime = qtime;
    }

    public List<SlideNewItem> getLists() {
        return lists;
    }

    public void setLists(List<SlideNewItem> lists) {
        this.lists = lists;
    }
}
