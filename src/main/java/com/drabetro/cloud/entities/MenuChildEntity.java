/*
 * Serializable menu child holder: five int ids and a name string, with ints defaulting to 0 and
 * name to null. The ids are plain ints, so the class cannot tell a missing id from 0. Every field
 * has a matching getter and setter, and no method checks or links any field to another.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

public class MenuChildEntity implements Serializable {
    private int menuid;
    private int listid;
    private int siteid;
    /**
     * Named with an underscore, so its accessors are getList_type and setList_type.
     */
    private int list_type;
    private int areaid;
    private String name;

    public int getMenuid() {
        return menuid;
    }

    public void setMenuid(int menuid) {
        this.menuid = menuid;
    }

    public int getListid() {
        return listid;
    }

    public void setListid(int listid) {
        this.listid = listid;
    }

    public int getSiteid() {
        return siteid;
    }

    public void setSiteid(int siteid) {
        this.siteid = siteid;
    }

    public int getList_type() {
        return list_type;
    }

    public void setList_type(int list_type) {
        this.list_type = list_type;
    }

    public int getAreaid() {
        return areaid;
    }

    public void setAreaid(int areaid) {
        this.areaid = areaid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
