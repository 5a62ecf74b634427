/*
 * Common result envelope with a numeric status and a message, left at 0 and null when not set.
 */
package com.drabetro.cloud.entities;

public class BaseResultEntity {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
