/*
 * Parses the downloaded pack catalog into the shared packs list that StickerLoader turns into
 * database records. The catalog supplies a URL template and two placeholder patterns, and each
 * pack's zip and preview file names are expanded through that template with the pack id. Optional
 * fields fall back to defaults, while id, zip and ver are required. A JSONException ends parsing
 * and is only printed, leaving packs cleared and partly refilled if it came after the array was
 * read.
 */
package com.personal.stickers.model.config;

import android.text.TextUtils;

import com.personal.stickers.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackCatalog {
    public static final String TAG = "PackCatalog";
    private static PackCatalog instance;

    private long stamp;
    private String url;
    private String idPlaceholder;
    private String fileNamePlaceholder;
    /**
     * Cleared and refilled on each read of the packs array; StickerLoader reads it directly.
     */
    public List<StickerPackInfo> packs = new ArrayList<>();

    private PackCatalog() {
    }

    public static PackCatalog getInstance() {
        if(instance == null) {
            instance = new PackCatalog();
        }

        return instance;
    }

    /**
     * Example: if the third of five packs lacks ver, getInt throws and packs keeps only the first
     * two.
     */
    public synchronized void parseCatalog(String content) {
        JSONObject json;
        String id;
        String zipUrl;
        try {
            json = new JSONObject(content);
            this.stamp = json.getLong("stamp");
            this.url = json.getString("url");
            this.idPlaceholder = json.getString("phfd");
            this.fileNamePlaceholder = json.getString("phf");
            JSONArray packsJsonArr = json.getJSONArray("packs");
            if(packsJsonArr != null) {
                this.packs.clear();

                for(int i = 0; i < packsJsonArr.length(); ++i) {
                    json = packsJsonArr.getJSONObject(i);

                    if(json != null) {
                        id = json.getString("id");

                        // zipUrl is null when the id or file name is empty or the template is
                        // missing.
                        zipUrl = this.resolveUrl(id, json.getString("zip"));

                        List<String> previewUrls = new ArrayList<>();
                        JSONArray previewJsonArr = json.optJSONArray("pv");
                        if(previewJsonArr != null) {
                            for(int j = 0; j < previewJsonArr.length(); ++j) {
                                previewUrls.add(this.resolveUrl(id, previewJsonArr.getString(j)));
                            }
                        }

                        // An absent or empty ugp falls back to a fixed store link.
                        String playStoreLink = json.optString("ugp", "https://play.google.com/store/apps/details?id=com.wasticker.custom.diwali.stickerpack&referrer=utm_source%3Dwa_share");
                        if(TextUtils.isEmpty(playStoreLink)) {
                            playStoreLink = "https://play.google.com/store/apps/details?id=com.wasticker.custom.diwali.stickerpack&referrer=utm_source%3Dwa_share";
                        }

                        String appStoreLink = json.optString("ugp", "");
                        if(TextUtils.isEmpty(appStoreLink)) {
                            appStoreLink = "";
                        }

                        // The publisher falls back to a fixed name when pn is absent or empty;
                        // dpn, sz and itg default to "Default Pack", 0 and false.
                        String pn = json.optString("pn", "WAStickers Album");
                        if(TextUtils.isEmpty(pn)) {
                            pn = "WAStickers Album";
                        }

                        StickerPackInfo packInfo = new StickerPackInfo(id, json.optString("dpn", "Default Pack"),
                                json.getInt("ver"), json.optLong("sz", 0L), pn, json.optBoolean("itg", false), zipUrl,
                                playStoreLink, appStoreLink, previewUrls);
                        this.packs.add(packInfo);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Both placeholders go to replaceAll, so they act as regular expressions, and $ or \ in id or
     * fileName act as replacement syntax. Example: template base/ID/FILE with placeholders ID and
     * FILE, id p1 and file a.zip gives base/p1/a.zip.
     */
    private String resolveUrl(String id, String fileName) {
        if(TextUtils.isEmpty(id) || TextUtils.isEmpty(fileName)) {
            Logger.e(TAG, "pack id and file name is invalid");
            return null;
        }

        if(TextUtils.isEmpty(this.url)) {
            Logger.e(TAG, "url tmpl is invalid");
            return null;
        }

        return this.url.replaceAll(this.idPlaceholder, id).replaceAll(this.fileNamePlaceholder, fileName);
    }
}
