/*
 * Holds one app entry from the apps config, built by ConfigManager.parseApps.
 */
package com.personal.stickers.model.config;

public final class AppEntry {
    public String iconUrl;
    public String packageName;
    public String contentUrl;

    public AppEntry(String iurl, String pn, String curl) {
        this.iconUrl = iurl;
        this.packageName = pn;
        this.contentUrl = curl;
    }
}
