// Stand-in for the Cyan comment SDK's Comment (com.sohu.cyan.android.sdk): one comment of a topic.
package com.sohu.cyan.android.sdk.entity;

public class Comment {
    public long comment_id;
    public String content;
    public long create_time;
}
