/*
 * Pairs a cid and a name string, both set in the constructor; with only getters, neither changes
 * afterward through this class.
 */
package com.drabetro.cloud.entities;

public class DeptTypeEntitySort {
    private String cid;
    private String name;

    public DeptTypeEntitySort(String cid, String name) {
        this.cid = cid;
        this.name = name;
    }

    public String getCid() {
        return cid;
    }

    public String getName() {
        return name;
    }
}
