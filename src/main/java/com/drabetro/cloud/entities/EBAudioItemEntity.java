/*
 * Names one audio source by a path and a title, both public fields that callers can read or
 * overwrite.
 */
package com.drabetro.cloud.entities;

public class EBAudioItemEntity {
    public String path;
    public String title;

    public EBAudioItemEntity(String path, String title) {
        this.path = path;
        this.title = title;
    }

    /**
     * Passes the item's video value as the path and its name as the title, so a null item throws
     * NullPointerException.
     */
    public EBAudioItemEntity(TvLivesEntity.TvLiveItem item) {
        this(item.getVideo(), item.getName());
    }
}
