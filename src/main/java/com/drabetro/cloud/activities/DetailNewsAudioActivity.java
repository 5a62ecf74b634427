/*
 * Shows one news item as a title, a web page and an audio player bar. initData picks the item from
 * the serialized entity extra and starts the audio service. initView builds the page and the
 * player, and afterViewInit gives the player its audio source and subscribes to EventBus.
 * Main-thread events from the bus then update the player until onDestroy unsubscribes.
 */
package com.drabetro.cloud.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cj.yun.dangyang.R;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.EBAudioUIEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.service.AudioPlayerService;
import com.drabetro.cloud.views.BroadcastView;

import de.greenrobot.event.EventBus;

public class DetailNewsAudioActivity extends BaseActivity {

    public interface IChangAudioListener {
    }

    /**
     * Keeps link navigation inside this WebView instead of handing URLs to an outside browser.
     */
    public class NewsWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    private NewItem item;
    private BroadcastView broadcastView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail_news_audio;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        NewsItemEntity entity = (NewsItemEntity) getIntent().getSerializableExtra("entity");
        // Without the entity extra, the activity closes at once.
        if (entity == null) {
            finish();
            return;
        }
        // The entity carries the whole list plus a position, and the position must be a valid
        // index into that list.
        item = entity.getLists().get(entity.getPosition());
        startService(new Intent(this, AudioPlayerService.class));
    }

    @Override
    protected void initView() {
        ((TextView) findView(R.id.detail_title)).setText(item.getTitle());
        NewsWebViewClient client = new NewsWebViewClient();
        WebView webView = findView(R.id.detail_webview);
        webView.setWebViewClient(client);
        webView.loadUrl(item.getUrl());
        // The player view shares the page's WebViewClient.
        broadcastView = new BroadcastView(this, client, false);
        ((ViewGroup) findView(R.id.detail_audio)).addView(broadcastView);
        // Clicks on the back control go to onClick, which closes the activity.
        broadcastView.findViewById(R.id.iv_videoback).setOnClickListener(this);
    }

    @Override
    protected void afterViewInit() {
        broadcastView.setAudioInfo(item.getThumb(), item.getAudio(), item.getTitle());
        // Registering after setAudioInfo means events only reach a player that already has its
        // audio information.
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus calls this on the main thread for each EBAudioUIEntity posted, so the player view
     * can be updated directly.
     */
    public void onEventMainThread(EBAudioUIEntity entity) {
        broadcastView.handleServiceCmd(entity);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before destruction stops the bus from delivering events to an activity
        // that is being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
