/*
 * Mutable data holder with four string properties (name, ico, from, local) and an integer
 * recommend, each read and written through a plain getter and setter; unset strings stay null and
 * recommend stays 0.
 */
package com.drabetro.cloud.entities;

public class SeEntity {
    private String name;
    private String ico;
    private String from;
    private String local;
    private int recommend;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIco() {
        return ico;
    }

    public void setIco(String ico) {
        this.ico = ico;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }
}
