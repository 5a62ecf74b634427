// Stand-in for the Cyan comment SDK's CyanSdk (com.sohu.cyan.android.sdk): topics get ids by source id and keep their
// comments in memory for the application's lifetime; answers arrive on the main looper like the SDK's.
package com.sohu.cyan.android.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.sohu.cyan.android.sdk.http.response.TopicCountResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CyanSdk {
    private static CyanSdk instance;
    private final Context appContext;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Long> topicIds = new HashMap<String, Long>();
    /**
     * Topics and comments live only in these maps for the life of the process, and a different
     * application context starts an empty instance. The SDK itself loads and posts comments
     * through its online service.
     */
    private final Map<Long, List<Comment>> comments = new HashMap<Long, List<Comment>>();
    private long nextId = 1;

    private CyanSdk(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized CyanSdk getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.appContext != app) {
            instance = new CyanSdk(app);
        }
        return instance;
    }

    public void loadTopic(String topicSourceId, String topicUrl, String topicTitle, String categoryId, int pageSize,
                          int hotSize, String orderBy, String style, int depth, int subSize,
                          CyanRequestListener<TopicLoadResp> listener) {
        if (TextUtils.isEmpty(topicSourceId)) {
            fail(listener, "topic source id is empty");
            return;
        }
        Long id = topicIds.get(topicSourceId);
        if (id == null) {
            id = nextId++;
            topicIds.put(topicSourceId, id);
            comments.put(id, new ArrayList<Comment>());
        }
        TopicLoadResp resp = new TopicLoadResp();
        resp.topic_id = id;
        resp.comments = new ArrayList<Comment>(comments.get(id));
        succeed(listener, resp);
    }

    public void getCommentCount(String topicSourceId, String topicUrl, long topicId,
                                CyanRequestListener<TopicCountResp> listener) {
        List<Comment> list = comments.get(topicId);
        if (list == null) {
            fail(listener, "topic not found");
            return;
        }
        TopicCountResp resp = new TopicCountResp();
        resp.count = list.size();
        succeed(listener, resp);
    }

    public void submitComment(long topicId, String content, CyanRequestListener<SubmitResp> listener) {
        List<Comment> list = comments.get(topicId);
        if (list == null || TextUtils.isEmpty(content)) {
            fail(listener, list == null ? "topic not found" : "comment is empty");
            return;
        }
        Comment comment = new Comment();
        comment.content = content;
        list.add(0, comment);
        succeed(listener, new SubmitResp());
    }

    private <T> void succeed(final CyanRequestListener<T> listener, final T resp) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestSucceeded(resp);
            }
        });
    }

    private void fail(final CyanRequestListener<?> listener, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestFailed(new CyanException(message));
            }
        });
    }
}
