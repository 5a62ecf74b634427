/*
 * Owns one MediaPlayer and drives it from EventBus commands received on the main thread and from
 * notification intents that reach onStartCommand. Two flags carry state across the asynchronous
 * preparation: prepared means the player may be started or seeked, and playWhenReady means
 * playback is wanted; onPrepared starts playing only when both hold. While playing, a Handler task
 * posts duration, position and buffer progress every second, and state changes go out as
 * EBAudioUIEntity events. The service registers with EventBus in onCreate and unregisters in
 * onDestroy before releasing the player.
 */
package com.drabetro.cloud.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import com.cj.yun.dangyang.R;
import com.cytero.librarys.utils.NotificationAudio;
import com.drabetro.cloud.base.AudioHelper;
import com.drabetro.cloud.entities.EBAudioItemEntity;
import com.drabetro.cloud.entities.EBAudioServiceEntity;
import com.drabetro.cloud.entities.EBAudioUIEntity;
import com.drabetro.cloud.entities.NewsDetailEntity;
import com.drabetro.cloud.listener.AudioPlayerType;

import de.greenrobot.event.EventBus;

/**
 * Plays the audio commands posted on EventBus and posts the player's states back to the panels.
 */
public class AudioPlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {
    /**
     * Delay in milliseconds between progress posts, since Handler.postDelayed takes milliseconds:
     * one second.
     */
    private static final int PROGRESS_INTERVAL = 1000;

    /**
     * Created while the service is being constructed on the main thread, so progressTask runs on
     * that thread alongside the EventBus commands.
     */
    private final Handler handler = new Handler();
    private MediaPlayer mediaPlayer;
    private NotificationAudio notificationAudio;
    private EBAudioItemEntity currentItem;
    private boolean prepared;
    private boolean playWhenReady;
    private int bufferPercent;

    @Override
    public void onCreate() {
        super.onCreate();
        notificationAudio = new NotificationAudio(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // The pause extra toggles: when playWhenReady is set it pauses, otherwise it resumes,
            // so one intent serves both actions.
            if (intent.getBooleanExtra("pause", false)) {
                if (playWhenReady) {
                    pause();
                } else {
                    resume();
                }
            } else if (intent.getBooleanExtra("cancle", false)) {
                pause();
                notificationAudio.cancleNoti();
                postState(AudioPlayerType.SERVICE_NOTI_CLEAN);
            }
        }
        // START_NOT_STICKY: if the system kills the service, it is not recreated until another
        // start request arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregistered first, so no command can arrive while the player is being released.
        EventBus.getDefault().unregister(this);
        release();
        postState(AudioPlayerType.SERVICE_NOTI_ONDESTORY);
        super.onDestroy();
    }

    public void onEventMainThread(EBAudioServiceEntity command) {
        switch (command.cmdType) {
            case SERVICE_PLAY_ENTRY:
                play(command.audioItem);
                break;
            case SERVICE_RESUME_PLAYING:
                // A different path, or no current item, starts the new track from scratch; the
                // same path, or a null audioItem, only resumes. E.g. with a.mp3 current, a command
                // for b.mp3 calls play and a command for a.mp3 calls resume.
                if (command.audioItem != null && (currentItem == null || !command.audioItem.path.equals(currentItem.path))) {
                    play(command.audioItem);
                } else {
                    resume();
                }
                break;
            case SERVICE_PAUSE:
                pause();
                break;
            case SERVICE_SEEK_TO:
                // Ignored until prepared, because MediaPlayer only accepts seekTo after
                // preparation; the skipped seek is not kept for later.
                if (prepared) {
                    mediaPlayer.seekTo(command.seekToPosition);
                }
                break;
            case SERVICE_NOTI_PAUSE:
                notificationAudio.notiPauseState(R.drawable.album_pause);
                break;
            case SERVICE_RELEASE:
                release();
                break;
            default:
                break;
        }
    }

    /**
     * Reuses an existing player through reset instead of creating a new one; prepareAsync returns
     * at once, and onPrepared later starts playback because playWhenReady is set here.
     */
    private void play(EBAudioItemEntity item) {
        currentItem = item;
        prepared = false;
        playWhenReady = true;
        handler.removeCallbacks(progressTask);
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
        } else {
            // reset returns the player to its idle state, so setDataSource can be called again.
            mediaPlayer.reset();
        }
        bufferPercent = 0;
        postState(AudioPlayerType.SERVICE_LOADING);
        try {
            mediaPlayer.setDataSource(item.path);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A failing setDataSource or prepareAsync is routed through onError, which clears
            // prepared and pauses, posting SERVICE_PAUSE to the panels.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Does nothing without a current item; before preparation it only sets playWhenReady, and
     * onPrepared then starts playback.
     */
    private void resume() {
        if (currentItem == null) {
            return;
        }
        playWhenReady = true;
        if (prepared) {
            start();
        }
    }

    /**
     * Every caller checks or has just set prepared first. It rebuilds the notification with the
     * current title and restarts the progress task, removing any pending run first so only one
     * loop ticks.
     */
    private void start() {
        mediaPlayer.start();
        postState(AudioPlayerType.SERVICE_RESUME_PLAYING);
        NewsDetailEntity detail = new NewsDetailEntity();
        detail.setTitle(currentItem.title);
        notificationAudio.bindData(detail, AudioHelper.getInstance().getNewItemEntity());
        try {
            notificationAudio.currentPlayingNoti();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    /**
     * Clears playWhenReady even before preparation, so a pending onPrepared will not start
     * playback; the player itself is paused only if it is actually playing.
     */
    private void pause() {
        playWhenReady = false;
        handler.removeCallbacks(progressTask);
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        postState(AudioPlayerType.SERVICE_PAUSE);
        notificationAudio.notiPauseState(R.drawable.album_pause);
    }

    /**
     * Leaves the service as it was before the first play: no player, no item, both flags false, so
     * a later play builds a fresh MediaPlayer.
     */
    private void release() {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        playWhenReady = false;
        currentItem = null;
        notificationAudio.cancleNoti();
    }

    private void postState(AudioPlayerType type) {
        EventBus.getDefault().post(new EBAudioUIEntity(type));
    }

    /**
     * Needs a live mediaPlayer; its callers are the progress task, which release removes before
     * nulling the player, and onCompletion.
     */
    private void postProgress(boolean isOver) {
        EBAudioUIEntity entity = new EBAudioUIEntity(AudioPlayerType.SERVICE_UPDATE_NAME);
        entity.duration = mediaPlayer.getDuration();
        entity.seekToPosition = mediaPlayer.getCurrentPosition();
        // Turns the buffering percentage into milliseconds of the track; e.g. duration 200000 and
        // 40 percent gives 80000. Multiplying before dividing keeps integer division from rounding
        // the percent down to 0.
        entity.lastBufferPercent = entity.duration * bufferPercent / 100;
        entity.isPlaying = mediaPlayer.isPlaying();
        entity.isOver = isOver;
        EventBus.getDefault().post(entity);
    }

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            postProgress(false);
            // Reschedules itself, forming a one-second loop until removeCallbacks is called in
            // play, start, pause, release or onCompletion.
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Preparation may finish after a pause command, so playWhenReady decides whether the track
        // starts now or waits for resume.
        prepared = true;
        postState(AudioPlayerType.SERVICE_Prepared);
        if (playWhenReady) {
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Stops the loop and sends one final progress post with isOver true before
        // SERVICE_AudioOver; prepared stays true, so resume can start the finished track again.
        playWhenReady = false;
        handler.removeCallbacks(progressTask);
        postProgress(true);
        postState(AudioPlayerType.SERVICE_AudioOver);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Clearing prepared makes pause skip isPlaying on the failed player; returning true marks
        // the error handled, so MediaPlayer does not also call onCompletion.
        prepared = false;
        pause();
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Only stored here; postProgress turns it into a buffered position on its next tick.
        bufferPercent = percent;
    }
}
