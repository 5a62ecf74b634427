/*
 * Static helpers that check connectivity, read asset text, load serialized objects from internal
 * storage and flag news items that were already read. Both network checks go through
 * activeNetwork, so they agree on which connection counts. The other helpers return an empty
 * string or null on failure instead of throwing.
 */
package com.cytero.librarys.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drabetro.cloud.base.CmsCloudApplication;
import com.drabetro.cloud.entities.NewItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.List;

public class AppUtil {

    /**
     * Returns null when no network is active, so callers must check for null before using the
     * result.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Returns true only when a connection is live and its type is Wi-Fi, so a Wi-Fi link that
        // is still connecting gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String getFromAssets(Context context, String fileName) {
        try {
            InputStream in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies the asset in 4096-byte chunks until read returns -1, then decodes all the
            // bytes as UTF-8 at once, so a multi-byte character split across two chunks stays
            // intact.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static Object loadDataFromLocate(Context context, String key) {
        // The key is used directly as a file name inside the app's private files directory.
        File file = new File(context.getFilesDir(), key);
        if (!file.exists()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static List<NewItem> setReadedProperty(Context context, List<NewItem> items) {
        if (items == null) {
            return null;
        }
        // The application object must be a CmsCloudApplication. Each item's content id is tested
        // against this collection with contains, and only matches are changed.
        Collection<?> read = ((CmsCloudApplication) context.getApplicationContext())
                .getAllReadStrings();
        for (NewItem item : items) {
            if (read.contains(item.getContentid())) {
                item.setIsReaded(1);
            }
        }
        return items;
    }
}
