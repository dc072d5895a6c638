/*
 * Holds one banner from the remote config; parseConfig sets type to "category" when it is omitted.
 */
package com.personal.stickers.model.config;

public final class BannerItem {
    public String name;
    public String banner;
    public String type;

    public BannerItem(String name, String banner, String type) {
        this.name = name;
        this.banner = banner;
        this.type = type;
    }
}
