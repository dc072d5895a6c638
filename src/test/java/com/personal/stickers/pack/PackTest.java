/*
 * Exercises sticker pack download, install and content-provider answers against the pack server
 * that Host.setUp returns. After each test, restore drops the global download monitor and rewrites
 * the two zips that tests may replace, from their files under stubs/packs. onDownloadStart lets a
 * test observe, or hold back, each download task as it starts. loadCatalog loads the pack list,
 * open builds the download page as the Store opens it, and downloaded combines both and waits for
 * the download to end. Tests cover the store path to a finished download, a pack with no previews,
 * adding a pack from the download page and from its details page, retries on broken zips, sticker
 * count limits, and provider answers for unknown or undownloaded packs.
 */
package com.personal.stickers.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadMonitor;
import com.liulishuo.filedownloader.FileDownloadServiceProxy;
import com.personal.stickers.Host;
import com.personal.stickers.model.StickerLoader;
import com.personal.stickers.model.db.Sticker;
import com.personal.stickers.model.db.StickerPack;
import com.personal.stickers.provider.StickerContentProvider;
import com.personal.stickers.ui.activity.AddStickerResultActivity;
import com.personal.stickers.ui.activity.StickerPackDetailsActivity;
import com.personal.stickers.ui.activity.StickerPackDownloadActivity;
import com.personal.stickers.ui.activity.StickersHomeActivity;
import com.personal.stickers.ui.adapter.StoreAdapter;
import com.personal.stickers.util.DisplayUtils;
import com.wasticker.custom.diwali.stickerpack.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.PacksServer;

@RunWith(RobolectricTestRunner.class)
public class PackTest {
    /**
     * Server paths, relative to stubs/packs, that tests may overwrite. restore rewrites each one
     * after every test.
     */
    private static final String[] OVERRIDDEN = {"packs/sweets/sweets.zip", "packs/rockets/rockets.zip"};
    private PacksServer server;

    @Before
    public void setUp() {
        server = Host.setUp();
    }

    @After
    public void restore() throws IOException {
        // The FileDownloader monitor is global, so it is released here; otherwise one test's start
        // callback would keep running in later tests.
        FileDownloadMonitor.releaseGlobalMonitor();
        for (String path : OVERRIDDEN) server.put(path, Files.readAllBytes(Paths.get("stubs/packs", path)));
    }

    @Test
    public void storePackDownloadsOnceIntoStickersAndTray() {
        StickersHomeActivity home = Robolectric.buildActivity(StickersHomeActivity.class).setup().get();
        RecyclerView store = home.findViewById(R.id.list);
        View[] tile = {null};
        // Waits up to 15 s for store row 1 to be bound with its first tile named "Diya Lamps".
        // tile carries that view out of the lambda.
        assertTrue(Host.idleUntil(() -> {
            RecyclerView.ViewHolder row = store.findViewHolderForAdapterPosition(1);
            tile[0] = row == null ? null : ((StoreAdapter.CategoryViewHolder) row).packsList.getChildAt(0);
            return tile[0] != null && "Diya Lamps".equals(((TextView) tile[0].findViewById(R.id.tvName)).getText().toString());
        }, 15000));
        tile[0].performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals("lamps", open.getStringExtra("sticker_pack"));

        // The page is built but not set up yet, so the monitor can be installed before setup()
        // starts the download.
        ActivityController<StickerPackDownloadActivity> opening = Robolectric.buildActivity(StickerPackDownloadActivity.class, open);
        StickerPackDownloadActivity page = opening.get();
        // Visibility of linDownload and the grid's item count at the moment the download starts;
        // -1 means the monitor never fired.
        int[] shown = {-1, -1};
        // What the page shows as its download starts; the download can end before setup() returns.
        onDownloadStart(task -> {
            shown[0] = page.findViewById(R.id.linDownload).getVisibility();
            shown[1] = ((RecyclerView) page.findViewById(R.id.sticker_list)).getAdapter().getItemCount();
        });
        opening.setup();
        RecyclerView grid = page.findViewById(R.id.sticker_list);
        assertEquals(View.VISIBLE, shown[0]);
        // The grid shows 4 preview items while downloading. After unpacking it shows the 3
        // stickers from the zip.
        assertEquals(4, shown[1]);
        // flButton becoming visible marks the end of download and unpack; the wait allows up to 20
        // s.
        assertTrue(Host.idleUntil(() -> page.findViewById(R.id.flButton).getVisibility() == View.VISIBLE, 20000));
        assertEquals(3, grid.getAdapter().getItemCount());
        // The zip is kept at fileBaseName("lamps") plus ".zip", and the pack is marked downloaded
        // with 3 stickers.
        assertTrue(new File(DisplayUtils.fileBaseName("lamps") + ".zip").isFile());
        StickerPack pack = StickerLoader.findPackById("lamps");
        assertTrue(pack.isDownloaded());
        assertEquals(3, pack.getStickers().size());
        // The tray image is read from the file path of the pack's tray Uri and is expected at 96
        // by 96 pixels.
        Bitmap tray = BitmapFactory.decodeFile(Uri.parse(pack.getTrayImageUri()).getPath());
        assertEquals(96, tray.getWidth());
        assertEquals(96, tray.getHeight());

        // A second page for the same pack hides linDownload and shows the 3 stickers at once, so
        // the pack is not downloaded again.
        StickerPackDownloadActivity again = Robolectric.buildActivity(StickerPackDownloadActivity.class, open).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.linDownload).getVisibility());
        assertEquals(3, ((RecyclerView) again.findViewById(R.id.sticker_list)).getAdapter().getItemCount());
    }

    @Test
    public void aPackWithoutPreviewsDownloadsFromAnEmptyGrid() {
        // Saved straight into the database with no preview image, pointing at the lamps zip, so
        // the page starts with nothing to show.
        StickerPack bare = new StickerPack();
        bare.setStickerPackId("bare");
        bare.setName("Bare");
        bare.setOnlineZipLocal(DisplayUtils.fileBaseName("bare") + ".zip");
        bare.setOnlineZipUrl(server.baseUrl() + "packs/lamps/lamps.zip");
        bare.setPreviewImg(null);
        bare.save();
        ActivityController<StickerPackDownloadActivity> opening = Robolectric.buildActivity(StickerPackDownloadActivity.class,
                new Intent().putExtra("sticker_pack", "bare"));
        int[] previews = {-1};
        // Records the grid's item count at download start, which is expected to be 0.
        onDownloadStart(task -> previews[0] = ((RecyclerView) opening.get().findViewById(R.id.sticker_list)).getAdapter().getItemCount());
        StickerPackDownloadActivity page = opening.setup().get();
        assertEquals(0, previews[0]);
        assertTrue(Host.idleUntil(() -> page.findViewById(R.id.flButton).getVisibility() == View.VISIBLE, 20000));
    }

    @Test
    public void addToWhatsAppFromDownloadPageOpensResultAndShowsAlreadyAdded() {
        StickerPackDownloadActivity page = downloaded("lamps");
        page.findViewById(R.id.add_to_whatsapp_button).performClick();
        // The add button sends an ENABLE_STICKER_PACK request carrying the pack id, name and
        // provider authority. peek reads it without taking it off the queue.
        Intent request = shadowOf(page).peekNextStartedActivityForResult().intent;
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", request.getAction());
        assertEquals("lamps", request.getStringExtra("sticker_pack_id"));
        assertEquals("Diya Lamps", request.getStringExtra("sticker_pack_name"));
        assertEquals(StickerContentProvider.AUTHORITY, request.getStringExtra("sticker_pack_authority"));
        Host.answerWhatsApp(page);
        assertEquals(AddStickerResultActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
        // On a fresh page for the same pack, already_added_text is expected to appear and the add
        // button to be gone.
        StickerPackDownloadActivity again = open("lamps");
        assertTrue(Host.idleUntil(() -> again.findViewById(R.id.already_added_text).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, again.findViewById(R.id.add_to_whatsapp_button).getVisibility());
    }

    @Test
    public void customPackIsAddedFromItsDetailsThroughTheProvider() throws IOException {
        // A local pack's tray and three stickers, each a one-byte file under the app's files
        // directory in stickerpacks/local/mine.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "stickerpacks/local/mine");
        dir.mkdirs();
        StickerPack pack = new StickerPack("mine", "Mine", StickerPack.DEFAULT_AUTHOR);
        pack.setType(StickerPack.STICKER_PACK_TYPE_LOCAL);
        for (String name : new String[] {"tray.png", "1.webp", "2.webp", "3.webp"}) {
            File file = new File(dir, name);
            Files.write(file.toPath(), new byte[] {1});
            if (name.equals("tray.png")) pack.setTrayImageUri(Uri.fromFile(file).toString());
            else pack.getStickers().add(new Sticker(Uri.fromFile(file).toString()));
        }
        pack.save();
        ActivityController<StickerPackDetailsActivity> controller = Robolectric.buildActivity(
                StickerPackDetailsActivity.class, new Intent().putExtra("sticker_pack", pack)).setup();
        StickerPackDetailsActivity details = controller.get();
        details.findViewById(R.id.add_to_whatsapp_button).performClick();
        Host.answerWhatsApp(details);
        // Details keeps the screen (no result screen) and only ends editing.
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", shadowOf(details).getNextStartedActivity().getAction());
        assertEquals(null, shadowOf(details).getNextStartedActivity());
        // A pause and resume is what makes details show the already-added state.
        controller.pause().resume();
        assertTrue(Host.idleUntil(() -> details.findViewById(R.id.already_added_text).getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void failedZipIsRetriedThreeTimesThenToasts() {
        // rockets now fails to download, while sweets downloads an HTML page that is not a zip.
        server.remove("packs/rockets/rockets.zip");
        server.put("packs/sweets/sweets.zip", "<html><body>Moved</body></html>".getBytes(StandardCharsets.UTF_8));
        loadCatalog();
        int[] starts = {0};
        onDownloadStart(task -> {
            // Counts each task start. 4 means the first try plus three retries.
            starts[0]++;
            // A retry starts from the last try's callback, which can reach the main thread before that try's
            // thread has ended; the service would then refuse the retry as already running.
            long end = System.currentTimeMillis() + 5000;
            while (FileDownloadServiceProxy.getImpl().isDownloading(task.getUrl(), task.getPath())
                    && System.currentTimeMillis() < end) Thread.yield();
        });
        // A missing zip fails the download; a page that isn't a zip downloads but fails to unpack.
        for (String id : new String[] {"rockets", "sweets"}) {
            // Reset for each pack, so each one must reach four starts and the error toast by
            // itself.
            starts[0] = 0;
            ShadowToast.reset();
            StickerPackDownloadActivity page = open(id);
            assertTrue(Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000));
            assertEquals(page.getString(R.string.str_data_error), ShadowToast.getTextOfLatestToast());
            assertEquals(4, starts[0]);
            // A failed pack stays not downloaded.
            assertFalse(StickerLoader.findPackById(id).isDownloaded());
        }
    }

    @Test
    public void stickerCountLimits() throws IOException {
        // 31 stickers are trimmed to 30, both in the saved pack and in the grid.
        server.put("packs/rockets/rockets.zip", zip(31));
        StickerPackDownloadActivity big = downloaded("rockets");
        assertEquals(30, StickerLoader.findPackById("rockets").getStickers().size());
        assertEquals(30, ((RecyclerView) big.findViewById(R.id.sticker_list)).getAdapter().getItemCount());

        // A 2-sticker pack downloads, but adding it fails validation. The page stays open and a
        // log line under AddStickerPackActivity starts with "Validation failed:".
        server.put("packs/sweets/sweets.zip", zip(2));
        StickerPackDownloadActivity small = downloaded("sweets");
        small.findViewById(R.id.add_to_whatsapp_button).performClick();
        Host.answerWhatsApp(small);
        assertFalse(small.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("AddStickerPackActivity").stream()
                .anyMatch(log -> log.msg.startsWith("Validation failed:")));
    }

    @Test
    public void providerAnswersNothingForUnknownOrUndownloadedPack() {
        // The catalog is loaded, so lamps is known but not downloaded. The provider must give no
        // rows for it, no rows for an unknown id, and no tray file for either.
        loadCatalog();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String base = "content://" + StickerContentProvider.AUTHORITY + "/";
        try (Cursor all = resolver.query(Uri.parse(base + "metadata"), null, null, null, null)) {
            // Listing metadata for every pack gives 0 rows, because no pack has been downloaded.
            assertEquals(0, all.getCount());
        }
        for (String id : new String[] {"unknown", "lamps"}) {
            for (String path : new String[] {"metadata/", "stickers/"}) {
                try (Cursor c = resolver.query(Uri.parse(base + path + id), null, null, null, null)) {
                    assertEquals(0, c.getCount());
                }
            }
            assertThrows(FileNotFoundException.class,
                    () -> resolver.openInputStream(Uri.parse(base + "stickers_asset/" + id + "/tray.png")));
        }
    }

    /** Runs action on the main thread each time a download task is started. */
    private static void onDownloadStart(Consumer<BaseDownloadTask> action) {
        // Only the single-task onRequestStart runs the action; every other callback does nothing.
        FileDownloadMonitor.setGlobalMonitor(new FileDownloadMonitor.IMonitor() {
            public void onRequestStart(int count, boolean serial, FileDownloadListener l) { }
            public void onRequestStart(BaseDownloadTask task) {
                action.accept(task);
            }
            public void onTaskBegin(BaseDownloadTask task) { }
            public void onTaskStarted(BaseDownloadTask task) { }
            public void onTaskOver(BaseDownloadTask task) { }
        });
    }

    private void loadCatalog() {
        boolean[] loaded = {false};
        // The listener is replaced on each call. Fails if the load does not report within 15 s.
        StickerLoader.getInstance().listener = () -> loaded[0] = true;
        StickerLoader.getInstance().load();
        assertTrue(Host.idleUntil(() -> loaded[0], 15000));
    }

    /** The download page as the Store opens it. */
    private StickerPackDownloadActivity open(String id) {
        // The same extras the Store passes, so the page behaves as it does when opened from home.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickerPackDownloadActivity.class)
                .putExtra("show_up_button", true).putExtra("from_home", true).putExtra("sticker_pack", id);
        return Robolectric.buildActivity(StickerPackDownloadActivity.class, intent).setup().get();
    }

    private StickerPackDownloadActivity downloaded(String id) {
        // Loads the catalog only when the pack is not known yet.
        if (StickerLoader.findPackById(id) == null) loadCatalog();
        StickerPackDownloadActivity page = open(id);
        // Returns once flButton shows that the download ended, after up to 20 s.
        assertTrue(Host.idleUntil(() -> page.findViewById(R.id.flButton).getVisibility() == View.VISIBLE, 20000));
        return page;
    }

    /** A pack zip of n webp stickers. */
    private static byte[] zip(int n) throws IOException {
        // Each entry repeats the bytes of lamps' pv1.webp, named s0.webp, s1.webp and so on.
        // Closing the stream in the try block writes the zip's directory before the bytes are
        // taken.
        byte[] webp = Files.readAllBytes(Paths.get("stubs/packs/packs/lamps/pv1.webp"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < n; i++) {
                out.putNextEntry(new ZipEntry("s" + i + ".webp"));
                out.write(webp);
            }
        }
        return bytes.toByteArray();
    }
}
