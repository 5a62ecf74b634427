/*
 * Holds one named section of a personal news listing: a part_name string, an integer sort value
 * and the list of PernalNewsItemslist entries in that section, each read and written through plain
 * getters and setters.
 */
package com.drabetro.cloud.entities;

import java.util.List;

public class PersonalNewsList {
    private String part_name;
    private int sort;
    private List<PernalNewsItemslist> lists;

    public String getPart_name() {
        return part_name;
    }

    public void setPart_name(String part_name) {
        this.part_name = part_name;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public List<PernalNewsItemslist> getLists() {
        return lists;
    }

    public void setLists(List<PernalNewsItemslist> lists) {
        this.lists = lists;
    }
}
