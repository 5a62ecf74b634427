/*
 * Loads a comment topic from the Cyan SDK using the source id from the topicSourceId intent extra,
 * then lists each comment's text in a plain one-line list. The empty view shows until an adapter
 * is set. A failed request only shows a toast with the error message.
 */
package com.drabetro.cloud.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cj.yun.dangyang.R;
import com.drabetro.cloud.base.BaseActivity;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;

import java.util.ArrayList;
import java.util.List;

public class CommentFloorListActivity extends BaseActivity {
    private ListView listView;

    @Override
    protected int getLayoutId() {
        return R.layout.comment_floor_layout;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView() {
        listView = findView(R.id.comment_floor_list);
        listView.setEmptyView(findView(R.id.comment_floor_empty));
    }

    @Override
    protected void afterViewInit() {
        // A missing extra gives null, which is passed to the SDK unchanged.
        String sourceId = getIntent().getStringExtra("topicSourceId");
        CyanSdk.getInstance(this).loadTopic(sourceId, "", "", null, 0, 0, null, "", 0, 0, new CyanRequestListener<TopicLoadResp>() {
            @Override
            public void onRequestSucceeded(TopicLoadResp resp) {
                List<String> contents = new ArrayList<String>();
                // Only each comment's content field is kept, in the order of the response list.
                for (Comment comment : resp.comments) {
                    contents.add(comment.content);
                }
                // Each successful load sets a new adapter that replaces any previous one.
                listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, contents));
            }

            @Override
            public void onRequestFailed(CyanException e) {
                showToast(e.getMessage());
            }
        });
    }
}
