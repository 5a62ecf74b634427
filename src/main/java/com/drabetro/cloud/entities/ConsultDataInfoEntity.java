/*
 * Pairs a type and an id string, both fixed by the constructor; with no setters, this class offers
 * no way to change either afterward.
 */
package com.drabetro.cloud.entities;

public class ConsultDataInfoEntity {
    private String type;
    private String id;

    public ConsultDataInfoEntity(String type, String id) {
        this.type = type;
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }
}
