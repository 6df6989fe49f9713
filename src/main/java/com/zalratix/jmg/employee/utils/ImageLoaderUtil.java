/*
 * Wraps Universal Image Loader's singleton with one set of display options for every call, so
 * callers only pass a URL, a view, a placeholder and an optional listener.
 */
package com.zalratix.jmg.employee.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Loads an image URL into a view, showing placeholderRes (0 for none) while it loads or when it
 * fails. The loader is set up on first use.
 */
public class ImageLoaderUtil {

    public static void displayImage(String url, ImageView imageView, int placeholderRes, ImageLoadingListener listener) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Initialising on demand means callers need no setup step; the application context keeps
        // the loader from holding the view's activity.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(imageView.getContext().getApplicationContext()));
        }
        // Options are built anew on each call; with both caches on, a URL shown once comes from
        // memory or disk afterwards.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderRes)
                .showImageOnFail(placeholderRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        imageLoader.displayImage(url, imageView, options, listener);
    }
}
