/*
 * Command holder whose constructor decides which optional field is filled: none, an audio item, or
 * a seek position.
 */
package com.drabetro.cloud.entities;

import com.drabetro.cloud.listener.AudioPlayerType;

public class EBAudioServiceEntity {
    public AudioPlayerType cmdType;
    public EBAudioItemEntity audioItem;
    public int seekToPosition;

    /**
     * Leaves audioItem null and seekToPosition 0, so a receiver must go by cmdType and read only
     * the field that command's constructor sets.
     */
    public EBAudioServiceEntity(AudioPlayerType cmdType) {
        this.cmdType = cmdType;
    }

    public EBAudioServiceEntity(AudioPlayerType cmdType, EBAudioItemEntity audioItem) {
        this.cmdType = cmdType;
        this.audioItem = audioItem;
    }

    public EBAudioServiceEntity(AudioPlayerType cmdType, int seekToPosition) {
        this.cmdType = cmdType;
        this.seekToPosition = seekToPosition;
    }
}
