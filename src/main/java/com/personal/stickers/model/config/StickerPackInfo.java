/*
 * Plain holder for one catalog pack as parsed by PackCatalog. StickerLoader copies it into a
 * StickerPack and uses ver to decide whether an existing record is updated or deleted.
 */
package com.personal.stickers.model.config;

import java.util.List;

/**
 * 代表 catalog 中的一条记录，即一个 StickerPack
 */
public final class StickerPackInfo {
    public String id;
    public String name;
    /**
     * Compared with the stored ver: a higher value updates the record, otherwise a negative one
     * deletes it.
     */
    public int ver;
    public long size;
    public String publisher;
    public boolean telegram;

    public String playStoreLink;
    public String appStoreLink;
    public String zipUrl;
    /**
     * Holds resolved URLs, which StickerLoader joins with commas into the pack's preview string.
     */
    public List<String> previewImages;

    public StickerPackInfo(String id, String name, int ver, long size, String publisher, boolean isTelegram,
                           String zipUrl, String playStoreLink, String appStoreLink, List<String> previewImages) {
        this.id = id;
        this.name = name;
        this.ver = ver;
        this.size = size;
        this.publisher = publisher;
        this.telegram = isTelegram;

        this.zipUrl = zipUrl;
        this.playStoreLink = playStoreLink;
        this.appStoreLink = appStoreLink;
        this.previewImages = previewImages;
    }
}
