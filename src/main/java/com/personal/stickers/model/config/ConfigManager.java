/*
 * Holds the parsed remote config in one shared instance whose public lists callers read directly.
 * parseConfig reads the catalog path and pack version that StickerLoader uses, then replaces
 * banners, categories and events; parseApps replaces apps. Both methods are synchronized, clear
 * each list before refilling it, and announce changes by local broadcast when context is set. A
 * missing required key throws a JSONException that is only printed, so lists handled before the
 * failure hold new data and the rest keep their old contents.
 */
package com.personal.stickers.model.config;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {
    public static final String TAG = "ConfigManager";
    private static ConfigManager instance;

    private long configStamp;
    private long appsStamp;

    /**
     * StickerLoader fetches the catalog from this address when packsVersion is newer than the
     * stored update time.
     */
    public String packsPath;
    public long packsVersion;
    public List<BannerItem> banners = new ArrayList<>();
    public List<EventItem> events = new ArrayList<>();
    public List<CategoryItem> categories = new ArrayList<>();

    public List<AppEntry> apps = new ArrayList<>();
    /**
     * The update broadcasts are sent only when this is set; while it is null, parsing proceeds
     * without them.
     */
    public Context context;

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        if(instance == null) {
            instance = new ConfigManager();
        }

        return instance;
    }

    /**
     * Example: if banners and categories parse but "events" is missing, getJSONArray throws.
     * Banners and categories then hold new items, events keep the old ones and no broadcast is
     * sent. A missing stamp changes nothing.
     */
    public synchronized void parseConfig(String content) {
        JSONObject configJson;
        try {
            configJson = new JSONObject(content);
            this.configStamp = configJson.getLong("stamp");
            this.packsPath = configJson.getString("packs_path");
            this.packsVersion = configJson.getLong("packs_ver");
            JSONArray bannerJsonArr = configJson.getJSONArray("banners");
            int i;

            JSONObject itemJson;
            if(bannerJsonArr != null) {
                this.banners.clear();

                for(i = 0; i < bannerJsonArr.length(); ++i) {
                    itemJson = bannerJsonArr.getJSONObject(i);

                    if(itemJson != null) {
                        // name and banner are required; a missing one aborts the parse with only
                        // the earlier banners added.
                        BannerItem bannerItem = new BannerItem(itemJson.getString("name"), itemJson.getString("banner"), itemJson.optString("type", "category"));
                        this.banners.add(bannerItem);
                    }
                }
            }

            JSONArray categoryJsonArr = configJson.getJSONArray("categories");
            if(categoryJsonArr != null) {
                this.categories.clear();

                for(i = 0; i < categoryJsonArr.length(); ++i) {
                    itemJson = categoryJsonArr.getJSONObject(i);

                    if(itemJson != null) {
                        String catName = itemJson.getString("name");
                        JSONArray items = itemJson.getJSONArray("items");
                        List<String> catItems = new ArrayList<>();

                        for(int j = 0; j < items.length(); ++j) {
                            catItems.add(items.getString(j));
                        }

                        CategoryItem categoryItem = new CategoryItem(catName, catItems);
                        this.categories.add(categoryItem);
                    }
                }
            }

            JSONArray eventJsonArr = configJson.getJSONArray("events");
            if(eventJsonArr != null) {
                this.events.clear();

                for(i = 0; i < eventJsonArr.length(); ++i) {
                    itemJson = eventJsonArr.getJSONObject(i);
                    if(itemJson != null) {
                        EventItem eventItem = new EventItem(itemJson.getString("name"), itemJson.getString("click"));
                        this.events.add(eventItem);
                    }
                }
            }

            if(this.context != null) {
                // Reached only after all three lists parsed, so a failed parse sends no broadcast.
                LocalBroadcastManager.getInstance(this.context).sendBroadcast(new Intent("was_action_config_updated"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing pn gives an empty package name, and entries whose pn equals one fixed package name
     * are skipped. iurl and curl are required; a missing one aborts the loop, keeping earlier
     * entries.
     */
    public synchronized void parseApps(String content) {
        JSONObject configJson;
        try {
            configJson = new JSONObject(content);
            this.appsStamp = configJson.getLong("stamp");
            JSONArray appsJsonArr = configJson.getJSONArray("apps");
            JSONObject appJson;
            String pn;
            AppEntry appEntry;
            if(appsJsonArr != null) {
                this.apps.clear();

                for(int i = 0; i < appsJsonArr.length(); ++i) {
                    appJson = appsJsonArr.getJSONObject(i);
                    if(appJson != null) {
                        pn = appJson.optString("pn", "");
                        if(!"com.wasticker.custom.diwali.stickerpack".equals(pn)) {
                            appEntry = new AppEntry(appJson.getString("iurl"), pn, appJson.getString("curl"));
                            this.apps.add(appEntry);
                            if(this.context != null) {
                                // Sent inside the loop, once per added entry: three kept apps give
                                // three broadcasts, an empty array gives none.
                                LocalBroadcastManager.getInstance(this.context).sendBroadcast(new Intent("was_action_apps_config_updated"));
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search by exact name. Returns the first match, or null when none matches or the list
     * is empty.
     */
    public final CategoryItem findCategory(String catId) {
        if(this.categories != null && this.categories.size() > 0) {
            Iterator<CategoryItem> iterator = this.categories.iterator();

            while(iterator.hasNext()) {
                CategoryItem catItem = iterator.next();
                if(catItem.name.equals(catId)) {
                    return catItem;
                }
            }
        }

        return null;
    }
}
