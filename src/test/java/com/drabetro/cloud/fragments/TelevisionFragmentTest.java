/*
 * Robolectric tests of TelevisionFragment and the stream menu for live categories served by
 * TestServer. open() sets the live category on CmsServer, adds a fresh fragment to a bare
 * FragmentActivity and waits for newslistrela to hide. The tests then click rows, headers and
 * panel buttons and check each stream's shadow MediaPlayer state through TvMedia.player, the wake
 * lock and the activities started. setUp registers TvMedia, points the application at TestServer
 * and creates AudioPlayerService before any host exists. Tests that edit the "lives" data do so
 * before open, so the fragment loads the changed entries.
 */
package com.drabetro.cloud.fragments;

import static com.drabetro.cloud.TvMedia.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cj.yun.dangyang.R;
import com.cytero.librarys.views.refresh.PullToRefreshListView;
import com.drabetro.cloud.TestServer;
import com.drabetro.cloud.TvMedia;
import com.drabetro.cloud.activities.BroadcastDetailActivity;
import com.drabetro.cloud.activities.BroadcastTvDetailLiveActivity;
import com.drabetro.cloud.activities.ServerActivity;
import com.drabetro.cloud.entities.MenuEntity;
import com.drabetro.cloud.entities.TvLivesEntity;
import com.drabetro.cloud.server.CmsServer;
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
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TelevisionFragmentTest {
    /**
     * The service is created for every test in setUp and destroyed in tearDown.
     */
    private ServiceController<AudioPlayerService> service;
    /**
     * This holds the most recent activity, and open() destroys the previous one first. tearDown
     * destroys it without a null check, so every test sets it.
     */
    private ActivityController<? extends FragmentActivity> host;
    private ListView list;

    @Before
    public void setUp() {
        TvMedia.register();
        TestServer.use(RuntimeEnvironment.getApplication());
        service = Robolectric.buildService(AudioPlayerService.class).create();
    }

    @After
    public void tearDown() {
        host.destroy();
        service.destroy();
    }

    private TvLivesEntity.TvLiveItem row(int position) {
        // The ListView's adapter counts header views. For category 201, position 0 is the header
        // holding the player panel and position 1 the header with bton_broadcast, so items start
        // at 2.
        return (TvLivesEntity.TvLiveItem) list.getAdapter().getItem(position);
    }

    private void open(String catId) {
        if (host != null) {
            host.destroy();
        }
        // The category is set on CmsServer before the activity is built, while the fragment also
        // gets it as the "catID" argument.
        CmsServer.setLiveCat(catId);
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        TelevisionFragment fragment = new TelevisionFragment();
        Bundle args = new Bundle();
        args.putString("catID", catId);
        args.putBoolean("isReload", true);
        fragment.setArguments(args);
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Running the transaction at once makes fragment.getView() non-null on the next line.
        host.get().getSupportFragmentManager().executePendingTransactions();
        View view = fragment.getView();
        list = ((PullToRefreshListView) view.findViewById(R.id.newslistview)).getRefreshableView();
        // Main-looper tasks due within 100 ms run first. The test then polls until newslistrela is
        // hidden, which is when loading has finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(TestServer.await(() -> view.findViewById(R.id.newslistrela).getVisibility() == View.GONE));
    }

    private static JSONObject lives() throws Exception {
        // This is TestServer's mutable "lives" object keyed by category id, and edits to it change
        // what the next open() loads.
        return TestServer.data().getJSONObject("lives");
    }

    @Test
    public void tvPagePlaysFirstStreamAndListsTvLives() {
        open("201");
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertEquals(State.STARTED, player("tv1.m3u8").getState());
        assertEquals(2, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        assertEquals("综合频道", row(2).getName());
        // An error from tv1 followed by a tv_button click must leave tv1 started again.
        player("tv1.m3u8").invokeErrorListener(1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        host.get().findViewById(R.id.tv_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(State.STARTED, player("tv1.m3u8").getState());
        player("tv1.m3u8").invokeCompletionListener();
        shadowOf(Looper.getMainLooper()).idle();
        host.pause();
        assertFalse(lock.isHeld());
    }

    @Test
    public void emptyStreamOrRadioListsShowNoPlayer() throws Exception {
        // Category 205 (type '3') has empty stream and radio lists, and 206 (type '1') has an
        // empty stream list. The 205 radio click must not fail, and 206 must show failelinear in
        // its first position.
        lives().put("205", JSON.parseObject("{type:'3',stream:[],radio:[]}"));
        lives().put("206", JSON.parseObject("{type:'1',stream:[]}"));
        open("205");
        list.getAdapter().getView(1, null, list).findViewById(R.id.bton_broadcast).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        open("206");
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.failelinear).getVisibility());
    }

    @Test
    public void itemsWithoutARateOpenAndPlay() throws Exception {
        // The rate is removed from the second stream and the second radio entry, which sit at list
        // position 3 in their modes.
        lives().getJSONObject("201").getJSONArray("stream").getJSONObject(1).remove("rate");
        lives().getJSONObject("201").getJSONArray("radio").getJSONObject(1).remove("rate");
        open("201");
        list.performItemClick(null, 3, 3);
        ActivityController<?> tv = Robolectric.buildActivity(BroadcastTvDetailLiveActivity.class, shadowOf(host.get()).getNextStartedActivity()).setup();
        assertEquals(State.STARTED, player("tv2.m3u8").getState());
        // The TV detail screen is destroyed before the switch to radio, and only then is fm2
        // started from its row.
        tv.destroy();
        list.getAdapter().getView(1, null, list).findViewById(R.id.bton_broadcast).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.getAdapter().getView(3, null, list).findViewById(R.id.live_listen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(State.STARTED, player("fm2.mp3").getState());
        list.performItemClick(null, 3, 3);
        // In radio mode a row click opens BroadcastDetailActivity. It is built and destroyed only
        // to show it starts from that intent.
        Robolectric.buildActivity(BroadcastDetailActivity.class, shadowOf(host.get()).getNextStartedActivity()).setup().destroy();
    }

    @Test
    public void streamMenuOutsideTheHomeScreenLoadsAndPlaysAtOnce() {
        // There is no fragment argument here, so the category comes only from CmsServer. The
        // ServerActivity gets a MenuEntity of type "stream" and must start tv1 right after
        // loading.
        CmsServer.setLiveCat("201");
        MenuEntity menu = new MenuEntity();
        menu.setType("stream");
        host = Robolectric.buildActivity(ServerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ServerActivity.class).putExtra("MenuEntity", menu)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(TestServer.await(() -> host.get().findViewById(R.id.newslistrela).getVisibility() == View.GONE));
        assertEquals(State.STARTED, player("tv1.m3u8").getState());
    }

    @Test
    public void radioTabPlaysFirstStationShownInPanel() {
        open("201");
        ViewGroup header = (ViewGroup) list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(1, null, list).findViewById(R.id.bton_broadcast).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Switching to radio leaves tv1 in END and starts fm1, the first station.
        assertEquals(State.END, player("tv1.m3u8").getState());
        assertEquals(State.STARTED, player("fm1.mp3").getState());
        assertEquals("交通广播", row(2).getName());
        BroadcastView panel = (BroadcastView) header.getChildAt(0);
        assertFalse(panel.isPaused());
        ImageView play = panel.findViewById(R.id.play_btn);
        // The panel's play button must show the broadcast_playing drawable, read through the
        // shadow's source resource id.
        assertEquals(R.drawable.broadcast_playing, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void rowOpensItsLiveBelowTheHeadersOfEachType() {
        // Items start at position 2 for category 201 but at 1 for 202 and 203, so each type has
        // its own header count. The expected live ids are 1, 5 and 6.
        assertOpens("201", 2, BroadcastTvDetailLiveActivity.class, 1);
        assertOpens("202", 1, BroadcastTvDetailLiveActivity.class, 5);
        assertOpens("203", 1, BroadcastDetailActivity.class, 6);
    }

    private void assertOpens(String catId, int position, Class<?> screen, int liveId) {
        open(catId);
        // Position 0 is clicked first. Since getNextStartedActivity returns the oldest unread
        // intent, any activity it started would be read instead of the row's.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, position, position);
        Intent intent = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(liveId, ((TvLivesEntity.TvLiveItem) intent.getSerializableExtra("entity")).getId());
    }
}
