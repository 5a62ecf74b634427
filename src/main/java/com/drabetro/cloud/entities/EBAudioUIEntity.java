/*
 * Status holder built from a command type only. The five other public fields start at 0 or false,
 * and callers set them directly.
 */
package com.drabetro.cloud.entities;

import com.drabetro.cloud.listener.AudioPlayerType;

public class EBAudioUIEntity {
    public AudioPlayerType cmdType;
    public int duration;
    public int seekToPosition;
    public int lastBufferPercent;
    public boolean isOver;
    public boolean isPlaying;

    public EBAudioUIEntity(AudioPlayerType cmdType) {
        this.cmdType = cmdType;
    }
}
