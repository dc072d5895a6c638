package com.personal.stickers;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.liulishuo.filedownloader.FileDownloader;
import com.personal.stickers.model.config.ConfigManager;

import org.litepal.LitePal;

/**
 * Sets up the database, image pipeline and downloader, and keeps the app context for helpers.
 */
public class StickerMakerApp extends Application {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        LitePal.initialize(this);
        Fresco.initialize(this);
        FileDownloader.setupOnApplicationOnCreate(this);
        // ConfigManager sends its update broadcasts with this context.
        ConfigManager.getInstance().context = this;
    }
}
