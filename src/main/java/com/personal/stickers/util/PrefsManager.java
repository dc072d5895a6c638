/*
 * Lazily created, process-wide singleton over the default shared preferences. Every accessor calls
 * init() first, so callers never need to open the preferences themselves. Writes go through
 * apply(), which returns at once and stores the value on disk in the background.
 */
package com.personal.stickers.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.personal.stickers.StickerMakerApp;

/**
 * App-wide access to the default shared preferences.
 */
public final class PrefsManager {
    private static PrefsManager instance;

    public SharedPreferences sharedPreferences;

    private PrefsManager() {
    }

    /**
     * synchronized so two threads asking at the same time cannot each create their own instance.
     */
    public static synchronized PrefsManager getInstance() {
        if (instance == null) {
            instance = new PrefsManager();
        }
        return instance;
    }

    /**
     * Opens the preferences; safe to call again.
     */
    public void init() {
        if (sharedPreferences == null) {
            // Needs StickerMakerApp.getContext() to return a context already, so calling any
            // accessor before the application has started fails.
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(StickerMakerApp.getContext());
        }
    }

    public void putBoolean(String key, boolean value) {
        init();
        // apply() makes the value visible to reads in this process at once, even before it is
        // written to disk.
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        init();
        sharedPreferences.edit().putInt(key, value).apply();
    }

    /**
     * -1 when the key is unset.
     */
    public int getInt(String key) {
        init();
        return sharedPreferences.getInt(key, -1);
    }
}
