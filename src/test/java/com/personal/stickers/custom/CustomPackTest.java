/*
 * Robolectric tests for custom sticker packs: importing images into a new or existing pack,
 * editing and saving, the details screen, listing and removing packs, name limits, which packs the
 * picker offers, the add tile, and scaling to 512 pixels. Helpers drive the real screens. seed
 * stores packs and their files, image writes PNGs for the image picker, importImages walks the
 * mode sheet through the picker and back, and item forces a layout so rows exist. Host.idleUntil
 * runs the main looper while it waits, but offMain does not, which lets a test see background work
 * finish before any main-thread update.
 */
package com.personal.stickers.custom;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.Environment;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePickerActivity;
import com.personal.stickers.Host;
import com.personal.stickers.model.db.Sticker;
import com.personal.stickers.model.db.StickerPack;
import com.personal.stickers.provider.StickerContentProvider;
import com.personal.stickers.ui.activity.StickerPackDetailsActivity;
import com.personal.stickers.ui.activity.StickerPackEditActivity;
import com.personal.stickers.ui.activity.StickerPackPickActivity;
import com.personal.stickers.ui.activity.StickersHomeActivity;
import com.wasticker.custom.diwali.stickerpack.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CustomPackTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Sticker files of custom packs, one subfolder per pack id, as seed writes them and the tests
     * count them.
     */
    private final File local = new File(app.getFilesDir(), "stickerpacks/local");

    @Before
    public void setUp() {
        Host.setUp();
    }

    @Test
    public void importIntoAnExistingPack() throws Exception {
        StickerPack mine = seed("Mine", 2, 1);
        StickerPackPickActivity pick = toPicker(2);
        RecyclerView packs = pick.findViewById(R.id.pack_list);
        assertTrue(Host.idleUntil(() -> packs.getAdapter() != null, 5000));
        assertEquals(1, packs.getAdapter().getItemCount());
        item(packs, 0).performClick();
        Intent toEdit = shadowOf(pick).getNextStartedActivity();
        assertEquals(1, toEdit.getIntExtra("extra_pack_mode", -1));
        StickerPackEditActivity edit = open(StickerPackEditActivity.class, toEdit);
        RecyclerView grid = edit.findViewById(R.id.stickers_recyclerview);
        File dir = new File(local, mine.getStickerPackId());
        // Two seeded stickers plus two imported ones plus the add tile give five grid items, and
        // four files in the folder.
        assertTrue(Host.idleUntil(() -> grid.getAdapter().getItemCount() == 5 && dir.list().length == 4, 5000));

        edit.onBackPressed();
        // Backing out of the edit screen asks for confirmation; confirming drops the two imported
        // files, leaving the two seeded ones.
        assertNull(submit(latestDialog(), null));
        assertTrue(Host.idleUntil(() -> dir.list().length == 2, 5000));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void createANewPack() throws Exception {
        StickerPackPickActivity pick = toPicker(1);
        pick.findViewById(R.id.create_new_pack_layout).performClick();
        Dialog dialog = latestDialog();
        // An empty name keeps the dialog open with the empty-name error; "Party" is accepted and
        // closes it.
        assertEquals(app.getString(R.string.input_error_empty_pack_name), submit(dialog, ""));
        assertNull(submit(dialog, "Party"));
        Intent toEdit = shadowOf(pick).getNextStartedActivity();
        // Mode 0 opens the editor for a new pack, while importing into an existing pack uses mode
        // 1.
        assertEquals(0, toEdit.getIntExtra("extra_pack_mode", -1));
        StickerPackEditActivity edit = open(StickerPackEditActivity.class, toEdit);
        assertEquals("Party", text(edit, R.id.tv_pack_name));
        RecyclerView grid = edit.findViewById(R.id.stickers_recyclerview);
        // One imported image plus the add tile give two items; the new pack's folder is the only
        // one under local and holds one file.
        assertTrue(Host.idleUntil(() -> grid.getAdapter().getItemCount() == 2, 5000));
        assertEquals(1, local.listFiles()[0].list().length);

        edit.onBackPressed();
        assertNull(submit(latestDialog(), null));
        // Discarding the unsaved new pack removes its folder entirely, leaving local empty.
        assertTrue(Host.idleUntil(() -> local.list().length == 0, 5000));
    }

    @Test
    public void editAndSave() throws Exception {
        StickerPackPickActivity pick = toPicker(3);
        pick.findViewById(R.id.create_new_pack_layout).performClick();
        submit(latestDialog(), "Party");
        StickerPackEditActivity edit = open(StickerPackEditActivity.class, shadowOf(pick).getNextStartedActivity());
        RecyclerView grid = edit.findViewById(R.id.stickers_recyclerview);
        // Three imported stickers plus the add tile; the PNG inputs are stored as .webp files.
        assertTrue(Host.idleUntil(() -> grid.getAdapter().getItemCount() == 4, 5000));
        File dir = local.listFiles()[0];
        for (String f : dir.list()) assertTrue(f.endsWith(".webp"));

        item(grid, 0).findViewById(R.id.btn_sticker_remove).performClick();
        assertEquals(3, grid.getAdapter().getItemCount());
        edit.findViewById(R.id.tv_pack_name).performClick();
        assertNull(submit(latestDialog(), "Fireworks"));
        assertEquals("Fireworks", text(edit, R.id.tv_pack_name));
        // After one removal the grid holds two stickers, so position 2 is the add tile.
        item(grid, 2).findViewById(R.id.iv_sticker).performClick();
        // The import limit is 28 because the pack already holds two stickers and 30 is the
        // maximum.
        importImages(edit, 1, 28);
        assertTrue(Host.idleUntil(() -> grid.getAdapter().getItemCount() == 4, 5000));

        edit.findViewById(R.id.btn_add_pack).performClick();
        // The save runs off the main thread: the pack is stored while the main looper stands still.
        assertTrue(offMain(() -> DataSupport.where("type = 1").find(StickerPack.class).size() == 1));
        ShadowActivity shadow = shadowOf(edit);
        assertTrue(Host.idleUntil(() -> shadow.peekNextStartedActivity() != null, 5000));
        assertEquals(StickerPackDetailsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        List<StickerPack> saved = DataSupport.where("type = 1").find(StickerPack.class, true);
        assertEquals(1, saved.size());
        assertEquals("Fireworks", saved.get(0).getName());
        assertEquals(3, saved.get(0).getStickers().size());
        // Four entries with tray.png among them leave room for exactly three sticker files,
        // matching the three saved stickers.
        assertEquals(4, dir.list().length);
        assertTrue(new File(dir, "tray.png").exists());
    }

    @Test
    public void packDetails() throws Exception {
        StickerPack pack = seed("Mine", 3, 1);
        StickersHomeActivity home = open(StickersHomeActivity.class, null);
        ((ViewPager) home.findViewById(R.id.container)).setCurrentItem(2);
        item(home.findViewById(R.id.sticker_pack_list), 0).performClick();
        Intent toDetails = shadowOf(home).getNextStartedActivity();
        StickerPackDetailsActivity details = open(StickerPackDetailsActivity.class, toDetails);
        RecyclerView grid = details.findViewById(R.id.sticker_list);
        // Three stickers plus the add tile give four items in a grid four columns wide.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals("Mine", text(details, R.id.pack_name));
        assertEquals("You", text(details, R.id.author));
        // The size shown is seed's 100 bytes per sticker times three.
        assertEquals(Formatter.formatShortFileSize(details, 300), text(details, R.id.pack_size));
        assertTrue(details.findViewById(R.id.add_to_whatsapp_button).isEnabled());
        // Runs the main looper briefly so work posted while the screen was set up has run before
        // the edit action is clicked.
        Host.idleUntil(() -> false, 100);
        details.findViewById(R.id.action_edit).performClick();
        Intent toEdit = shadowOf(details).getNextStartedActivity();
        assertEquals(pack.getStickerPackId(), toEdit.getStringExtra("sticker_pack_id"));
        assertEquals(1, toEdit.getIntExtra("extra_pack_mode", -1));

        // Gives the image picker a picture to show for the import started from the details screen.
        image(64, 64, Color.GREEN);
        details = open(StickerPackDetailsActivity.class, toDetails);
        // Position 3 follows the three stickers, so it is the add tile.
        item(details.findViewById(R.id.sticker_list), 3).findViewById(R.id.sticker_pack_list_item_image).performClick();
        // The limit is 27, that is 30 minus the three stickers already in the pack.
        toEdit = importImages(details, 1, 27);
        assertEquals(1, toEdit.getParcelableArrayListExtra("extra_picked_images").size());
        assertEquals(pack.getStickerPackId(), toEdit.getStringExtra("sticker_pack_id"));
    }

    @Test
    public void myPacksListsAndRemoves() throws Exception {
        // createTime sets the order: the pack with the larger value, 2000, is listed first.
        StickerPack older = seed("Older", 6, 1000);
        StickerPack newer = seed("Newer", 2, 2000);
        StickersHomeActivity home = open(StickersHomeActivity.class, null);
        ((ViewPager) home.findViewById(R.id.container)).setCurrentItem(2);
        RecyclerView list = home.findViewById(R.id.sticker_pack_list);
        assertEquals(2, list.getAdapter().getItemCount());
        // Lays the list out so its rows exist before the looper runs and binds them.
        item(list, 0);
        Host.idleUntil(() -> false, 100);
        assertEquals("Newer", text(item(list, 0), R.id.sticker_pack_title));
        // Newer's two stickers give two previews, and Older's six give five.
        int[] previews = {2, 5};
        for (int i = 0; i < 2; i++) {
            assertEquals(previews[i], ((ViewGroup) item(list, i).findViewById(R.id.sticker_packs_list_item_image_list)).getChildCount());
        }

        // Removes from the top each time: Newer first, then Older once it has moved up.
        for (StickerPack pack : new StickerPack[] {newer, older}) {
            int left = list.getAdapter().getItemCount() - 1;
            item(list, 0).findViewById(R.id.add_button_on_list).performClick();
            Dialog confirm = latestDialog();
            ((AlertDialog) confirm).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs a single queued main-thread task and no more, so the list update is still
            // pending when the background removal finishes.
            shadowOf(Looper.getMainLooper()).runOneTask();
            // The files and the row go on a background thread; the list changes on the main thread alone.
            assertTrue(offMain(() -> DataSupport.where("stickerPackId = ?", pack.getStickerPackId()).find(StickerPack.class).isEmpty()));
            // Gives the background work time to post its result; the list must still show the
            // removed pack until the main looper runs.
            Thread.sleep(300);
            assertEquals(left + 1, list.getAdapter().getItemCount());
            assertTrue(Host.idleUntil(() -> list.getAdapter().getItemCount() == left, 5000));
            assertFalse(confirm.isShowing());
            assertFalse(new File(local, pack.getStickerPackId()).exists());
        }
        // With no custom packs left, the empty view replaces the list.
        assertEquals(View.VISIBLE, home.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        home.findViewById(R.id.add_sticker).performClick();
        // The add button on the empty view opens the same mode sheet that importImages uses.
        assertTrue(latestDialog().findViewById(R.id.add_sticker_container) != null);
    }

    @Test
    public void packNamesAreNeededAndAtMost128Characters() {
        // A char array starts filled with '\0', so the replace yields 128 'n' characters, the
        // longest name allowed.
        String max = new String(new char[128]).replace('\0', 'n');
        String empty = app.getString(R.string.input_error_empty_pack_name);
        String tooLong = app.getString(R.string.input_error_pack_name_length_exceed_max);
        StickerPackEditActivity edit = open(StickerPackEditActivity.class, new Intent());
        edit.findViewById(R.id.tv_pack_name).performClick();
        Dialog rename = latestDialog();
        assertEquals(empty, submit(rename, ""));
        // 129 characters get the length error, and 128 pass.
        assertEquals(tooLong, submit(rename, max + "n"));
        assertNull(submit(rename, max));
        assertEquals(max, text(edit, R.id.tv_pack_name));

        StickerPackPickActivity pick = open(StickerPackPickActivity.class, new Intent());
        pick.findViewById(R.id.create_new_pack_layout).performClick();
        Dialog create = latestDialog();
        assertEquals(tooLong, submit(create, max + "n"));
        assertNull(submit(create, max));
        // The picker passes the accepted name on to the editor in the intent extra.
        assertEquals(max, shadowOf(pick).getNextStartedActivity().getStringExtra("extra_sticker_pack_name"));
    }

    @Test
    public void pickerOffersCustomPacksWithRoomThatAreNotAdded() throws Exception {
        // With four images picked, Room (26 + 4 = 30) fits, but Full (27 + 4 = 31) does not.
        seed("Room", 26, 1);
        seed("Full", 27, 2);
        StickerPack added = seed("Added", 0, 3);
        app.getSharedPreferences("whatsapp_standin", Context.MODE_PRIVATE).edit()
                .putBoolean(StickerContentProvider.AUTHORITY + "/" + added.getStickerPackId(), true).commit();
        StickerPack online = seed("Online", 0, 4);
        // Type 0 marks a pack that is not custom, so it is not offered even though it is empty.
        online.setType(0);
        online.save();
        ArrayList<Uri> four = new ArrayList<>();
        for (int i = 0; i < 4; i++) four.add(Uri.fromFile(image(8, 8, Color.RED)));
        StickerPackPickActivity pick = open(StickerPackPickActivity.class, new Intent().putExtra("extra_picked_images", four));
        RecyclerView packs = pick.findViewById(R.id.pack_list);
        assertTrue(Host.idleUntil(() -> packs.getAdapter() != null, 5000));
        assertEquals(1, packs.getAdapter().getItemCount());
        assertEquals("Room", text(item(packs, 0), R.id.tv_pack_name));
    }

    @Test
    public void addTileShowsBelow30Stickers() throws Exception {
        // 30 stickers fill all 30 items with no add tile, while 29 stickers plus the add tile also
        // give 30.
        for (int n : new int[] {30, 29}) {
            StickerPackDetailsActivity details = open(StickerPackDetailsActivity.class,
                    new Intent().putExtra("sticker_pack", seed("P", n, n)));
            assertEquals(30, ((RecyclerView) details.findViewById(R.id.sticker_list)).getAdapter().getItemCount());
        }
        // seed stored each pack's sticker count as its createTime, so 30 finds the full pack.
        StickerPack full = DataSupport.where("createTime = 30").find(StickerPack.class).get(0);
        RecyclerView fullGrid = open(StickerPackEditActivity.class, new Intent().putExtra("extra_pack_mode", 1)
                .putExtra("sticker_pack_id", full.getStickerPackId())).findViewById(R.id.stickers_recyclerview);
        RecyclerView.Adapter<?> adapter = fullGrid.getAdapter();
        // Starts at the current count and follows every insert and remove notification, to check
        // that the changes sent to the grid match its final size.
        int[] told = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onItemRangeInserted(int start, int count) { told[0] += count; }
            public void onItemRangeRemoved(int start, int count) { told[0] -= count; }
        });
        item(fullGrid, 0).findViewById(R.id.btn_sticker_remove).performClick();
        // What the grid is told adds up to its count: a sticker out, the add tile back in.
        assertEquals(30, told[0]);
        assertEquals(30, adapter.getItemCount());

        // Gives the picker one image to import into the pack that has room.
        image(8, 8, Color.RED);
        StickerPack room = DataSupport.where("createTime = 29").find(StickerPack.class).get(0);
        StickerPackEditActivity edit = open(StickerPackEditActivity.class, new Intent()
                .putExtra("extra_pack_mode", 1).putExtra("sticker_pack_id", room.getStickerPackId()));
        RecyclerView grid = edit.findViewById(R.id.stickers_recyclerview);
        assertEquals(30, grid.getAdapter().getItemCount());
        // Position 29 is the add tile, which has no remove button.
        assertEquals(View.GONE, item(grid, 29).findViewById(R.id.btn_sticker_remove).getVisibility());
        item(grid, 29).findViewById(R.id.iv_sticker).performClick();
        // The limit is 1, that is 30 minus the 29 stickers; once the image is added, position 29
        // becomes a sticker and the tile goes away.
        importImages(edit, 1, 1);
        assertTrue(Host.idleUntil(() -> item(grid, 29).findViewById(R.id.btn_sticker_remove).getVisibility() == View.VISIBLE, 5000));
        assertEquals(30, grid.getAdapter().getItemCount());
    }

    @Test
    public void aStickerInAHolderThatShowedTheAddTileOpensNothing() throws Exception {
        StickerPack pack = seed("P", 2, 1);
        RecyclerView editGrid = open(StickerPackEditActivity.class, new Intent().putExtra("extra_pack_mode", 1)
                .putExtra("sticker_pack_id", pack.getStickerPackId())).findViewById(R.id.stickers_recyclerview);
        RecyclerView detailsGrid = open(StickerPackDetailsActivity.class, new Intent().putExtra("sticker_pack", pack))
                .findViewById(R.id.sticker_list);
        int[] images = {R.id.iv_sticker, R.id.sticker_pack_list_item_image};
        RecyclerView[] grids = {editGrid, detailsGrid};
        for (int i = 0; i < 2; i++) {
            RecyclerView.Adapter adapter = grids[i].getAdapter();
            // Binds one holder to the add tile at position 2 and then to a sticker at position 0,
            // the way a recycled row would be.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grids[i], 0);
            adapter.bindViewHolder(holder, 2);
            adapter.bindViewHolder(holder, 0);
            Dialog before = latestDialog();
            holder.itemView.findViewById(images[i]).performClick();
            // Clicking the sticker must not open a dialog left over from the earlier add-tile
            // binding.
            assertSame(before, latestDialog());
        }
    }

    @Test
    public void nameDialogsAskedForAsTheScreenFinishesAreSkipped() {
        StickerPackEditActivity edit = open(StickerPackEditActivity.class, new Intent());
        edit.findViewById(R.id.tv_pack_name).performClick();
        edit.finish();
        // The latest dialog is not a name dialog, so finishing the screen stopped the one that was
        // asked for.
        assertNull(latestDialog().findViewById(R.id.input_pack_name));
        StickerPackPickActivity pick = open(StickerPackPickActivity.class, new Intent());
        pick.findViewById(R.id.create_new_pack_layout).performClick();
        pick.finish();
        assertNull(latestDialog().findViewById(R.id.input_pack_name));
    }

    @Test
    public void stickersAreScaledTo512AndCentred() throws Exception {
        StickerPackEditActivity edit = open(StickerPackEditActivity.class, new Intent());
        // 1024x768 becomes 512x384 at y 64; 192x256 grows to 384x512 at x 64.
        Bitmap wide = sticker(edit, image(1024, 768, Color.RED));
        Bitmap tall = sticker(edit, image(192, 256, Color.BLUE));
        // Each row is x, y and the expected colour, with 0 meaning transparent; the tall image is
        // read at swapped coordinates because its padding is left and right rather than top and
        // bottom.
        int[][] checks = {{256, 63, 0}, {256, 64, Color.RED}, {256, 447, Color.RED}, {256, 448, 0}};
        for (int[] p : checks) {
            assertEquals(p[2], wide.getPixel(p[0], p[1]));
            assertEquals(p[2] == 0 ? 0 : Color.BLUE, tall.getPixel(p[1], p[0]));
        }
    }

    private Bitmap sticker(StickerPackEditActivity edit, File image) {
        File out = new File(StickerPackEditActivity.Companion.saveStickerFromPath(edit, image.getPath()).getPath());
        // The saved file sits in a pack subfolder directly under local.
        assertEquals(local, out.getParentFile().getParentFile());
        Bitmap b = BitmapFactory.decodeFile(out.getPath());
        assertEquals(512, b.getWidth());
        assertEquals(512, b.getHeight());
        return b;
    }

    /** Home's add button, Import, n new images chosen: the pack picker. */
    private StickerPackPickActivity toPicker(int n) throws IOException {
        // Each call writes a new file, so the picker lists n images.
        for (int i = 0; i < n; i++) image(64, 48, Color.RED);
        StickersHomeActivity home = open(StickersHomeActivity.class, null);
        home.findViewById(R.id.fab).performClick();
        // A new pack allows up to 30 imported images.
        return open(StickerPackPickActivity.class, importImages(home, n, 30));
    }

    /** Chooses Import on the shown mode sheet, picks the first n images and hands the result back. */
    private static Intent importImages(Activity caller, int n, int max) {
        // Index 1 of the mode sheet is the Import choice.
        item(latestDialog().findViewById(R.id.add_sticker_container), 1).performClick();
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).getNextStartedActivity(); // the same start, in the list of all starts
        // Checks the limit the caller passes to the picker, which tests use to confirm the pack's
        // remaining room.
        assertEquals(max, request.intent.getIntExtra("maxSize", -1));
        ImagePickerActivity picker = open(ImagePickerActivity.class, request.intent);
        // The picker's content root holds a bar at index 0, whose second child confirms the
        // choice, and the image grid at index 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        GridView images = (GridView) root.getChildAt(1);
        // Picks the first n images in grid order.
        for (int i = 0; i < n; i++) images.performItemClick(images.getChildAt(i), i, i);
        ((ViewGroup) root.getChildAt(0)).getChildAt(1).performClick();
        shadowOf(caller).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Host.idleUntil(() -> false, 100);
        // The caller reacts to the picker's result by starting its next screen, whose intent
        // carries the picked images.
        return shadowOf(caller).getNextStartedActivity();
    }

    /** Waits for the condition without running the main looper; returns the condition. */
    private static boolean offMain(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for at most five seconds, then checks once more so a late success
        // still counts.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) Thread.sleep(20);
        return done.getAsBoolean();
    }

    private static Dialog latestDialog() {
        // Runs the main looper first so any dialog that was posted but not yet shown is the one
        // returned.
        Host.idleUntil(() -> false, 100);
        return ShadowDialog.getLatestDialog();
    }

    /** Types the text (unless null) and presses the positive button; the error shown, or null once closed. */
    private static String submit(Dialog dialog, String text) {
        if (text != null) ((TextView) dialog.findViewById(R.id.input_pack_name)).setText(text);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the dialog's validation and dismissal run before checking whether it is still
        // showing.
        Host.idleUntil(() -> false, 50);
        return dialog.isShowing() ? ((TextInputLayout) dialog.findViewById(R.id.pack_name_container)).getError().toString() : null;
    }

    private static String text(Object root, int id) {
        View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static View item(RecyclerView list, int position) {
        // Exact measure and layout at 480 by 5000 pixels makes room for enough rows; without it
        // findViewHolderForAdapterPosition returns null for rows that were never laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static File image(int width, int height, int color) throws IOException {
        // The public Pictures folder, where these images are written for the picker to show.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // createTempFile picks a unique name, so repeated calls never overwrite an earlier image.
        File file = File.createTempFile("img", ".png", dir);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A saved custom pack with n 100-byte sticker files in its folder. */
    private StickerPack seed(String name, int n, long createTime) throws IOException {
        StickerPack pack = new StickerPack(UUID.randomUUID().toString(), name, StickerPack.DEFAULT_AUTHOR);
        // Type 1 marks a custom pack, which the saved-pack queries in these tests filter on.
        pack.setType(1);
        pack.setCreateTime(createTime);
        File dir = new File(local, pack.getStickerPackId());
        dir.mkdirs();
        for (int i = 0; i < n; i++) {
            File file = new File(dir, i + ".webp");
            // Only the files' count and 100-byte size matter; for example, three stickers give
            // totalSize 300, as packDetails expects.
            Files.write(file.toPath(), new byte[100]);
            pack.getStickers().add(new Sticker(Uri.fromFile(file).toString()));
        }
        pack.setTotalSize(100L * n);
        pack.save();
        return pack;
    }
}
