// Stand-in for the Cyan comment SDK's TopicLoadResp (com.sohu.cyan.android.sdk): a topic with its comments.
package com.sohu.cyan.android.sdk.http.response;

import com.sohu.cyan.android.sdk.entity.Comment;

import java.util.List;

public class TopicLoadResp {
    public long topic_id;
    public List<Comment> comments;
}
