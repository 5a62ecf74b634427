package com.drabetro.cloud.base;

import android.content.Context;

import com.cj.yun.dangyang.R;
import com.cytero.librarys.utils.XmlUtils;

public class AppConfig {
    public static int RECOMMEND_SIZE;

    public static String getServerUrl(Context context) {
        String url = XmlUtils.getInstance(context).getKeyStringValue("server_url", context.getString(R.string.server_url));
        return url.endsWith("/") ? url : url + "/";
    }
}
