package com.drabetro.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.cytero.librarys.utils.XmlUtils;
import com.drabetro.cloud.server.CmsServer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

public final class TestServer {

    private TestServer() {
    }

    /** Starts stubs/server once per JVM, reloads its seed data and points the app's server_url at it. */
    public static String use(Context context) {
        String url = CmsServer.start();
        CmsServer.reload();
        XmlUtils.getInstance(context).saveKey("server_url", url);
        return url;
    }

    /** The server's live data, for a test to change before it asks. */
    public static JSONObject data() throws Exception {
        Field field = CmsServer.class.getDeclaredField("data");
        field.setAccessible(true);
        return (JSONObject) field.get(null);
    }

    /** Idles the main looper until the condition holds or about 5 s pass; returns the condition. */
    public static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }
}
