/*
 * Eager singleton holding one NewsItemEntity shared across the app; it stays null until
 * setNewItemEntity is called, and each call replaces the previous one.
 */
package com.drabetro.cloud.base;

import com.drabetro.cloud.entities.NewsItemEntity;

public class AudioHelper {
    private static final AudioHelper instance = new AudioHelper();
    private NewsItemEntity newItemEntity;

    public static AudioHelper getInstance() {
        return instance;
    }

    public NewsItemEntity getNewItemEntity() {
        return newItemEntity;
    }

    public void setNewItemEntity(NewsItemEntity newItemEntity) {
        this.newItemEntity = newItemEntity;
    }
}
