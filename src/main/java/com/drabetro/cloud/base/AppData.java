/*
 * Eagerly created singleton with three string-keyed registries, one of media players and two of
 * audio views, so screens can look them up and clear them app-wide. The getters return the live
 * maps themselves, so callers see and change the same entries; adding under an existing key
 * replaces the earlier value, and clearing only drops references without stopping or releasing
 * anything.
 */
package com.drabetro.cloud.base;

import android.media.MediaPlayer;

import com.drabetro.cloud.views.AudioPlayerView;
import com.drabetro.cloud.views.ConsultAudioView;

import java.util.HashMap;
import java.util.Map;

public class AppData {
    private static final AppData instance = new AppData();
    private final Map<String, MediaPlayer> playerMap = new HashMap<String, MediaPlayer>();
    private final Map<String, AudioPlayerView> brokeAudioViewMap = new HashMap<String, AudioPlayerView>();
    private final Map<String, ConsultAudioView> brokeDetailAudioViewMap = new HashMap<String, ConsultAudioView>();

    public static AppData getInstance() {
        return instance;
    }

    public Map<String, MediaPlayer> getPlayerMap() {
        return playerMap;
    }

    public void addPlayerMap(String key, MediaPlayer player) {
        playerMap.put(key, player);
    }

    public void clearPlayerMap() {
        playerMap.clear();
    }

    public Map<String, AudioPlayerView> getBrokeAudioViewMap() {
        return brokeAudioViewMap;
    }

    public void addBrokeAudioViewMap(String key, AudioPlayerView view) {
        brokeAudioViewMap.put(key, view);
    }

    public void clearBrokeAudioViewMap() {
        brokeAudioViewMap.clear();
    }

    public Map<String, ConsultAudioView> getBrokeDetailAudioViewMap() {
        return brokeDetailAudioViewMap;
    }

    /**
     * Fills the same map that getBrokeDetailAudioViewMap returns and clearBrokeDetailAudioViewMap
     * empties.
     */
    public void addConsultTwoDetailAudioViewMap(String key, ConsultAudioView view) {
        brokeDetailAudioViewMap.put(key, view);
    }

    public void clearBrokeDetailAudioViewMap() {
        brokeDetailAudioViewMap.clear();
    }
}
