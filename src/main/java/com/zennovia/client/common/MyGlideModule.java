/*
 * Points Glide's disk cache at AppConstants.PIC_DIR, creating the directory when it does not
 * exist, and caps it at 1024 * 1024 * 250 = 262,144,000 bytes. build runs when Glide first asks
 * for the cache, not when the module is loaded. No extra components are registered.
 */
package com.zennovia.client.common;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.module.GlideModule;

import java.io.File;

public class MyGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDiskCache(new DiskCache.Factory() {
            @Override
            public DiskCache build() {
                File appImageCacheDir = new File(AppConstants.PIC_DIR);
                if (!appImageCacheDir.exists()) {
                    appImageCacheDir.mkdirs();
                }
                return DiskLruCacheWrapper.get(appImageCacheDir, 1024 * 1024 * 250);
            }
        });
    }
    @Override
    public void registerComponents(Context context, Glide glide) {
    }

}
