/*
 * Drives AudioPlayerService through EventBus. The test posts EBAudioServiceEntity commands and
 * idles the main looper so the service handles them, and onUi records every EBAudioUIEntity the
 * service posts back. Name-update events are kept as the latest progress, and all other events are
 * appended to states in arrival order. Assertions check those states, the shadow MediaPlayer of
 * each stream from TvMedia.player, and the notification. setUp registers TvMedia and creates the
 * service before subscribing, and tearDown unsubscribes before destroying it.
 */
package com.drabetro.cloud.service;

import static com.drabetro.cloud.TvMedia.player;
import static com.drabetro.cloud.listener.AudioPlayerType.SERVICE_LOADING;
import static com.drabetro.cloud.listener.AudioPlayerType.SERVICE_PAUSE;
import static com.drabetro.cloud.listener.AudioPlayerType.SERVICE_Prepared;
import static com.drabetro.cloud.listener.AudioPlayerType.SERVICE_RESUME_PLAYING;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.widget.FrameLayout;

import com.cj.yun.dangyang.R;
import com.drabetro.cloud.TvMedia;
import com.drabetro.cloud.entities.EBAudioItemEntity;
import com.drabetro.cloud.entities.EBAudioServiceEntity;
import com.drabetro.cloud.entities.EBAudioUIEntity;
import com.drabetro.cloud.listener.AudioPlayerType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerServiceTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = context.getSystemService(NotificationManager.class);
    /**
     * JUnit builds a new instance for each test, so this list starts empty each time.
     */
    private final List<AudioPlayerType> states = new ArrayList<>();
    private ServiceController<AudioPlayerService> service;
    private EBAudioUIEntity progress;

    @Before
    public void setUp() {
        TvMedia.register();
        service = Robolectric.buildService(AudioPlayerService.class).create();
        // onUi is subscribed by method name for EBAudioUIEntity events only.
        EventBus.getDefault().register(this, "onUi", EBAudioUIEntity.class);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        service.destroy();
    }

    public void onUi(EBAudioUIEntity entity) {
        // SERVICE_UPDATE_NAME events carry isPlaying, seekToPosition and duration. Only the newest
        // is kept, and every other type is appended in order.
        if (entity.cmdType == AudioPlayerType.SERVICE_UPDATE_NAME) {
            progress = entity;
        } else {
            states.add(entity.cmdType);
        }
    }

    private void send(EBAudioServiceEntity command) {
        EventBus.getDefault().post(command);
        // Idling after each post lets the service finish its main-thread work before the
        // assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(AudioPlayerType type, String name) {
        // A null name sends a command with no item, as pause and release do. Otherwise the item's
        // address is TvMedia.BASE followed by the name.
        send(new EBAudioServiceEntity(type, name == null ? null : new EBAudioItemEntity(TvMedia.BASE + name, name)));
    }

    @Test
    public void notificationAppearsAndItsPauseButtonPauses() {
        send(AudioPlayerType.SERVICE_PLAY_ENTRY, "fm1.mp3");
        Notification notification = shadowOf(notifications).getNotification(1);
        // Notification 1's content view is inflated so its pause button can be clicked. The
        // service intent that click starts is then passed to the service's startCommand.
        notification.contentView.apply(context, new FrameLayout(context)).findViewById(R.id.iv_noti_pause).performClick();
        service.withIntent(shadowOf(context).getNextStartedService()).startCommand(0, 1);
        assertEquals(State.PAUSED, player("fm1.mp3").getState());
        assertEquals(SERVICE_PAUSE, states.get(states.size() - 1));
    }

    @Test
    public void commandsDriveOnePlayerAndItsStates() {
        send(AudioPlayerType.SERVICE_PLAY_ENTRY, "fm1.mp3");
        // A single play command gives LOADING, then Prepared, then RESUME_PLAYING.
        assertEquals(asList(SERVICE_LOADING, SERVICE_Prepared, SERVICE_RESUME_PLAYING), states);
        ShadowMediaPlayer fm = player("fm1.mp3");
        send(AudioPlayerType.SERVICE_PAUSE, null);
        assertEquals(State.PAUSED, fm.getState());
        send(AudioPlayerType.SERVICE_RESUME_PLAYING, "fm1.mp3");
        assertEquals(State.STARTED, fm.getState());
        send(new EBAudioServiceEntity(AudioPlayerType.SERVICE_SEEK_TO, 3000));
        // One second of idling lets a progress update arrive after the seek to 3000 ms. The test
        // expects a duration of 600000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(progress.isPlaying && progress.seekToPosition >= 3000 && progress.duration == 600000);
        send(AudioPlayerType.SERVICE_RESUME_PLAYING, "fm2.mp3");
        // Playing fm2 must reuse the same shadow player that played fm1.
        assertTrue(fm == player("fm2.mp3") && fm.getState() == State.STARTED);
        // Indexes 3 to 5 follow the three states of the first play: the pause, the resume, and
        // fm2's loading.
        assertEquals(asList(SERVICE_PAUSE, SERVICE_RESUME_PLAYING, SERVICE_LOADING), states.subList(3, 6));
        send(AudioPlayerType.SERVICE_RELEASE, null);
        assertEquals(State.END, fm.getState());
        // Release must end the player and remove every notification.
        assertEquals(0, shadowOf(notifications).size());
    }
}
