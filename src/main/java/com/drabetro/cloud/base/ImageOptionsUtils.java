/*
 * Builds image display options cached in memory and on disk; every type except TYPE_ALBUM also
 * shows default_image while loading, for an empty URI and on failure.
 */
package com.drabetro.cloud.base;

import com.cj.yun.dangyang.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageOptionsUtils {
    public static final int TYPE_ALBUM = 5;

    public static DisplayImageOptions getListOptions(int type) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
        if (type != TYPE_ALBUM) {
            builder.showImageOnLoading(R.drawable.default_image).showImageForEmptyUri(R.drawable.default_image)
                    .showImageOnFail(R.drawable.default_image);
        }
        return builder.build();
    }

    public static DisplayImageOptions getNoDiskCacheOption() {
        // Memory-only variant without placeholders.
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(false).build();
    }
}
