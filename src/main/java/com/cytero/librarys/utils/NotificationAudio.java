/*
 * Builds and posts an ongoing audio-playback notification with a custom layout. Its pause and
 * cancel buttons send intents to AudioPlayerService, and tapping its body opens an audio detail
 * screen. Call bindData before currentPlayingNoti so the title and the detail extra come from the
 * bound entities. currentPlayingNoti stores the notification and manager that cancleNoti and
 * notiPauseState reuse, so those two do nothing until it has run once.
 */
package com.cytero.librarys.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.cj.yun.dangyang.R;
import com.drabetro.cloud.entities.NewsDetailEntity;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.service.AudioPlayerService;

public class NotificationAudio {
    private Context context;
    /**
     * Every post and cancel uses this one ID, so each new post replaces the previous notification
     * instead of adding a second one.
     */
    private final int mNotificationID = 1;// 通知栏的ID ，修改之用
    private NotificationManager mNotificationManager;
    private Notification notification;
    private NewsDetailEntity detailEntity;
    private NewsItemEntity newsItemEntity;

    public NotificationAudio(Context context) {
        this.context = context;
    }

    public void bindData(NewsDetailEntity detailEntity, NewsItemEntity newsItemEntity) {
        this.detailEntity = detailEntity;
        this.newsItemEntity = newsItemEntity;
    }

    /**
     * 显示正在播放的通知
     *
     * @throws ClassNotFoundException
     */
    @SuppressLint("NewApi")
    public void currentPlayingNoti() throws ClassNotFoundException {
        // -------------发送通知到通知栏------------------
        // ---1.首先获得通知布局对象
        RemoteViews contentViews = new RemoteViews(context.getPackageName(), R.layout.notification_audio);
        // ---2.获得开始按钮的设置区域，通过点击事件的intent---------
        // 通知栏的图标
        contentViews.setImageViewResource(R.id.iv_icon, R.drawable.ic_launcher);
        // With no detail entity bound, the title falls back to the app name joined with the
        // broadcast-album string. The ticker below follows the same rule.
        if (null != detailEntity) {
            contentViews.setTextViewText(R.id.tv_notititle, detailEntity.getTitle());
        } else {
            contentViews.setTextViewText(R.id.tv_notititle, context.getString(R.string.app_name) + context.getString(R.string.broadcast_album));
        }
        contentViews.setTextViewText(R.id.tv_noticontent, context.getString(R.string.app_name));
        // 点击暂停
        Intent intentpause = new Intent(context, AudioPlayerService.class);
        intentpause.putExtra("pause", true);
        // Both button intents carry isNoti alongside their action flag, so the service receives
        // the marker with either action.
        intentpause.putExtra("isNoti", true);
        // PendingIntent matching ignores extras, so the pause, cancel and detail intents use
        // distinct request codes 1, 2 and 3 to avoid being merged.
        PendingIntent pendingIntentPause = PendingIntent.getService(context, 1, intentpause, 0);
        // 绑定pendingIntent事件的按钮
        contentViews.setOnClickPendingIntent(R.id.iv_noti_pause, pendingIntentPause);
        // 点击取消
        Intent intentCancle = new Intent(context, AudioPlayerService.class);
        intentCancle.putExtra("cancle", true);
        intentCancle.putExtra("isNoti", true);
        PendingIntent pendingIntentCancle = PendingIntent.getService(context, 2, intentCancle, 0);
        contentViews.setOnClickPendingIntent(R.id.iv_noti_cancle, pendingIntentCancle);
        // 通知栏的点击事件，打开音频详情页
        Intent intentDetail = new Intent(context, Class.forName("com.drabetro.cloud.activities.DetailNewsAudioActivity"));
        intentDetail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putSerializable("entity", newsItemEntity);
        intentDetail.putExtras(bundle);
        // FLAG_UPDATE_CURRENT rewrites the extras of an existing matching PendingIntent, so the
        // detail screen receives the entity bound at the latest post.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 3, intentDetail, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher).setContentTitle(context.getString(R.string.app_name));
        if (null != detailEntity) {
            mBuilder.setTicker(detailEntity.getTitle());
        } else {
            mBuilder.setTicker(context.getString(R.string.app_name) + context.getString(R.string.broadcast_album));
        }
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setContent(contentViews);
        notification = mBuilder.build();
        // This assignment overwrites any flags the builder set with only FLAG_ONGOING_EVENT, which
        // keeps the notification from being swiped away.
        notification.flags = Notification.FLAG_ONGOING_EVENT;// 设置此标志位使该notification常驻通知栏
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(mNotificationID, notification);
    }

    /**
     * 取消播放通知
     */
    public void cancleNoti() {
        // The manager is only set by currentPlayingNoti, so cancelling earlier is a no-op.
        if (null != mNotificationManager) {
            mNotificationManager.cancel(mNotificationID);
        }
    }

    /**
     * 修改状态值
     *
     * @param sourceID
     */
    public void notiPauseState(int sourceID) {
        if (null != notification && null != mNotificationManager) {
            // This changes the stored RemoteViews in place and re-posts under the same ID.
            // sourceID must be a drawable resource for the pause/play button.
            notification.contentView.setImageViewResource(R.id.iv_noti_pause, sourceID);// 播放暂停
            mNotificationManager.notify(mNotificationID, notification);
        }
    }
}
