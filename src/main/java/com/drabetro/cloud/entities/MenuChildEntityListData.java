/*
 * Serializable wrapper around one list of MenuChildEntity; the list starts null, and getList
 * returns the stored reference.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

public class MenuChildEntityListData implements Serializable {
    private List<MenuChildEntity> list;

    public List<MenuChildEntity> getList() {
        return list;
    }

    public void setList(List<MenuChildEntity> list) {
        this.list = list;
    }
}
