/*
 * Holds a single title string, null until setTitle is called.
 */
package com.drabetro.cloud.entities;

public class NewsDetailEntity {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
