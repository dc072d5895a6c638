package com.personal.stickers.util;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

/**
 * Thin wrapper over Firebase Remote Config.
 */
public class RemoteConfigManager {
    public static final RemoteConfigManager loader = new RemoteConfigManager();

    public interface OnFetchListener {
        void onFetched(boolean complete);
    }

    /**
     * Fetches and activates the remote values; the listener runs on the main thread.
     */
    public void fetch(OnFetchListener listener) {
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
                .addOnCompleteListener(task -> listener.onFetched(task.isSuccessful()));
    }

    public FirebaseRemoteConfigValue getValue(String key) {
        return FirebaseRemoteConfig.getInstance().getValue(key);
    }
}
