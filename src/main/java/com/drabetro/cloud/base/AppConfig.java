/*
 * Resolves the server base URL: a stored server_url value wins, otherwise the server_url string
 * resource is used.
 */
package com.drabetro.cloud.base;

import android.content.Context;

import com.cj.yun.dangyang.R;
import com.cytero.librarys.utils.XmlUtils;

public class AppConfig {
    public static int RECOMMEND_SIZE;

    public static String getServerUrl(Context context) {
        return XmlUtils.getInstance(context).getKeyStringValue("server_url", context.getString(R.string.server_url));
    }
}
