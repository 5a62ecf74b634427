/*
 * Gives tests playable media and access to the players the app creates. register tells
 * Robolectric's MediaPlayer that six stream names under BASE can be played. It also records every
 * shadow player created after that call. player returns the newest recorded player for a name.
 * live builds a 16:9 TV item whose video url is BASE plus the name.
 */
package com.drabetro.cloud;

import com.drabetro.cloud.entities.TvLivesEntity;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** Registers the seed data's stream urls with Robolectric's MediaPlayer and keeps the players made. */
public final class TvMedia {
    public static final String BASE = "http://m.test/";
    /**
     * Static and shared by every test in the JVM; only register clears it.
     */
    private static final List<ShadowMediaPlayer> players = new ArrayList<>();

    public static void register() {
        for (String name : new String[]{"tv1.m3u8", "tv2.m3u8", "tv3.m3u8", "fm1.mp3", "fm2.mp3", "fm3.mp3"}) {
            // MediaInfo(600000, 0) gives each stream a duration of 600000 ms and no preparation
            // delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BASE + name), new ShadowMediaPlayer.MediaInfo(600000, 0));
        }
        players.clear();
        // Each call replaces the creation listener, so only players created after the latest
        // register are recorded.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    public static ShadowMediaPlayer player(String name) {
        // The scan runs from the newest player back, so when a url was opened twice the later
        // player is returned. The result is null when no player has that url.
        for (int i = players.size() - 1; i >= 0; i--) {
            if (DataSource.toDataSource(BASE + name).equals(players.get(i).getDataSource())) {
                return players.get(i);
            }
        }
        return null;
    }

    public static TvLivesEntity.TvLiveItem live(int id, String name) {
        TvLivesEntity.TvLiveItem item = new TvLivesEntity.TvLiveItem();
        item.setId(id);
        item.setName(name);
        item.setVideo(BASE + name);
        TvLivesEntity.Rate rate = new TvLivesEntity.Rate();
        rate.setX(16);
        rate.setY(9);
        item.setRate(rate);
        return item;
    }
}
