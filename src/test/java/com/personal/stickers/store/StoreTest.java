/*
 * Robolectric tests for the sticker store, run against the PacksServer returned by Host.setUp.
 * setUp saves the served remote_config.json and catalog.json bytes; tests change what is served
 * through server.put or editConfig, and restore serves the saved bytes again after each test. The
 * tests open the store with Host.openStore and check its category rows, banner pager, category
 * page, config and catalog parsing, and how a pull-to-refresh merges the catalog into
 * StickerLoader's database. Background work is awaited with Host.idleUntil; refresh sends a real
 * swipe gesture. They run on a screen configuration 1000dp high.
 */
package com.personal.stickers.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.personal.pager.BannerPager;
import com.personal.stickers.Host;
import com.personal.stickers.model.StickerLoader;
import com.personal.stickers.model.config.BannerItem;
import com.personal.stickers.model.config.CategoryItem;
import com.personal.stickers.model.config.ConfigManager;
import com.personal.stickers.model.config.PackCatalog;
import com.personal.stickers.model.config.StickerPackInfo;
import com.personal.stickers.model.db.StickerPack;
import com.personal.stickers.ui.activity.StickerCategorySearchActivity;
import com.personal.stickers.ui.activity.StickerPackDownloadActivity;
import com.personal.stickers.ui.activity.StickersHomeActivity;
import com.personal.stickers.util.DisplayUtils;
import com.wasticker.custom.diwali.stickerpack.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.PacksServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class StoreTest {
    PacksServer server;
    /**
     * The original served bytes, read at setUp before any test edits them.
     */
    byte[] remote;
    byte[] catalog;
    Application app;

    @Before
    public void setUp() throws IOException {
        server = Host.setUp();
        app = RuntimeEnvironment.getApplication();
        remote = fetch("remote_config.json");
        catalog = fetch("catalog.json");
    }

    @After
    public void restore() {
        // Serving the originals again keeps an edited config or catalog out of the next test.
        server.put("remote_config.json", remote);
        server.put("catalog.json", catalog);
    }

    @Test
    public void storeLoadsConfigAndCatalogIntoCategoryRows() {
        StickersHomeActivity home = Host.openStore();
        RecyclerView list = home.findViewById(R.id.list);
        // Three rows: the banner pager at position 0 and one row for each of the two categories.
        assertEquals(3, list.getAdapter().getItemCount());
        List<String> texts = new ArrayList<>();
        Host.visibleTexts(list, texts);
        // The list of texts is used as the failure message, so a mismatch shows what was actually
        // visible.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Festival", "Diya Lamps", "1.9 K", "Sweets", "1.3 K", "Fun", "Rockets")));
        RecyclerView packs = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.sticker_packs_list);
        ViewGroup preview = packs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.glWrapper);
        assertEquals(1, preview.getChildCount());
        // The tile's single preview image gets the pv1.webp URL under the lamps pack path.
        assertTrue(((SimpleDraweeView) preview.getChildAt(0)).getController().toString().contains("/packs/lamps/pv1.webp"));

        // A pack gone since its tile was bound ignores the tap.
        StickerLoader.findPackById("lamps").delete();
        // Clearing the queue first means a null result proves the tap started nothing.
        shadowOf(home).clearNextStartedActivities();
        packs.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aLoadWhileTheLastFileCheckRunsStillAppliesTheConfig() throws Exception {
        Host.openStore();
        ConfigManager config = ConfigManager.getInstance();
        // loadThread is private; the test reads it to see whether a load's file check is still
        // running.
        Field thread = StickerLoader.class.getDeclaredField("loadThread");
        thread.setAccessible(true);
        // Wait first until the load started when the store opened has finished.
        assertTrue(Host.idleUntil(() -> loadThread(thread) == null, 5000));
        SQLiteDatabase db = LitePal.getDatabase();
        // Held by this thread, the database keeps the first load's file check running.
        db.beginTransaction();
        try {
            StickerLoader.getInstance().load();
            // This load's check stays blocked on the held database, so its thread remains set.
            assertTrue(Host.idleUntil(() -> loadThread(thread) != null, 15000));
            // Emptying apps lets the next wait show whether the second load applied its config.
            config.apps.clear();
            // The second load arrives while the first thread is still running, and it must still
            // apply the config.
            StickerLoader.getInstance().load();
            assertTrue(Host.idleUntil(() -> !config.apps.isEmpty(), 15000));
        } finally {
            // Ending the transaction even when an assertion fails frees the database so the
            // blocked thread can finish.
            db.endTransaction();
        }
    }

    /**
     * Reads the singleton's field and turns the checked exception into an unchecked one so the
     * idleUntil lambdas can call it.
     */
    private static Object loadThread(Field thread) {
        try {
            return thread.get(StickerLoader.getInstance());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void bannersPageByThemselvesAndOpenCategoryOrWhatsApp() {
        StickersHomeActivity home = Host.openStore();
        RecyclerView list = home.findViewById(R.id.list);
        // Row 0 is a BannerPager, and its first child is the ViewPager.
        ViewPager pager = (ViewPager) ((BannerPager<?, ?>) list.findViewHolderForAdapterPosition(0).itemView).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // Each 4 s of main-looper time moves the pager one page; with two pages, the second move
        // wraps back to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(1, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(0, pager.getCurrentItem());

        // Pages are found by their BannerItem tag rather than by child index.
        bannerImage(pager, "Festival").performClick();
        Intent category = shadowOf(home).getNextStartedActivity();
        assertEquals(StickerCategorySearchActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("Festival", ((CategoryItem) category.getSerializableExtra("category")).name);

        // The Greetings banner opens its link with ACTION_VIEW, aimed at com.whatsapp.
        bannerImage(pager, "Greetings").performClick();
        Intent event = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, event.getAction());
        assertEquals("https://wa.me/?text=Happy%20Diwali", event.getDataString());
        assertEquals("com.whatsapp", event.getPackage());
    }

    @Test
    public void categoryMoreListsItsPacksInOrderWithAdsAndOpensTheDownloadPage() throws Exception {
        // The second category's items become rockets, an id with no pack, and lamps, in that
        // order.
        editConfig(conf -> conf.getJSONArray("categories").getJSONObject(1)
                .put("items", new JSONArray(Arrays.asList("rockets", "unknown", "lamps"))));
        // Turning ads on adds an ad row to the category page.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ads_enabled", true).commit();
        StickersHomeActivity home = Host.openStore();
        RecyclerView list = home.findViewById(R.id.list);
        // Row 2 is the Fun category, and tapping it opens its page.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();

        Intent intent = shadowOf(home).getNextStartedActivity();
        StickerCategorySearchActivity category = Robolectric.buildActivity(StickerCategorySearchActivity.class, intent).setup().get();
        assertEquals("Fun", ((Toolbar) category.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView packs = category.findViewById(R.id.stickers_recyclerview);
        // Pack rows appear only after the page has loaded and laid them out.
        Host.idleUntil(() -> packs.findViewHolderForAdapterPosition(1) != null, 2000);
        // Three items: the two known packs in config order, with the unknown id dropped, then an
        // ad row of view type 1.
        assertEquals(3, packs.getAdapter().getItemCount());
        assertEquals("Rockets", name(packs, 0));
        assertEquals("Diya Lamps", name(packs, 1));
        assertEquals(1, packs.getAdapter().getItemViewType(2));

        packs.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent download = shadowOf(category).getNextStartedActivity();
        assertEquals(StickerPackDownloadActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("lamps", download.getStringExtra("sticker_pack"));
    }

    @Test
    public void configMissingARequiredFieldKeepsWhatFollowsIt() throws Exception {
        ConfigManager config = ConfigManager.getInstance();
        JSONObject conf = new JSONObject(DisplayUtils.loadDefaultConfig(app));
        // Parsing the default first leaves categories in place for the next parse to keep.
        config.parseConfig(conf.toString());
        // The banner has no type and categories are removed; the parse must still read the
        // packs_ver, banners and events around them.
        conf.put("packs_ver", 7).put("banners", new JSONArray("[{name:'Only',banner:'b.webp'}]")).remove("categories");
        conf.put("events", new JSONArray());
        config.parseConfig(conf.toString());
        assertEquals(7, config.packsVersion);
        assertEquals(1, config.banners.size());
        // A banner without a type falls back to category.
        assertEquals("category", config.banners.get(0).type);
        // With categories missing, the two from the earlier parse are kept.
        assertEquals(2, config.categories.size());
        // An empty events array still leaves one event, so it does not clear the list.
        assertEquals(1, config.events.size());
    }

    @Test
    public void catalogFillsTheUrlTemplateWithIdAndFileName() {
        PackCatalog catalog = PackCatalog.getInstance();
        catalog.parseCatalog("{stamp:1,url:'http://h/p/PID/PFN',phfd:'PID',phf:'PFN',"
                + "packs:[{id:'cats',zip:'cats.zip',ver:1,pv:['a.webp','b.webp']}]}");
        StickerPackInfo cats = catalog.packs.get(0);
        assertEquals("http://h/p/cats/cats.zip", cats.zipUrl);
        assertEquals(Arrays.asList("http://h/p/cats/a.webp", "http://h/p/cats/b.webp"), cats.previewImages);
        // With an empty template, zipUrl stays null.
        catalog.parseCatalog("{stamp:1,url:'',phfd:'PID',phf:'PFN',packs:[{id:'cats',zip:'cats.zip',ver:1}]}");
        assertNull(catalog.packs.get(0).zipUrl);
    }

    @Test
    public void refreshMergesTheCatalogByPacksVerAndVer() throws Exception {
        // Saved before the store opens, so the first merge sees it.
        File oldZip = catalogPack("old");
        StickersHomeActivity home = Host.openStore();
        // database version 8: the first merge wipes older catalog packs with their zips, once
        assertNull(StickerLoader.findPackById("old"));
        assertFalse(oldZip.exists());
        // The three packs from the served catalog are all that remain.
        assertEquals(3, StickerLoader.getStickerPacks().size());
        // Saved after the first merge, so later merges must leave it alone.
        catalogPack("kept");
        StickerPack lamps = StickerLoader.findPackById("lamps");
        File lampsZip = new File(lamps.getOnlineZipLocal());
        // lamps gets a zip and is marked downloaded, so the test can see what a version bump does
        // to both.
        Files.write(lampsZip.toPath(), new byte[] {1});
        lamps.setDownloaded(true);
        lamps.save();

        JSONObject changed = new JSONObject(new String(catalog, StandardCharsets.UTF_8));
        JSONArray packs = changed.getJSONArray("packs");
        // lamps gets a new ver and name, the second pack gets ver -1, rockets gets a new name at
        // the same ver, and stars is added.
        packs.getJSONObject(0).put("ver", 2).put("dpn", "Diya Lamps 2");
        packs.getJSONObject(1).put("ver", -1);
        packs.getJSONObject(2).put("dpn", "Rockets 2");
        packs.put(new JSONObject("{id:'stars',zip:'stars.zip',ver:0,dpn:'Stars',pv:['pv1.webp']}"));
        server.put("catalog.json", changed.toString().getBytes(StandardCharsets.UTF_8));
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_refresh_layout);
        refresh(swipe);
        // same packs_ver: the database is only checked
        assertEquals("Diya Lamps", StickerLoader.findPackById("lamps").getName());
        assertNotNull(StickerLoader.findPackById("sweets"));
        assertTrue(StickerLoader.findPackById("lamps").isDownloaded());

        // Raising packs_ver to 2 makes the next refresh apply the catalog changes.
        editConfig(conf -> conf.put("packs_ver", 2));
        refresh(swipe);
        // A higher ver replaces lamps' name and drops both its download flag and its zip; ver -1
        // removes sweets; rockets' new name at the same ver is ignored; stars is added; and kept,
        // which is absent from the catalog, stays.
        lamps = StickerLoader.findPackById("lamps");
        assertEquals("Diya Lamps 2", lamps.getName());
        assertFalse(lamps.isDownloaded());
        assertFalse(lampsZip.exists());
        assertNull(StickerLoader.findPackById("sweets"));
        assertEquals("Rockets", StickerLoader.findPackById("rockets").getName());
        assertEquals("Stars", StickerLoader.findPackById("stars").getName());
        assertNotNull(StickerLoader.findPackById("kept"));
    }

    @Test
    public void aConfigThatNeverArrivesIsReplacedByTheDefaultAfterTenSeconds() throws Exception {
        // Saved so the finally block can put it back.
        String url = System.getProperty("remote.config.url");
        ConfigManager config = ConfigManager.getInstance();
        // Cleared so the test can tell when a config has been applied.
        config.packsPath = null;
        config.categories.clear();
        // The socket is never accepted or read from, so the config request gets no reply.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("remote.config.url", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            long start = SystemClock.uptimeMillis();
            StickersHomeActivity home = Robolectric.buildActivity(StickersHomeActivity.class).setup().get();
            long loaded = SystemClock.uptimeMillis();
            // Setup may already have moved the clock by loaded - start, so this idle brings it to
            // start + 9900; a 300 ms setup, for example, idles 9600 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 9900 - loaded));
            assertNull(config.packsPath);
            // This brings the clock to loaded + 10000, past the ten-second mark; in the 300 ms
            // example, it idles 400 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(loaded + 100 - start));
            assertEquals(new JSONObject(DisplayUtils.loadDefaultConfig(app)).getString("packs_path"), config.packsPath);
            assertEquals(2, config.categories.size());
            SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_refresh_layout);
            // Once the default is applied, the spinner must stop.
            assertTrue(Host.idleUntil(() -> !swipe.isRefreshing(), 15000));
        } finally {
            // Clearing or restoring the property keeps the port of this closed socket out of later
            // tests.
            if (url == null) System.clearProperty("remote.config.url");
            else System.setProperty("remote.config.url", url);
        }
    }

    /**
     * Reads the file as the server offers it at setUp, before any test edits.
     */
    private byte[] fetch(String path) throws IOException {
        try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * A callback that may throw JSONException, which a plain functional interface could not.
     */
    interface ConfigEdit {
        void apply(JSONObject conf) throws JSONException;
    }

    /** Serves the remote config with its was_config value edited. */
    private void editConfig(ConfigEdit edit) throws JSONException {
        // Each edit starts from the original bytes, so edits never build on earlier ones.
        JSONObject all = new JSONObject(new String(remote, StandardCharsets.UTF_8));
        // was_config holds JSON as a string inside the outer JSON, so it is parsed, edited and
        // written back as a string.
        JSONObject conf = new JSONObject(all.getString("was_config"));
        edit.apply(conf);
        all.put("was_config", conf.toString());
        server.put("remote_config.json", all.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static View bannerImage(ViewPager pager, String name) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View image = pager.getChildAt(i).findViewById(R.id.image);
            if (name.equals(((BannerItem) image.getTag()).name)) return image;
        }
        throw new AssertionError("no banner " + name);
    }

    private static String name(RecyclerView packs, int position) {
        return ((TextView) packs.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvName)).getText().toString();
    }

    /** A stored catalog pack (type 0) with a zip file; returns the zip. */
    private static File catalogPack(String id) throws IOException {
        StickerPack pack = new StickerPack();
        pack.setStickerPackId(id);
        pack.setName(id);
        pack.setType(0);
        // The zip path comes from DisplayUtils.fileBaseName; the file is written so that its
        // removal can be checked.
        pack.setOnlineZipLocal(DisplayUtils.fileBaseName(id) + ".zip");
        pack.setPreviewImg("");
        pack.save();
        File zip = new File(pack.getOnlineZipLocal());
        Files.write(zip.toPath(), new byte[] {1});
        return zip;
    }

    /** Pulls the list down as a user would, and waits for the load to end. */
    private static void refresh(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        // Every event shares one timestamp; steps of 40 px from y 10 to 800 pull far enough to
        // start a refresh, as the assertion below checks.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 800; y += 40) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 800, 0));
        assertTrue(swipe.isRefreshing());
        // No frames are drawn here, so the spinner's animation is ended as a frame would; its end runs onRefresh.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // Ending the animation on every child reaches the spinner without knowing its index.
        for (int i = 0; i < swipe.getChildCount(); i++) {
            end.invoke(swipe.getChildAt(i));
        }
        // Waits for the load started by onRefresh to finish and hide the spinner.
        assertTrue(Host.idleUntil(() -> !swipe.isRefreshing(), 15000));
    }
}
