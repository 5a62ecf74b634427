/*
 * Application entry point: on creation it publishes itself as the static instance and sets up the
 * global ImageLoader with list options for type 0, which include the default placeholders.
 */
package com.drabetro.cloud.base;

import android.app.Application;

import com.drabetro.cloud.database.DatabaseHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Set;

public class CmsCloudApplication extends Application {
    private static CmsCloudApplication instance;
    private Set<String> readStrings;

    public static CmsCloudApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(ImageOptionsUtils.getListOptions(0)).build();
        ImageLoader.getInstance().init(configuration);
    }

    /**
     * Loaded from the database once, then cached; callers all get the same live set, which
     * BrokeRecordUtil.saveReadItem adds to.
     */
    public synchronized Set<String> getAllReadStrings() {
        if (readStrings == null) {
            readStrings = DatabaseHelper.getInstance(this).queryReadIds();
        }
        return readStrings;
    }
}
