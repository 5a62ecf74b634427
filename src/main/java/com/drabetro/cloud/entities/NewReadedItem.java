/*
 * Pairs a contentid string with an int type, both fixed by the constructor and exposed only
 * through getters.
 */
package com.drabetro.cloud.entities;

public class NewReadedItem {
    private String contentid;
    private int type;

    public NewReadedItem(String contentid, int type) {
        this.contentid = contentid;
        this.type = type;
    }

    public String getContentid() {
        return contentid;
    }

    public int getType() {
        return type;
    }
}
