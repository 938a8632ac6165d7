/*
 * Stores a process-wide Context and the package name for the SDK, and sets up the shared image
 * loader once. The host either runs this class as its Application, so onCreate does the work, or
 * calls onAppCreate from its own Application. Both paths store the context and then run init, and
 * getInstance returns null until one of them has run.
 */
package com.bp.sdkplatform.application;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * @Title: BPApplication
 * @Package com.bp.sdkplatform.application
 */

public class BPApplication extends Application {
    public static String packName = "";
    private static Context mContext = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        init(mContext);
    }

    /**
     * Entry point for hosts whose manifest names a different Application class. Whatever Context
     * is passed here is kept in a static field for the life of the process.
     */
    public static void onAppCreate(Context context) {
        mContext = context;
        init(mContext);
    }

    public static Context getInstance() {
        return mContext;
    }

    private static void init(Context context) {
        initImageLoader(context);
        packName = context.getPackageName();
    }

    private static void initImageLoader(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The loader is a process singleton, so a second setup, for example onCreate followed by
        // onAppCreate, returns here and keeps the first configuration.
        if (imageLoader.isInited())
            return;
        // This configuration tuning is custom. You can tune every option, you may do it to your taste.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(5 * 1024 * 1024))
                .memoryCacheSize(5 * 1024 * 1024)
                .memoryCacheExtraOptions(480, 800)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        // Initialize ImageLoader with configuration.
        imageLoader.init(config);

    }

    @Override
    public void onTerminate() {
        super.onTerminate();

    }
}
