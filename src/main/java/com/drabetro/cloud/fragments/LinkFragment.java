/*
 * Shows one web page inside a fragment. newInstance stores the url in the arguments bundle under
 * the key url, initData reads it back, initView finds the WebView and turns JavaScript on, and
 * afterViewInit loads the url that initData read. A fragment built without newInstance has no
 * arguments, and getArguments() then returns null.
 */
package com.drabetro.cloud.fragments;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cj.yun.dangyang.R;
import com.drabetro.cloud.base.BaseFragment;

public class LinkFragment extends BaseFragment {
    private String url;
    private WebView webView;

    public static LinkFragment newInstance(String url) {
        LinkFragment fragment = new LinkFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_link;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        url = getArguments().getString("url");
    }

    @Override
    protected void initView(View view) {
        webView = findView(R.id.link_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing the
        // link to another app.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void afterViewInit() {
        webView.loadUrl(url);
    }
}
