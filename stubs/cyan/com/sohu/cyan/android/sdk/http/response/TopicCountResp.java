// Stand-in for the Cyan comment SDK's TopicCountResp (com.sohu.cyan.android.sdk): a topic's comment count.
package com.sohu.cyan.android.sdk.http.response;

public class TopicCountResp {
    public int count;
}
