/*
 * Base for screens that build a sticker pack. It shows a bottom-sheet chooser and sends the user
 * either to the emoji maker or to an image picker, then hands the resulting file URIs to
 * subclasses through onImagesPicked or onEmojiCreated. It also sends a finished pack to an
 * external sticker app with an enable-pack intent, and on success opens the result screen. All
 * three flows meet in onActivityResult, keyed by request code, and packName is kept between
 * addToWhatsApp and that callback so the success event can carry the pack name.
 */
package com.personal.stickers.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.nguyenhoanglam.imagepicker.model.Image;
import com.personal.stickers.analytics.EventTracker;
import com.personal.stickers.provider.StickerContentProvider;
import com.personal.stickers.ui.adapter.AddStickerModeAdapter;
import com.personal.stickers.util.DisplayUtils;
import com.personal.stickers.util.ImageUtil;
import com.wasticker.custom.diwali.stickerpack.R;

import java.io.File;
import java.util.ArrayList;

public abstract class AddStickerPackActivity extends BaseActivity implements AddStickerModeAdapter.OnModeSelectedListener {
    /**
     * Request codes that onActivityResult tells apart; they must stay distinct from each other and
     * from the literal 100 that it also handles.
     */
    private static final int FLAG_START_ADD_STICKER_RESULT = 200;
    private static final int FLAG_START_EMOJI_RESULT = 201;
    /**
     * Set by showModeDialog and dismissed in onModeSelected, so a selection callback relies on the
     * dialog having been shown first; otherwise the dismiss call meets null.
     */
    private BottomSheetDialog modeDialog;//添加表情包之前的选择对话框
    /**
     * Kept from the last addToWhatsApp call so the success branch in onActivityResult can label
     * its event; it stays null if no pack was sent from this instance.
     */
    private String packName;

    public final void addToWhatsApp(String stickerPackId, String stickerPackName) {
        //加入到WhatsApp
        Intent intent = new Intent();
        // The receiving app gets the pack id plus this app's StickerContentProvider authority,
        // which tells it where to query the pack data.
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", stickerPackId);
        intent.putExtra("sticker_pack_authority", StickerContentProvider.AUTHORITY);
        intent.putExtra("sticker_pack_name", stickerPackName);
        packName = stickerPackName;
        try{
            EventTracker.trackEventWithLabel(this, "add_to_whatsapp", packName);
            // If no installed activity handles the action, startActivityForResult throws
            // ActivityNotFoundException and the user sees an error toast instead; the tracking
            // event has already fired by then.
            startActivityForResult(intent, FLAG_START_ADD_STICKER_RESULT);
        } catch (ActivityNotFoundException ignored) {
            Toast.makeText(this, R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Image picker result: each picked Image path becomes a file URI, in picker order, and
            // the list goes to the subclass. A cancel or a missing intent only records a back
            // event.
            case 100: if (resultCode == Activity.RESULT_OK && data != null) {
                EventTracker.trackEvent(this, "import_done_click");
                ArrayList<Image> images = data.getParcelableArrayListExtra("ImagePickerImages");
                ArrayList<Uri> uris = new ArrayList<>();
                for (Image image : images) {
                    uris.add(Uri.fromFile(new File(image.getPath())));
                }
                onImagesPicked(uris);
            } else {
                EventTracker.trackEvent(this, "import_back_click");
            }
                break;
            case FLAG_START_ADD_STICKER_RESULT:
                // A cancelled add may carry a validation_error extra from the receiving app; it is
                // only logged, and the user sees nothing.
                if (resultCode == Activity.RESULT_CANCELED) {
                    if (data != null) {
                        final String validationError = data.getStringExtra("validation_error");
                        if (validationError != null) {
                            Log.e("AddStickerPackActivity", "Validation failed:" + validationError);
                        }
                    }
                } else {
                    // Only RESULT_OK counts as success. showResult finishes this activity, but the
                    // event call after it still runs because finish only schedules teardown.
                    if(resultCode == Activity.RESULT_OK) {
                        showResult();
                        EventTracker.trackEventWithLabel(this,"detail_addtowa_success",packName);
                    }
                }
                break;
            // The emoji maker returns one URI, which is wrapped in a one-element list so
            // onEmojiCreated takes the same list shape as onImagesPicked.
            case FLAG_START_EMOJI_RESULT: if (resultCode == RESULT_OK && data != null) {
                ArrayList<Uri> emojis = new ArrayList<>();
                Uri emojiUri = data.getParcelableExtra("extra_created_emoji_uri");
                emojis.add(emojiUri);
                onEmojiCreated(emojis);
            }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the result screen and finishes this one so that back skips the builder. If launching
     * throws, the error is printed and swallowed before finish is reached, leaving this screen
     * open.
     */
    protected void showResult() {//成功加入到WhatsApp后显示结果界面
        try {
            Intent intent = new Intent(this, AddStickerResultActivity.class);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 弹出选择制作表情或者导入图片对话框
     */
    protected final void showModeDialog() {
        // A new dialog is built on each call and replaces the stored reference.
        modeDialog = new BottomSheetDialog(this);
        final View content = LayoutInflater.from(this).inflate(R.layout.dialog_choose_mode, null, false);
        RecyclerView rv = (RecyclerView) content.findViewById(R.id.add_sticker_container);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv .setLayoutManager(llm);
        AddStickerModeAdapter addStickerModeAdapter = new AddStickerModeAdapter(this);
        rv.setAdapter(addStickerModeAdapter);
        rv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every row except position 1 gets a -16dp bottom offset, so the next row overlaps
                // it; position 1 keeps its default spacing.
                int pos = parent.getChildLayoutPosition(view);
                if(pos != 1)
                outRect.bottom = DisplayUtils.dpToPx(AddStickerPackActivity.this,-16);
            }
        });
        modeDialog.setContentView(content);
        modeDialog.setCanceledOnTouchOutside(true);
        // The library's sheet container is made transparent so only the inflated layout's own
        // background shows.
        View bottomSheet = modeDialog.getDelegate().findViewById(R.id.design_bottom_sheet);
        bottomSheet.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        modeDialog.show();
    }

    //实现点击选择对话框“制作表情”/“导入图片”之后的回调方法
    @Override
    public final void onModeSelected(int index) {
        // Index 0 opens the emoji maker for a result under FLAG_START_EMOJI_RESULT, and index 1
        // opens the image picker capped at getMaxImageCount. Any other index only dismisses the
        // dialog. Each branch fires one tracking event before the launch and one after it.
        modeDialog.dismiss();
        switch (index) {
            case 0:
                EventTracker.trackEvent(this, "add_make_moji_click");
                startActivityForResult(new Intent(this, EmojiMakeActivity.class), FLAG_START_EMOJI_RESULT);
                EventTracker.trackEvent(this, "main_make_moji_click");
                break;
            case 1:
                EventTracker.trackEvent(this, "add_import_click");
                ImageUtil.INSTANCE.openImagePicker(this,getMaxImageCount());
                EventTracker.trackEvent(this, "main_import_click");
                break;
        }
    }

    /**
     * Receives file URIs of the picked images in picker order; it is not called when the picker is
     * cancelled.
     */
    protected abstract void onImagesPicked(ArrayList<Uri> list);

    /**
     * Receives a one-element list holding the URI returned by the emoji maker.
     */
    protected abstract void onEmojiCreated(ArrayList<Uri> list);

    /**
     * Upper bound on how many images the picker lets the user choose.
     */
    protected abstract int getMaxImageCount();
}
