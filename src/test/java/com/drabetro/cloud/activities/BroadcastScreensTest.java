/*
 * Tests the broadcast screens against the stub server and Robolectric's MediaPlayer. The TV detail
 * screen is checked for playback, its two list rows, entering full screen and leaving it with
 * back. The radio detail is checked for playback through AudioPlayerService and for its panel's
 * seek and pause controls. The live video screen is checked for playing its url and leaving no
 * scheduled main-looper tasks after destroy. Each test registers the media, resets the server data
 * and creates the audio service first.
 */
package com.drabetro.cloud.activities;

import static com.drabetro.cloud.TvMedia.live;
import static com.drabetro.cloud.TvMedia.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.cj.yun.dangyang.R;
import com.cytero.librarys.views.refresh.PullToRefreshListView;
import com.drabetro.cloud.TestServer;
import com.drabetro.cloud.TvMedia;
import com.drabetro.cloud.service.AudioPlayerService;
import com.drabetro.cloud.views.BroadcastView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowNetworkInfo;

import de.greenrobot.event.EventBus;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BroadcastScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Created in setUp and destroyed in tearDown, so the service is alive for the whole of each
     * test.
     */
    private ServiceController<AudioPlayerService> service;

    @Before
    public void setUp() {
        // Registering first makes the stream urls playable and records the players the screens
        // create.
        TvMedia.register();
        TestServer.use(context);
        service = Robolectric.buildService(AudioPlayerService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    private void awaitRows(Activity activity, int rows) {
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.newslistview)).getRefreshableView();
        // ListView.getAdapter wraps header and footer views, so this count includes them and must
        // match exactly.
        assertTrue(TestServer.await(() -> list.getAdapter().getCount() == rows));
    }

    @Test
    public void tvDetailPlaysListsAndZoomsFullScreenAndBack() {
        // live(1, "tv1.m3u8") gives an item whose video url is BASE + "tv1.m3u8", the name
        // player() later looks up.
        Intent intent = new Intent(context, BroadcastTvDetailLiveActivity.class).putExtra("entity", live(1, "tv1.m3u8"));
        ActivityController<BroadcastTvDetailLiveActivity> controller =
                Robolectric.buildActivity(BroadcastTvDetailLiveActivity.class, intent).setup();
        BroadcastTvDetailLiveActivity activity = controller.get();
        awaitRows(activity, 2);
        assertEquals(State.STARTED, player("tv1.m3u8").getState());
        View share = activity.findViewById(R.id.tv_share);
        activity.findViewById(R.id.viewzoom).performClick();
        // The qualifier change followed by configurationChange delivers a landscape configuration
        // to the running activity.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(View.GONE, share.getVisibility());
        // Volume keys are left unhandled (false), while back is consumed to leave full screen; the
        // screen then stays open and share is shown again.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.VISIBLE, share.getVisibility());
        assertFalse(activity.isFinishing());
        controller.destroy();
    }

    @Test
    public void tvDetailHandedNoItemClosesItself() {
        // Only create() runs, with no "entity" extra, and the activity must already be finishing.
        BroadcastTvDetailLiveActivity activity = Robolectric.buildActivity(BroadcastTvDetailLiveActivity.class,
                new Intent(context, BroadcastTvDetailLiveActivity.class)).create().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void radioDetailPlaysViaServiceAndPanelPausesAndSeeks() {
        Intent intent = new Intent(context, BroadcastDetailActivity.class)
                .putExtra("entity", live(3, "fm1.mp3")).putExtra("isFromTvb", true);
        ActivityController<BroadcastDetailActivity> controller =
                Robolectric.buildActivity(BroadcastDetailActivity.class, intent).setup();
        BroadcastDetailActivity activity = controller.get();
        awaitRows(activity, 2);
        ShadowMediaPlayer fm = player("fm1.mp3");
        assertEquals(State.STARTED, fm.getState());
        BroadcastView panel = activity.findViewById(R.id.rl_audioalbum);
        assertFalse(panel.isPaused());
        // A user-driven progress change of 5000 must seek the player to 5000 ms once the posted
        // work runs on the main looper.
        panel.onProgressChanged((SeekBar) panel.findViewById(R.id.seekBar_audio), 5000, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5000, fm.getCurrentPositionRaw());
        View play = activity.findViewById(R.id.play_btn);
        play.performClick();
        assertEquals(State.PAUSED, fm.getState());
        play.performClick();
        assertEquals(State.STARTED, fm.getState());
        // After pause, stop and destroy the player is expected to be paused, and the activity
        // unregistered from EventBus.
        controller.pause().stop().destroy();
        assertEquals(State.PAUSED, fm.getState());
        assertFalse(EventBus.getDefault().isRegistered(activity));
    }

    @Test
    public void liveVideoScreenPlaysItsUrl() {
        // Gives the screen an active, connected Wi-Fi network before it starts.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Intent intent = new Intent(context, LiveVideoPalyActivity.class)
                .putExtra("url", TvMedia.BASE + "tv2.m3u8").putExtra("title", "t");
        ActivityController<LiveVideoPalyActivity> controller = Robolectric.buildActivity(LiveVideoPalyActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(State.STARTED, player("tv2.m3u8").getState());
        controller.pause().stop().destroy();
        // After two seconds of idling, a next scheduled task time of zero means no delayed task is
        // still queued on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
