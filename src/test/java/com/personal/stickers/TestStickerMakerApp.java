package com.personal.stickers;

import com.facebook.soloader.SoLoader;

/** Robolectric's application: the real one, with Fresco's SoLoader in test mode (no native libraries here). */
public class TestStickerMakerApp extends StickerMakerApp {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
