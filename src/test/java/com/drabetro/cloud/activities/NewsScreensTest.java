/*
 * Tests news screens that take their content from intent extras. The audio detail screen must show
 * the item at the entity's position and load its url into the web view. Its play button must post
 * an EventBus command that the audio service turns into a started player. The same screen must
 * finish itself when handed no entity. Two container screens must show the title and web url they
 * are handed.
 */
package com.drabetro.cloud.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cj.yun.dangyang.R;
import com.drabetro.cloud.TvMedia;
import com.drabetro.cloud.entities.EBAudioServiceEntity;
import com.drabetro.cloud.entities.MenuEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.service.AudioPlayerService;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsScreensTest {

    /**
     * Subscribes through greenrobot EventBus's onEvent convention and keeps every audio command
     * posted while registered.
     */
    public static class AudioCommands {
        List<EBAudioServiceEntity> posted = new ArrayList<>();

        public void onEvent(EBAudioServiceEntity entity) {
            posted.add(entity);
        }
    }

    /**
     * Builds the activity with a single extra, runs setup and then idles so posted loading work
     * finishes before assertions. A null value still adds the key, with no value.
     */
    private static <T extends Activity> T open(Class<T> type, String key, java.io.Serializable value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, value);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String loaded(Activity activity, int webViewId) {
        // Reads the last url the shadow WebView was asked to load.
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    @Test
    public void detailShowsTheItemAtItsPositionWithItsAudio() {
        NewsItemEntity entity = new NewsItemEntity();
        // The list must exist before items are added to it.
        entity.setLists(new ArrayList<>());
        for (String name : new String[]{"a", "b"}) {
            NewItem item = new NewItem();
            item.setTitle(name);
            item.setUrl("http://m.test/" + name);
            item.setAudio(TvMedia.BASE + "fm1.mp3");
            entity.getLists().add(item);
        }
        // Position 1 selects the second item, so the screen must show "b" and its url.
        entity.setPosition(1);
        TvMedia.register();
        // The service is created before the screen, so the play command has a live receiver.
        ServiceController<AudioPlayerService> service = Robolectric.buildService(AudioPlayerService.class).create();
        DetailNewsAudioActivity activity = open(DetailNewsAudioActivity.class, "entity", entity);
        assertEquals("b", ((TextView) activity.findViewById(R.id.detail_title)).getText().toString());
        assertEquals("http://m.test/b", loaded(activity, R.id.detail_webview));

        AudioCommands commands = new AudioCommands();
        // Registering only around the click captures just the command that click posts.
        EventBus.getDefault().register(commands);
        ImageView play = ((ViewGroup) activity.findViewById(R.id.detail_audio)).findViewById(R.id.play_btn);
        play.performClick();
        EventBus.getDefault().unregister(commands);
        assertEquals(TvMedia.BASE + "fm1.mp3", commands.posted.get(0).audioItem.path);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(State.STARTED, TvMedia.player("fm1.mp3").getState());
        // The play button must switch to the playing drawable once playback starts.
        assertEquals(R.drawable.broadcast_playing, shadowOf(play.getDrawable()).getCreatedFromResId());
        // This class has no teardown, so the service is destroyed here.
        service.destroy();
    }

    @Test
    public void detailHandedNoEntityClosesItself() {
        assertTrue(open(DetailNewsAudioActivity.class, "entity", null).isFinishing());
    }

    @Test
    public void containersShowTheFragmentTheyAreHanded() {
        MenuEntity menu = new MenuEntity();
        menu.setName("链接");
        menu.setType("link");
        menu.setUrl("http://m.test/link");
        // FindNewsContainersActivity is used as a ServerActivity; a "link" menu must put its name
        // in the title and load its url.
        ServerActivity server = open(FindNewsContainersActivity.class, "MenuEntity", menu);
        assertEquals("链接", ((TextView) server.findViewById(R.id.server_title)).getText().toString());
        assertEquals("http://m.test/link", loaded(server, R.id.link_webview));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalToActivity.class)
                .putExtra("from", "http://m.test/s1").putExtra("name", "服务1");
        server = Robolectric.buildActivity(PersonalToActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("服务1", ((TextView) server.findViewById(R.id.server_title)).getText().toString());
        assertEquals("http://m.test/s1", loaded(server, R.id.link_webview));
    }
}
