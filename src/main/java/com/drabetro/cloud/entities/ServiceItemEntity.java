/*
 * Mutable data holder with the same name, ico, from, local and recommend properties as SeEntity,
 * plus four integers: flag, number, servicepos and menuid. Every field has a plain getter and
 * setter with no checks, so any int, negatives included, is stored as given. Unset strings stay
 * null and unset ints stay 0, and a reader cannot tell an unset value from an explicit 0. It is
 * the element type of both lists in PersonallocaSeviceEntity.
 */
package com.drabetro.cloud.entities;

public class ServiceItemEntity {
    private String name;
    private String ico;
    private String from;
    private String local;
    private int recommend;
    private int flag;
    private int number;
    private int servicepos;
    private int menuid;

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

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getServicepos() {
        return servicepos;
    }

    public void setServicepos(int servicepos) {
        this.servicepos = servicepos;
    }

    public int getMenuid() {
        return menuid;
    }

    public void setMenuid(int menuid) {
        this.menuid = menuid;
    }
}
