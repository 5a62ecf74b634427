// Stand-in for the Cyan comment SDK's SubmitResp (com.sohu.cyan.android.sdk): the answer to a posted comment.
package com.sohu.cyan.android.sdk.http.response;

public class SubmitResp {
}
