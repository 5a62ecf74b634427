/*
 * Sends the typed text as a comment on the topic from the "topic_id" extra through the Cyan SDK.
 * On success it finishes with RESULT_OK so the caller can refresh. On failure it stays open and
 * shows the SDK's error message.
 */
package com.drabetro.cloud.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cj.yun.dangyang.R;
import com.drabetro.cloud.base.BaseActivity;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;

public class ReplyCommentActivity extends BaseActivity {
    private long topicId;
    private EditText contentView;

    @Override
    protected int getLayoutId() {
        return R.layout.reply_comment_layout;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Falls back to topic 0 when the extra is absent.
        topicId = getIntent().getLongExtra("topic_id", 0);
    }

    @Override
    protected void initView() {
        contentView = findView(R.id.reply_comment_content);
        findView(R.id.reply_comment_send).setOnClickListener(this);
    }

    @Override
    protected void afterViewInit() {
    }

    @Override
    public void onClick(View v) {
        // Text is trimmed before sending. Empty input is still submitted and left to the SDK to
        // accept or reject.
        CyanSdk.getInstance(this).submitComment(topicId, contentView.getText().toString().trim(), new CyanRequestListener<SubmitResp>() {
            @Override
            public void onRequestSucceeded(SubmitResp resp) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onRequestFailed(CyanException e) {
                showToast(e.getMessage());
            }
        });
    }
}
