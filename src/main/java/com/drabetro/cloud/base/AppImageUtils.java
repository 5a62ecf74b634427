/*
 * Thin wrappers over the global ImageLoader for putting images on image views and on view
 * backgrounds.
 */
package com.drabetro.cloud.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class AppImageUtils {
    public static void setNewsItemImage(Context context, String url, ImageView imageView, DisplayImageOptions options, int defaultRes) {
        // An empty or null URL skips the loader and shows the default resource at once.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(defaultRes);
        } else {
            ImageLoader.getInstance().displayImage(url, imageView, options);
        }
    }

    public static void setImageForView(final View view, String url, DisplayImageOptions options) {
        // Only a successful load changes the background; on failure or cancellation the view keeps
        // whatever background it had.
        ImageLoader.getInstance().loadImage(url, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
                view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), loadedImage));
            }
        });
    }
}
