/*
 * Drives the emoji maker through Robolectric and checks what its Done and Back actions and its
 * premium alert lead to. Before each test, setUp takes the pack server and an open home screen
 * from Host. openMaker goes from home's add button through the mode sheet into the maker and keeps
 * the for-result request in makeRequest, so the free-emoji test can hand the maker's result back
 * to home. tabs, grid and element reach into the maker's fragment, pager and element grids, and
 * cached lists the custom emoji cache directory so tests can count saved files. The last test
 * checks adapter selectability and file renaming with no screen at all.
 */
package com.personal.stickers.make;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.personal.stickers.Host;
import com.personal.stickers.model.StickerPackRepository;
import com.personal.stickers.ui.activity.EmojiMakeActivity;
import com.personal.stickers.ui.activity.MakeStickerAlertActivity;
import com.personal.stickers.ui.activity.StickerPackPickActivity;
import com.personal.stickers.ui.activity.StickersHomeActivity;
import com.personal.stickers.ui.adapter.EmojiElementAdapter;
import com.personal.stickers.ui.fragment.EmojiElementFragment;
import com.personal.stickers.ui.fragment.EmojiMakeFragment;
import com.personal.stickers.ui.holder.EmojiElementViewHolder;
import com.personal.stickers.util.RemoteConfigManager;
import com.wasticker.custom.diwali.stickerpack.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import standin.PacksServer;

@RunWith(RobolectricTestRunner.class)
public class MakeEmojiTest {
    /**
     * Kept so the alert test can replace remote_config.json on the server and then restore it.
     */
    private PacksServer server;
    private StickersHomeActivity home;
    /**
     * Set by openMaker. Its intent is passed back in receiveResult so home can match the result to
     * the request it started.
     */
    private ShadowActivity.IntentForResult makeRequest;

    @Before
    public void setUp() {
        server = Host.setUp();
        home = Host.openStore();
    }

    /** Home add button -> mode sheet -> "Make" row -> the maker, started for result. */
    private EmojiMakeActivity openMaker() {
        home.findViewById(R.id.fab).performClick();
        RecyclerView modes = ShadowDialog.getLatestDialog().findViewById(R.id.add_sticker_container);
        // Waits until row 1 is bound, which shows the sheet's list has laid out;
        // findViewHolderForAdapterPosition gives null for rows that are not bound yet.
        Host.idleUntil(() -> modes.findViewHolderForAdapterPosition(1) != null, 2000);
        // Clears earlier starts so the next call returns only the activity that the Make row
        // starts.
        shadowOf(home).clearNextStartedActivities();
        modes.findViewHolderForAdapterPosition(0).itemView.performClick();
        makeRequest = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(EmojiMakeActivity.class.getName(), makeRequest.intent.getComponent().getClassName());
        // setup() runs the maker's lifecycle up to resumed, so its views, fragment and options
        // menu exist before tests touch them.
        return Robolectric.buildActivity(EmojiMakeActivity.class, makeRequest.intent).setup().get();
    }

    private static EmojiMakeFragment tabs(EmojiMakeActivity maker) {
        // The maker's tab fragment is found by the tag "EmojiMakeActivity".
        return (EmojiMakeFragment) maker.getSupportFragmentManager().findFragmentByTag("EmojiMakeActivity");
    }

    private static RecyclerView grid(EmojiMakeActivity maker, int type) {
        // type is the tab index into the pager's adapter. The assertions treat 0 as the face tab
        // and 1 as the eyes tab.
        return ((EmojiElementFragment) ((FragmentPagerAdapter) tabs(maker).mEmojiViewPager.getAdapter())
                .getItem(type)).mEmojiElementList;
    }

    private static EmojiElementViewHolder element(EmojiMakeActivity maker, int type, int position) {
        RecyclerView grid = grid(maker, type);
        // Waits up to 2000 ms for the holder at that position to be bound before it is read.
        Host.idleUntil(() -> grid.findViewHolderForAdapterPosition(position) != null, 2000);
        return (EmojiElementViewHolder) grid.findViewHolderForAdapterPosition(position);
    }

    private File[] cached() {
        // Counted before and after Done, so a test can prove that one file was written, or none.
        return StickerPackRepository.INSTANCE.getCustomEmojiCacheDir(home).listFiles();
    }

    @Test
    public void makeFreeEmojiFromHomeAddButton() throws Exception {
        EmojiMakeActivity maker = openMaker();
        // The maker opens with a face already set, before any element is picked.
        assertTrue("default face", maker.mFaceView.hasController());
        assertEquals(4, tabs(maker).mEmojiTabLayout.getTabCount());
        int[] counts = new int[4];
        for (int t = 0; t < 4; t++) counts[t] = grid(maker, t).getAdapter().getItemCount();
        // The face grid holds 2 items. Each other grid holds 6, because it starts with a "none"
        // item.
        assertEquals("face has no none item, the others do", "[2, 6, 6, 6]", Arrays.toString(counts));

        // Position 1 of the eyes grid is a free element: its ivLogo is hidden. Position 5, used in
        // the premium test, shows the logo.
        EmojiElementViewHolder eyes = element(maker, 1, 1);
        assertEquals(View.GONE, eyes.ivLogo.getVisibility());
        eyes.mEmojiElement.performClick();
        assertTrue("the overlay animates", maker.mEyesView.getAnimation() != null);
        int before = cached().length;
        // Done saves the emoji. The test waits up to 5 s for the maker to finish, because the save
        // does not end within the click.
        shadowOf(maker).clickMenuItem(R.id.action_done);
        assertTrue(Host.idleUntil(maker::isFinishing, 5000));

        assertEquals(Activity.RESULT_OK, shadowOf(maker).getResultCode());
        Intent result = shadowOf(maker).getResultIntent();
        // The result carries the saved file as a file Uri under extra_created_emoji_uri, and
        // getPath turns it back into a path.
        File saved = new File(((Uri) result.getParcelableExtra("extra_created_emoji_uri")).getPath());
        // Exactly one new file appears, a non-empty .webp directly inside the custom emoji cache
        // directory.
        assertEquals(before + 1, cached().length);
        assertTrue(saved.getName().endsWith(".webp") && saved.length() > 0
                && saved.getParentFile().equals(StickerPackRepository.INSTANCE.getCustomEmojiCacheDir(home)));

        shadowOf(home).clearNextStartedActivities();
        // Hands the maker's result to home as the answer to makeRequest. Home is expected to open
        // the pack picker with a one-item list holding the saved file's Uri.
        shadowOf(home).receiveResult(makeRequest.intent, Activity.RESULT_OK, result);
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(StickerPackPickActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(Collections.singletonList(Uri.fromFile(saved)), pick.getParcelableArrayListExtra("extra_picked_images"));
    }

    @Test
    public void premiumElementMakesDoneOpenTheAlertInsteadOfSaving() {
        EmojiMakeActivity maker = openMaker();
        // ivLogo is visible on eyes position 5, which marks that element as premium.
        EmojiElementViewHolder premium = element(maker, 1, 5);
        assertEquals(View.VISIBLE, premium.ivLogo.getVisibility());
        premium.mEmojiElement.performClick();
        // A free mouth element is picked after the premium eyes element, and Done is still
        // expected to open the alert.
        element(maker, 2, 1).mEmojiElement.performClick();
        int before = cached().length;
        shadowOf(home).clearNextStartedActivities();
        shadowOf(maker).clickMenuItem(R.id.action_done);
        // The condition never holds, so this only lets posted work run for 500 ms; the false
        // result is ignored.
        Host.idleUntil(() -> false, 500);

        // The alert is started from the maker. The maker stays open and the cache count does not
        // change, so nothing was saved.
        Intent next = shadowOf(maker).getNextStartedActivity();
        assertEquals(MakeStickerAlertActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(maker.isFinishing());
        assertEquals(before, cached().length);
    }

    @Test
    public void alertEnableOpensMakeMojiUrlDisableClosesBackStays() throws Exception {
        Intent alertIntent = new Intent(home, MakeStickerAlertActivity.class);
        // Waits up to 15 s for the remote config to deliver a non-empty make_moji_url, so Enable
        // uses the remote link and not the one in the code.
        assertTrue(Host.idleUntil(() -> !RemoteConfigManager.loader.getValue("make_moji_url").asString().isEmpty(), 15000));
        MakeStickerAlertActivity alert = Robolectric.buildActivity(MakeStickerAlertActivity.class, alertIntent).setup().get();
        // Back is swallowed: the alert does not finish.
        alert.onBackPressed();
        assertFalse(alert.isFinishing());
        shadowOf(home).clearNextStartedActivities();
        alert.findViewById(R.id.btnEnable).performClick();
        // Enable opens the configured link and finishes the alert.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.emojimaker",
                shadowOf(alert).getNextStartedActivity().getDataString());
        assertTrue(alert.isFinishing());

        alert = Robolectric.buildActivity(MakeStickerAlertActivity.class, alertIntent).setup().get();
        shadowOf(home).clearNextStartedActivities();
        // Disable finishes the alert without starting anything.
        alert.findViewById(R.id.btnDisable).performClick();
        assertTrue(alert.isFinishing());
        assertNull(shadowOf(alert).getNextStartedActivity());

        // Without a remote value the link in the code is used.
        byte[] config = Files.readAllBytes(new File("stubs/packs/remote_config.json").toPath());
        // The original bytes are put back and fetched again in finally, even when an assertion
        // fails, so the served and loaded config return to their starting state.
        try {
            // Serving an empty JSON object removes make_moji_url; refetch loads that empty config.
            server.put("remote_config.json", "{}".getBytes());
            refetch();
            alert = Robolectric.buildActivity(MakeStickerAlertActivity.class, alertIntent).setup().get();
            shadowOf(home).clearNextStartedActivities();
            alert.findViewById(R.id.btnEnable).performClick();
            Intent view = shadowOf(alert).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://play.google.com/store/apps/details?id=com.moji.wastickerapps.custom.sticker", view.getDataString());
        } finally {
            server.put("remote_config.json", config);
            refetch();
        }
    }

    /**
     * A one-element array lets the callback set a flag, because a lambda can only capture
     * effectively final locals. The ok argument is ignored, so a failed fetch also ends the wait.
     * Fails if no callback arrives within 10 s.
     */
    private static void refetch() {
        boolean[] done = {false};
        RemoteConfigManager.loader.fetch(ok -> done[0] = true);
        assertTrue(Host.idleUntil(() -> done[0], 10000));
    }

    @Test
    public void backInTheMakerAsksToConfirm() {
        EmojiMakeActivity maker = openMaker();
        // The first Back shows a confirm dialog. Its negative button closes the dialog and leaves
        // the maker open.
        maker.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idleUntil(() -> !ask.isShowing(), 1000);
        assertFalse(ask.isShowing());
        assertFalse(maker.isFinishing());

        // On the second Back the positive button is pressed. The maker finishes with
        // RESULT_CANCELED and no result intent, so home gets nothing to save.
        maker.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(maker::isFinishing, 1000);
        assertTrue(maker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(maker).getResultCode());
        assertNull(shadowOf(maker).getResultIntent());
    }

    @Test
    public void selectablePositionsAndLayerNames() {
        // A no-op callback, because this test only calls isSelectable and never selects anything.
        EmojiElementAdapter.EmojiCallback none = new EmojiElementAdapter.EmojiCallback() {
            @Override
            public void onEmojiSelected(int index, String emoji) {
            }

            @Override
            public void onEmojiSelectionChanged(int index, String emoji, boolean selected) {
            }
        };
        ArrayList<String> files = new ArrayList<>(Arrays.asList("a", "b", "c", "d", "e", "f"));
        // The second constructor argument is the element type. For type 0 position 0 is not
        // selectable. For type 1, positions -1 and 3 are not selectable and 4 is, on the same
        // six-name list.
        EmojiElementAdapter face = new EmojiElementAdapter(files, 0, none);
        assertFalse(face.isSelectable(0));
        assertTrue(face.isSelectable(1));
        EmojiElementAdapter eyes = new EmojiElementAdapter(files, 1, none);
        assertFalse(eyes.isSelectable(-1));
        assertFalse(eyes.isSelectable(3));
        assertTrue(eyes.isSelectable(4));

        StickerPackRepository repo = StickerPackRepository.INSTANCE;
        // The type's prefix has Small replaced by Big. Type 9, out of the four types, still
        // converts a Face name. A name whose prefix does not match the type (EyeSmall1 with type
        // 0) comes back unchanged.
        assertEquals("FaceBig2.webp", repo.replaceTypeInName(0, "FaceSmall2.webp"));
        assertEquals("EyeBig3.webp", repo.replaceTypeInName(1, "EyeSmall3.webp"));
        assertEquals("MouthBig1.webp", repo.replaceTypeInName(2, "MouthSmall1.webp"));
        assertEquals("OthersBig5.webp", repo.replaceTypeInName(3, "OthersSmall5.webp"));
        assertEquals("FaceBig1.webp", repo.replaceTypeInName(9, "FaceSmall1.webp"));
        assertEquals("EyeSmall1.webp", repo.replaceTypeInName(0, "EyeSmall1.webp"));
    }
}
