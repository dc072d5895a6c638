/*
 * Robolectric tests for the status page: they build a status folder and a saved-copies folder
 * under a redirected external storage root, start the home activity, and check the status
 * fragment's list, permission tip, guide card and detail screen. put writes each file with a
 * chosen modification time and registers shadow video metadata for its path. start sets home and
 * page, and the helpers view, list, row, opened and assertOpens read whatever the latest start
 * produced. Tiles are tapped after a manual layout pass, and the detail intent's extras are
 * checked. deny answers the pending permission request, so it must follow each step that asks
 * again. setUp must run first: it empties both folders so files from one test never show up in the
 * next.
 */
package com.personal.stickers.status;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.personal.stickers.Host;
import com.personal.stickers.ui.activity.StatusDetailActivity;
import com.personal.stickers.ui.activity.StickersHomeActivity;
import com.personal.stickers.ui.fragment.WaStatusFragment;
import com.personal.stickers.util.FileUtils;
import com.wasticker.custom.diwali.stickerpack.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StatusTest {
    /**
     * Only this permission appears in the request that deny checks, though start grants read
     * access too.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Extra key under which the permission request intent lists the asked names; deny reads it to
     * check the request and puts it back in the reply.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The status folder that the page lists from, and the folder that saved copies go to; setUp
     * recreates both empty under the external root.
     */
    private File waDir;
    private File savedDir;
    /**
     * Replaced on each start call by a new activity that has been fully set up.
     */
    private ActivityController<StickersHomeActivity> home;
    /**
     * Root view of the status fragment in home; null until start finds a WaStatusFragment.
     */
    private View page;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // The fragment keeps the external root of the test that first loaded it; the app's other code follows it here.
        Field saved = WaStatusFragment.class.getDeclaredField("SAVED_STATUS_DIR");
        saved.setAccessible(true);
        // SAVED_STATUS_DIR is a static path string, and its grandparent is the root:
        // <root>/was_store/status gives <root>, matching savedDir below.
        File ext = new File((String) saved.get(null)).getParentFile().getParentFile();
        // Once Environment reports this root, the app's other storage lookups agree with the
        // fragment's fixed path.
        ShadowEnvironment.setExternalStorageDirectory(ext.toPath());
        // Removing both top folders also clears .thum thumbnails and saved copies left by earlier
        // tests.
        for (String dir : new String[] {"WhatsApp", "was_store"}) FileUtils.deleteRecursively(new File(ext, dir));
        waDir = new File(ext, "WhatsApp/Media/.Statuses");
        savedDir = new File(ext, "was_store/status");
        waDir.mkdirs();
        savedDir.mkdirs();
    }

    @Test
    public void listWithPermissionShowsStatusesMarksSavedAndVideosAndOpensDetail() {
        File clip = put(waDir, "clip.mp4", 3000);
        File kept = put(savedDir, "kept.png", 2000);
        start(true);
        // The list merges both folders: a video that exists only in the status folder and an image
        // that exists only as a saved copy.
        assertEquals(2, list().getAdapter().getItemCount());
        // Newest comes first, so clip at 3000 s is row 0 and kept at 2000 s is row 1; type 1 marks
        // a video and type 2 an image.
        assertOpens(0, clip, 1, false);
        assertOpens(1, kept, 2, true);
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.wastatus_video_play).getVisibility());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.wastatus_unsaved).getVisibility());
        // The tile's ratio comes from the width and height that put registers: 90 / 160 = 0.5625.
        assertEquals(90f / 160f, ((SimpleDraweeView) row(0).findViewById(R.id.wastatus_image)).getAspectRatio(), 0.001f);
        assertEquals(View.GONE, row(1).findViewById(R.id.wastatus_video_play).getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.wastatus_saved).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.wastatus_unsaved).getVisibility());
    }

    @Test
    public void permissionDeniedShowsTipAsksAgainThenOpensSettings() {
        put(waDir, "a.jpg", 1000);
        // With no permission granted, the fragment shows the tip and leaves a request pending.
        start(false);
        assertEquals(View.VISIBLE, view(R.id.wastatus_permission_tip).getVisibility());
        // When a rationale can still be shown, the denial counts as ask-again, so the never tip
        // stays hidden.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        deny();
        assertEquals(View.GONE, view(R.id.wastatus_list).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.wastatus_permission_tip).getVisibility());
        assertEquals(View.GONE, view(R.id.wastatus_permission_tip_never).getVisibility());

        // The button sends a new request, and the next deny answers it.
        view(R.id.wastatus_permission_req).performClick();
        // With the rationale off, the denial counts as never-ask, so the never tip appears and the
        // next tap opens the app's settings page.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, false);
        deny();
        assertEquals(View.VISIBLE, view(R.id.wastatus_permission_tip_never).getVisibility());
        view(R.id.wastatus_permission_req).performClick();
        // getNextStartedActivity removes the intent it returns from the queue.
        Intent settings = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        shadowOf(app).grantPermissions(WRITE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Pausing and resuming mimics a return from settings, and the page checks the permission
        // again on resume.
        home.pause().resume();
        assertEquals(View.GONE, view(R.id.wastatus_permission_tip).getVisibility());
        assertEquals(1, list().getAdapter().getItemCount());

        // Taken back in the settings: the tip returns in place of the list.
        shadowOf(app).denyPermissions(WRITE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        home.pause().resume();
        // The resume sends another request, which must be answered before the tip is checked.
        deny();
        assertEquals(View.VISIBLE, view(R.id.wastatus_permission_tip).getVisibility());
        assertEquals(View.GONE, view(R.id.wastatus_list).getVisibility());
    }

    @Test
    public void guideCardShowsWhenNothingFoundOpensWhatsAppAndSkipIsRemembered() {
        // Both folders are empty, so the guide card is shown.
        start(true);
        assertEquals(View.VISIBLE, view(R.id.wastatus_guide).getVisibility());
        view(R.id.wastatus_guide_gotowa).performClick();
        // No launcher activity for com.whatsapp is known yet, so the tap only shows a toast.
        assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast());
        ComponentName wa = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        // Registering the main activity with a MAIN/LAUNCHER filter lets a launch intent for the
        // package resolve, so the next tap starts it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(wa);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(wa, launcher);
        view(R.id.wastatus_guide_gotowa).performClick();
        assertEquals(wa, shadowOf(home.get()).getNextStartedActivity().getComponent());

        view(R.id.wastatus_guide_skip).performClick();
        assertEquals(View.GONE, view(R.id.wastatus_guide).getVisibility());
        put(waDir, "a.jpg", 1000);
        // A fresh activity with a status present must still keep the card hidden after the skip.
        start(true);
        assertEquals(View.GONE, view(R.id.wastatus_guide).getVisibility());
    }

    @Test
    public void detailShowsImageSavesSharesAndReposts() throws Exception {
        File pic = put(waDir, "pic.jpg", 1000);
        start(true);
        // Robolectric does not launch started activities by itself, so the intent from tapping the
        // only tile is used to build the detail page.
        StatusDetailActivity detail = Robolectric.buildActivity(StatusDetailActivity.class, opened(0)).setup().get();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_imageview_container).getVisibility());
        assertTrue(((SimpleDraweeView) detail.findViewById(R.id.detail_imageview)).hasController());

        // The app targets 28 (legacy storage), which the platform lets write _data; Robolectric's fake MediaStore would not.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        File copy = new File(savedDir, "pic.jpg");
        // Gone before the save (WhatsApp drops old statuses): nothing is kept or registered.
        File away = new File(waDir, "pic.away");
        // Renaming the source away makes the save find nothing; the rename at the next step puts
        // it back.
        assertTrue(pic.renameTo(away));
        detail.findViewById(R.id.detail_save).performClick();
        assertEquals("Save error!", ShadowToast.getTextOfLatestToast());
        assertFalse(copy.exists());
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
        assertTrue(away.renameTo(pic));
        detail.findViewById(R.id.detail_save).performClick();
        // The copy takes the source's name in the saved folder and holds the same bytes.
        assertArrayEquals(Files.readAllBytes(pic.toPath()), Files.readAllBytes(copy.toPath()));
        // The failed save inserted nothing, so this is the successful save's row.
        ShadowContentResolver.InsertStatement insert = shadowOf(app.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals(copy.getAbsolutePath(), insert.getContentValues().getAsString(MediaStore.MediaColumns.DATA));
        assertEquals("image/jpeg", insert.getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
        // After a successful save, the save button is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.detail_save).getVisibility());
        assertEquals("Save successfully!", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.detail_share).performClick();
        // Sharing starts a chooser, so the real share intent is that chooser's EXTRA_INTENT.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        // Opening the stream through the content resolver checks that its URI resolves to the
        // picture's bytes.
        assertArrayEquals(Files.readAllBytes(pic.toPath()), stream(share));
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        detail.findViewById(R.id.detail_send).performClick();
        Intent repost = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.whatsapp", repost.getPackage());
        assertEquals("image/jpeg", repost.getType());
        assertArrayEquals(Files.readAllBytes(pic.toPath()), stream(repost));
        // From here on, a started intent needs a matching activity; none is registered for
        // com.whatsapp in this test, so the repost shows the toast.
        shadowOf(app).checkActivities(true);
        detail.findViewById(R.id.detail_send).performClick();
        assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast());
    }

    /** The bytes of the intent's stream, read as the receiving app would. */
    private byte[] stream(Intent intent) throws IOException {
        try (InputStream in = app.getContentResolver().openInputStream(intent.getParcelableExtra(Intent.EXTRA_STREAM))) {
            return in.readAllBytes();
        }
    }

    @Test
    public void detailPlaysVideoAndRestartsAtTheEnd() {
        File clip = put(waDir, "clip.mp4", 1000);
        start(true);
        StatusDetailActivity detail = Robolectric.buildActivity(StatusDetailActivity.class, opened(0)).setup().get();
        // The VideoView is the first child of the detail_video container.
        android.widget.VideoView video = (android.widget.VideoView)
                ((android.view.ViewGroup) detail.findViewById(R.id.detail_video)).getChildAt(0);
        ShadowVideoView player = shadowOf(video);
        assertEquals("file://" + clip.getAbsolutePath(), player.getVideoURIString());
        // Calling the prepared listener by hand, as the player would, makes the page start
        // playback.
        player.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        // Seeking to 2000 ms and pausing leaves a state that the completion handler must reset.
        video.seekTo(2000);
        video.pause();
        // On completion, the page seeks back to 0 and starts again.
        player.getOnCompletionListener().onCompletion(null);
        assertEquals(0, video.getCurrentPosition());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }

    @Test
    public void listingMergesSavedCopiesByNameNewestFirst() {
        put(waDir, "same.jpg", 5000);
        File same = put(savedDir, "same.jpg", 1000);
        File b = put(waDir, "b.png", 3000);
        File c = put(savedDir, "c.mp4", 4000);
        start(true);
        // same.jpg exists in both folders but makes only one row: 3 rows, not 4.
        assertEquals(3, list().getAdapter().getItemCount());
        // The order is c (4000 s), then b (3000 s), then same; same comes last, so it uses the
        // saved copy's 1000 s rather than the status file's 5000 s, and its row opens the saved
        // path.
        assertOpens(0, c, 1, true);
        assertOpens(1, b, 2, false);
        assertOpens(2, same, 2, true);
    }

    @Test
    public void aVideoWithoutAFrameLeavesNoThumbnailFile() throws IOException {
        // Written directly rather than through put, so no shadow frame or metadata exists for this
        // path.
        Files.write(new File(waDir, "bad.mp4").toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        start(true);
        assertEquals(1, list().getAdapter().getItemCount());
        // A thumbnail would be named after the video with .jpg added, under .thum in the saved
        // folder; with no frame, none may be left behind.
        assertFalse(new File(savedDir, ".thum/bad.mp4.jpg").exists());
    }

    @Test
    public void listingKeepsOnlyImagesAndVideos() {
        File upper = put(waDir, "UPPER.JPG", 6000);
        File webm = put(waDir, "w.webm", 5000);
        // These are newer (9000 s) than the media files, so any of them that got listed would take
        // the top row.
        for (String other : new String[] {".nomedia", "voice.opus", "notes.txt", "noext", "dot.jpg.bak"}) put(waDir, other, 9000);
        // A .thum folder in the saved folder must not be counted as a row either.
        new File(savedDir, ".thum").mkdirs();
        start(true);
        assertEquals(2, list().getAdapter().getItemCount());
        // The upper-case extension still counts as an image, and webm counts as a video (type 1).
        assertOpens(0, upper, 2, false);
        assertOpens(1, webm, 1, false);
    }

    private void start(boolean granted) {
        // When granted is false, the permission state is left as it is, so an earlier grant still
        // holds.
        if (granted) shadowOf(app).grantPermissions(WRITE, Manifest.permission.READ_EXTERNAL_STORAGE);
        home = Robolectric.buildActivity(StickersHomeActivity.class).setup();
        // page is taken from whichever fragment in the manager is a WaStatusFragment.
        for (Fragment f : home.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof WaStatusFragment) page = f.getView();
        }
    }

    private View view(int id) {
        return page.findViewById(id);
    }

    private RecyclerView list() {
        return page.findViewById(R.id.wastatus_list);
    }

    private View row(int position) {
        RecyclerView list = list();
        // A RecyclerView makes view holders only in a layout pass, which nothing runs here; a 1080
        // by 4000 px layout has room for the rows these tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row's image and returns the intent it starts. */
    private Intent opened(int position) {
        row(position).findViewById(R.id.wastatus_image).performClick();
        // Removes the next queued intent, so a second tap is read by the next call.
        return shadowOf(home.get()).getNextStartedActivity();
    }

    private void assertOpens(int position, File file, int type, boolean saved) {
        Intent intent = opened(position);
        assertEquals(StatusDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), intent.getStringExtra("extra_status_file_abspath"));
        assertEquals(type, intent.getIntExtra("extra_status_file_type", 0));
        // The default is the opposite of saved, so a missing extra fails the check.
        assertEquals(saved, intent.getBooleanExtra("extra_status_file_saved", !saved));
    }

    /** Answers the pending storage permission request as the system's dialog does: denied. */
    private void deny() {
        ShadowActivity shadow = shadowOf(home.get());
        // Robolectric records the request as an activity started for a result, and its intent
        // carries the asked names.
        Intent asked = shadow.getNextStartedActivityForResult().intent;
        assertArrayEquals(new String[] {WRITE}, asked.getStringArrayExtra(NAMES));
        // Replying to that request with the names and a DENIED result sends the denial back
        // through the activity's result path.
        shadow.receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(NAMES, new String[] {WRITE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {PackageManager.PERMISSION_DENIED}));
    }

    /** Writes a status file as WhatsApp would: a real image, or a small video the platform's decoder knows. */
    private static File put(File dir, String name, long modified) {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only jpg, JPG and png names get image bytes, and the png is JPEG-encoded too; every
            // other name, video or not, gets the fixed header bytes.
            if (name.matches(".*\\.(jpg|JPG|png)")) {
                Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        String path = file.getAbsolutePath();
        // Metadata is registered for every path; a video reads its 90x160 size, its 2000 ms length
        // and a frame at 1 s (1,000,000 µs) from these.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "90");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "160");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(path, 1_000_000L, Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888));
        // Seconds are turned into milliseconds; the listing orders rows by this time.
        file.setLastModified(modified * 1000);
        return file;
    }
}
