/*
 * Bundles an int status, a TvLiveItem and an isBroadcast flag, all set in the constructor and
 * public for direct reads.
 */
package com.drabetro.cloud.entities;

public class EBTvBroadcastUIEntity {
    public int status;
    public TvLivesEntity.TvLiveItem tvLiveItem;
    public boolean isBroadcast;

    public EBTvBroadcastUIEntity(int status, TvLivesEntity.TvLiveItem tvLiveItem, boolean isBroadcast) {
        this.status = status;
        this.tvLiveItem = tvLiveItem;
        this.isBroadcast = isBroadcast;
    }
}
