// Stand-in for the Cyan comment SDK's Comment (com.sohu.cyan.android.sdk): one comment of a topic.
package com.sohu.cyan.android.sdk.entity;

public class Comment {
    public String content;
}
