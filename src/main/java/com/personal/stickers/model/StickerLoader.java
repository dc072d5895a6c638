/*
 * Loads the sticker pack list. load() starts a remote config fetch and a ten-second fallback
 * timer, and whichever finishes first feeds applyConfig, which parses the config once per pass. If
 * the config's pack version is not newer than the stored update time and packs exist, a background
 * thread only resets packs whose local zip is gone. Otherwise the pack catalog is downloaded,
 * merged into the database by pack id and version, and the new version is stored. Both paths end
 * by posting notifyListener to the handler made in load(), so the listener runs on the thread that
 * called load().
 */
package com.personal.stickers.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.personal.stickers.StickerMakerApp;
import com.personal.stickers.analytics.EventTracker;
import com.personal.stickers.model.config.ConfigManager;
import com.personal.stickers.model.config.PackCatalog;
import com.personal.stickers.model.config.StickerPackInfo;
import com.personal.stickers.model.db.StickerPack;
import com.personal.stickers.util.ConfigFetcher;
import com.personal.stickers.util.DisplayUtils;
import com.personal.stickers.util.RemoteConfigManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.DataSupport;

/**
 * 负责加载 StickerPack 和 sticker 数据
 * 单例
 */
public final class StickerLoader
{
    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    private static StickerLoader instance;

    // context
    Context context;

    // 数据访问后台线程
    Thread loadThread = null;

    // 主线程的Handler，用于后台线程和主线程通信
    Handler mainHandler = null;

    // 回调接口
    public OnStickerLoadedListener listener;

    // 配置是否已处理，避免重复处理
    private volatile boolean configLoaded = false;
    /**
     * Fires 10000 ms after load() arms it. Because it is built with the no-arg Handler
     * constructor, it binds to the Looper of the thread that constructs the loader, so that thread
     * must have one.
     */
    @SuppressLint("HandlerLeak")
    private Handler timeoutHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Passing empty text makes applyConfig use DisplayUtils.loadDefaultConfig. If a config
            // was already applied in this pass, configLoaded turns this into a no-op.
            applyConfig("");
        }
    };

    private StickerLoader(Context context)
    {
        this.context = context;
    }

    public static StickerLoader getInstance()
    {
        if (instance == null)
        {
            instance = new StickerLoader(StickerMakerApp.getContext());
        }

        return instance;
    }

    /**
     * Called once a load pass has finished updating the database. It is set through the public
     * listener field and may be null.
     */
    public interface OnStickerLoadedListener {
        void onStickerLoaded();
    }

    /**
     * Starts one load pass. configLoaded is reset and the fallback timer is armed before the
     * fetch, so a fetch that never reports back still ends with the default config applied.
     */
    public void load()
    {
        // Recreated on the calling thread each pass, and background threads post their completion
        // notice to it. That calling thread must have a Looper.
        mainHandler = new Handler();

        configLoaded = false;
        timeoutHandler.sendEmptyMessageDelayed(0, 10000L);

        // When the fetch reports back, onConfigReady reads both config strings from
        // RemoteConfigManager.
        RemoteConfigManager.loader.fetch(complete -> onConfigReady(complete));

        // Copies the logo asset to its asset path only when DisplayUtils reports that a copy is
        // needed. This runs independently of the config flow.
        if (DisplayUtils.isLogoCopyNeeded()) {
            DisplayUtils.copyAsset(context, "tel_logo.webp", new File(DisplayUtils.getAssetPath("tel_logo.webp")).getAbsolutePath());
        }

    }

    /**
     * The timer is cancelled only after the first getValue succeeds. If that read throws, the
     * exception is logged and tracked and the timer stays armed, so the default config is still
     * applied later.
     */
    private void onConfigReady(boolean complete)
    {
        try {
            String confJson = RemoteConfigManager.loader.getValue("was_config").asString();

            // This keeps the fallback from firing after a real config arrives. If the fallback
            // already fired, applyConfig ignores this call.
            timeoutHandler.removeCallbacksAndMessages(null);

            applyConfig(confJson);

            // The apps config is parsed on every callback, even when applyConfig skipped the pack
            // config because the fallback ran first.
            String appsConfJson = RemoteConfigManager.loader.getValue("was_apps_config").asString();

            ConfigManager.getInstance().parseApps(appsConfJson);

        } catch (Exception e) {
            e.printStackTrace();
            EventTracker.trackEvent(context, "check_config_failed");
        }
    }

    /**
     * The method is synchronized and checks configLoaded, so the timer and the fetch callback
     * cannot both apply a config in one pass; whichever arrives first wins.
     */
    private synchronized void applyConfig(String confJson) {
        if (!configLoaded)
        {
            // Empty remote text, including the timer's call, is tracked as a failure and replaced
            // with the default config.
            if (TextUtils.isEmpty(confJson)){
                EventTracker.trackEvent(context, "was_config_failed");
                confJson = DisplayUtils.loadDefaultConfig(context);
            }

            ConfigManager.getInstance().parseConfig(confJson);
            final long packUpdateVer = ConfigManager.getInstance().packsVersion;
            // Example: packs_ver 5, a stored time of 5 and at least one pack means only the
            // local-file check runs. A packs_ver of 6, or an empty pack table, means the catalog
            // is fetched.
            if (packUpdateVer <= DisplayUtils.lastUpdateTime(context) && StickerLoader.getStickerPacks().size() > 0) {
                // A pass still running is neither joined nor restarted, so this call then starts
                // nothing, yet configLoaded is still set below.
                if (loadThread == null || !loadThread.isAlive()) {
                    // 后台加载，检测本地PackZip文件是否存在，否则重置状态
                    loadThread = new Thread() {
                        @Override
                        public void run() {
                            List<StickerPack> stickerPacks = getStickerPacks();

                            for (StickerPack sp : stickerPacks) {
                                // A pack marked downloaded whose zip is missing on disk is marked
                                // not downloaded, its stickers are cleared and it is saved.
                                if (sp.isDownloaded() && !DisplayUtils.fileExists(sp.getOnlineZipLocal())) {
                                    sp.setDownloaded(false);
                                    sp.getStickers().clear();
                                    sp.save();
                                }
                            }

                            if (StickerLoader.this.mainHandler != null) {
                                StickerLoader.this.mainHandler.post(() -> notifyListener());
                            }

                            // Clearing the field lets a later applyConfig start a new thread.
                            StickerLoader.this.loadThread = null;
                        }
                    };
                    loadThread.start();
                }
            } else {
                // 有新的StickerPackInfo数据，强制更新！！！
                if (loadThread == null || !loadThread.isAlive()) {
                    // The catalog address comes from the config just parsed. It is captured as
                    // final so the callback can return it.
                    final String packsUrl = ConfigManager.getInstance().packsPath;
                    ConfigFetcher fetcher = new ConfigFetcher(new ConfigFetcher.Callback() {

                        @Override
                        public String getUrl() {
                            return packsUrl;
                        }

                        @Override
                        public void onFetched(String json) {
                            // 将信息全部更新到数据库中
                            final PackCatalog packCatalog = PackCatalog.getInstance();
                            // Fills the shared PackCatalog. On malformed JSON its packs list may
                            // be unchanged or only partly refilled, and merging proceeds with
                            // whatever it holds.
                            packCatalog.parseCatalog(json);

                            // 构造StickerPackFile 并写数据
                            loadThread = new Thread(){
                                @Override
                                public void run()
                                {
                                    // Turns each catalog entry into an unsaved StickerPack, which
                                    // is then matched against the database by id.
                                    List<StickerPack> stickerPacks = new ArrayList<StickerPack>();

                                    List<StickerPackInfo> packs = packCatalog.packs;
                                    if (packs != null && packs.size() > 0) {
                                        for (int i = 0; i < packs.size(); i++) {
                                            StickerPackInfo pack = packs.get(i);

                                            StickerPack sp = new StickerPack();

                                            sp.setName(pack.name);

                                            sp.setStickerPackId(pack.id);
                                            // The local zip name is the base name of the pack id
                                            // plus .zip.
                                            sp.setOnlineZipLocal(DisplayUtils.fileBaseName(pack.id) + ".zip");
                                            sp.setPublisher(pack.publisher);
                                            sp.setTotalSize(pack.size);
                                            sp.setOnlineZipUrl(pack.zipUrl);
                                            sp.setAndroidPlayStoreLink(pack.playStoreLink);
                                            sp.setIosAppStoreLink(pack.appStoreLink);
                                            sp.setVer(pack.ver);
                                            sp.setTelegram(pack.telegram);

                                            StringBuilder builder = new StringBuilder();
                                            List<String> previewImages = pack.previewImages;
                                            // Preview URLs are joined with commas and no trailing
                                            // separator, so a, b, c becomes "a,b,c"; a null or
                                            // empty list gives the empty string.
                                            if (previewImages != null && previewImages.size() > 0){
                                                for (int j = 0 ; j < previewImages.size() ; j++){
                                                    builder.append(previewImages.get(j));

                                                    if (j != previewImages.size() -1 ){
                                                        builder.append(",");
                                                    }
                                                }
                                            }

                                            sp.setPreviewImg(builder.toString());
                                            sp.setType(StickerPack.STICKER_PACK_TYPE_ONLINE);
                                            sp.setCreateTime(new Date().getTime());

                                            stickerPacks.add(sp);
                                        }
                                    }

                                    // With no catalog entries nothing is merged and the update
                                    // time is not saved, so the next load fetches the catalog
                                    // again.
                                    if (stickerPacks.size() > 0) {
                                        // One-time wipe: when the database version equals 8 and
                                        // the clear_tag flag is 0, every pack record and its local
                                        // zip are deleted, then clear_tag is set.
                                        if (LitePal.getDatabase().getVersion() == 8 &&
                                                DisplayUtils.getFlag(context, "clear_tag") == 0) {
                                            List<StickerPack> stickerPackList = StickerLoader.getStickerPacks();
                                            for (StickerPack sp : stickerPackList) {
                                                if (DisplayUtils.fileExists(sp.getOnlineZipLocal())) {
                                                    DisplayUtils.deleteFile(sp.getOnlineZipLocal());
                                                }

                                                sp.delete();
                                            }

                                            DisplayUtils.setFlag(context, "clear_tag");
                                        }

                                        // Merge by id. An unknown id is inserted, even with a
                                        // negative ver. A catalog ver above the stored one updates
                                        // the record; failing that, a negative catalog ver deletes
                                        // it; anything else leaves it untouched. Example: stored
                                        // 2, catalog 3 updates; catalog -1 deletes.
                                        for (StickerPack sp : stickerPacks) {
                                            StickerPack packExist = StickerLoader.findPackById(sp.getStickerPackId());
                                            if (packExist == null) {
                                                // 不存在，新增
                                                sp.save();
                                            } else {
                                                // 存在，更新
                                                if (sp.getVer() > packExist.getVer()) {
                                                    // A newer version invalidates the downloaded zip. It
                                                    // is deleted and the stickers cleared, so old
                                                    // stickers are not kept under new metadata.
                                                    if (packExist.isDownloaded() &&
                                                            DisplayUtils.fileExists(packExist.getOnlineZipLocal())) {
                                                        DisplayUtils.deleteFile(packExist.getOnlineZipLocal());
                                                        packExist.setDownloaded(false);
                                                        packExist.getStickers().clear();
                                                    }

                                                    // Only these fields are copied; the stored local zip
                                                    // name, type and creation time are kept.
                                                    packExist.setName(sp.getName());
                                                    packExist.setPublisher(sp.getPublisher());
                                                    packExist.setTotalSize(sp.getTotalSize());
                                                    packExist.setOnlineZipUrl(sp.getOnlineZipUrl());
                                                    packExist.setAndroidPlayStoreLink(sp.getAndroidPlayStoreLink());
                                                    packExist.setIosAppStoreLink(sp.getIosAppStoreLink());
                                                    packExist.setVer(sp.getVer());
                                                    packExist.setPreviewImg(sp.getPreviewImg());
                                                    packExist.setTelegram(sp.isTelegram());
                                                    packExist.save();
                                                } else if (sp.getVer() < 0) {
                                                    packExist.delete();
                                                }
                                            }
                                        }

                                        // 更改本地文件“最后更新时间”标签
                                        DisplayUtils.saveLastUpdateTime(context, packUpdateVer);
                                    }

                                    // The missing-zip check runs after every merge, including when
                                    // the catalog was empty.
                                    List<StickerPack> stickerPackList = StickerLoader.getStickerPacks();

                                    for (StickerPack sp : stickerPackList) {
                                        if (sp.isDownloaded() && !DisplayUtils.fileExists(sp.getOnlineZipLocal())) {
                                            sp.setDownloaded(false);
                                            sp.getStickers().clear();
                                            sp.save();
                                        }
                                    }

                                    if (StickerLoader.this.mainHandler != null) {
                                        StickerLoader.this.mainHandler.post(() -> notifyListener());
                                    }

                                    // 本轮任务结束
                                    StickerLoader.this.loadThread = null;
                                }
                            };

                            loadThread.start();
                        }
                    });

                    // 拉取加载StickerPackInfo数据的下载地址
                    String url = fetcher.callback.getUrl();
                    // The catalog download runs on its own thread through FetchTask. onFetched
                    // then starts loadThread for the database work.
                    new Thread(fetcher.new FetchTask(url)).start();
                }
            }

            // Set even when no thread was started, so a second trigger in the same pass is ignored
            // until load() resets it.
            configLoaded = true;
        }
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onStickerLoaded();
        }
    }

    /**
     * Returns every pack stored with type "0".
     */
    public static List<StickerPack> getStickerPacks() {
        return DataSupport.where("type = ?", "0").find(StickerPack.class);
    }

    /**
     * Returns the first record with this id, or null if none exists. Passing true requests eager
     * loading in LitePal, so the stickers the merge clears come loaded.
     */
    public static StickerPack findPackById(String id)
    {
        List<StickerPack> packExists = DataSupport.where("stickerPackId = ?", id).find(StickerPack.class, true);
        if (packExists != null && packExists.size() > 0) {
            return packExists.get(0);
        }

        return null;
    }
}
