// Stand-in for the Cyan comment SDK's CyanRequestListener (com.sohu.cyan.android.sdk): a request's answer.
package com.sohu.cyan.android.sdk.http;

import com.sohu.cyan.android.sdk.exception.CyanException;

public interface CyanRequestListener<T> {
    void onRequestSucceeded(T resp);

    void onRequestFailed(CyanException e);
}
