/*
 * Lists the user's sticker packs with publisher, size, title, a row of up to five preview stickers
 * and an action button whose role depends on the pack. Local packs get a remove button. It asks
 * for confirmation, deletes the pack's folder and record on an io thread, then takes the pack out
 * of the list on the main thread and sends remove notices. Other packs show a done state when
 * whitelisted, or otherwise an add button that forwards to StickerPackListener.onPackAdded.
 * Tapping the row opens StickerPackDetailsActivity with the pack as an extra.
 */
package com.personal.stickers.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.personal.stickers.analytics.EventTracker;
import com.personal.stickers.model.db.StickerPack;
import com.personal.stickers.ui.activity.StickerPackDetailsActivity;
import com.personal.stickers.ui.holder.StickerPackListItemViewHolder;
import com.personal.stickers.util.DisplayUtils;
import com.personal.stickers.util.FileUtils;
import com.personal.stickers.util.ImageLoader;
import com.wasticker.custom.diwali.stickerpack.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的贴纸包列表的适配器
 */
public class StickerPackAdapter extends RecyclerView.Adapter {

    private static final String TAG = "StickerPackAdapter";
    // 上下文
    private Context context;
    /**
     * Adapter-owned copy, refilled by setPacks and shrunk by onPackRemoved.
     */
    private List<StickerPack> packs;
    // 可以认为是pack更新的接口监听
    private final StickerPackListener listener;

    public StickerPackAdapter(Context context, List<StickerPack> packs, final StickerPackListener listener) {
        // setPacks runs before context is assigned, but it reads only the list. Its
        // notifyDataSetChanged reaches no observers yet, since the adapter is still being built.
        setPacks(packs);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Replaces the contents with a copy of the given list and refreshes every row.
     */
    public final void setPacks(List<StickerPack> packs) {
        if (this.packs == null) {
            this.packs = new ArrayList<>();
        } else {
            this.packs.clear();
        }
        this.packs.addAll(packs);
        notifyDataSetChanged();
    }

    /**
     * 点击进入某个pack的详情的进入跳转
     */
    private static void openPackDetails(StickerPack pack, View v) {
        Intent intent = new Intent(v.getContext(), StickerPackDetailsActivity.class);
        // The pack goes into the intent as an extra, which requires StickerPack to be Parcelable
        // or Serializable.
        intent.putExtra("sticker_pack", pack);
        v.getContext().startActivity(intent);
        // track the pack
        EventTracker.trackEvent(v.getContext(), "mypack_pack_click");
    }

    /**
     * 渲染预览贴图
     */
    private void renderPreviewStickers(StickerPackListItemViewHolder holder, StickerPack pack) {
        // Remove all images
        holder.imageRowView.removeAllViews();
        // Show at most 5 images
        int stickerCount = Math.min(5, pack.getStickers().size());
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Get the margin size in pixels
        int imageMargin = DisplayUtils.dpToPx(context, 8);
        // Five images share the width left after seven 8 dp margins and another 40 dp. At 1080 px
        // with 24 px margins and 120 px for the 40 dp, (1080 - 168 - 120) / 5 = 158 px.
        int imageWidth = (screenWidth - imageMargin * 7 - DisplayUtils.dpToPx(context, 40)) / 5;
        // For an empty pack the loop does not run, and the row stays blank.
        for (int i = 0; i < stickerCount; i++) {
            SimpleDraweeView img = (SimpleDraweeView) LayoutInflater.from(context)
                    .inflate(R.layout.local_sticker_pack_list_item_image, holder.imageRowView, false);
            LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) img.getLayoutParams();
            imgParams.width = imageWidth;
            imgParams.height = imageWidth;
            // 贴图之间留出间距
            if (i != stickerCount - 1 && imageMargin > 0) {
                // The extra margin is added to whatever right margin the layout already set.
                imgParams.setMargins(imgParams.leftMargin,
                        imgParams.topMargin,
                        imgParams.rightMargin + imageMargin,
                        imgParams.bottomMargin);
            }

            img.setLayoutParams(imgParams);
            Uri imgUri =Uri.parse(pack.getStickers().get(i).getUri());
            img.setController(ImageLoader.loadImage(
                    imgUri,
                    imageWidth,
                    imageWidth,
                    img.getController()));
            holder.imageRowView.addView(img);
        }
    }

    /**
     * 移除pack的一个确认框
     */
    private void showRemoveConfirm(ImageView addButton, StickerPack pack, int position, View v){
        // The dialog is built from the button's context. The position captured at bind time passes
        // through to removePack.
        new AlertDialog.Builder(addButton.getContext())
                .setMessage(R.string.confirm_remove_sticker_pack_msg)
                .setPositiveButton(R.string.OK, (dialog, which) -> {
                    removePack(addButton, pack, position, dialog, which);
                })
                .setNegativeButton(R.string.cancel, StickerPackAdapter::ignoreDialog)
                .create().show();
    }

    /**
     * 删除sticker的pack以及资源文件,他的数据,真对删除的是这个pack
     */
    private void removePack(ImageView addBtn, StickerPack pack, int position, DialogInterface dialogInterface, int i) {
        EventTracker.trackEvent(addBtn.getContext(), "delete_pack_count");
        // deletePackData runs inside the emitter and emits the pack when it is done.
        // onPackRemoved then takes it out of packs on the main thread.
        Observable.create(emitter -> deletePackData(pack, addBtn, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onPackRemoved(position, result));
        // Both events are logged right after subscribing, without waiting for the deletion to
        // finish.
        EventTracker.trackEvent(addBtn.getContext(), "mypack_sticker_delete");
    }

    /**
     * 真正删除pack的逻辑事件
     */
    private void deletePackData(StickerPack pack, ImageView addBtn, ObservableEmitter<Object> emitter) {
        Context context = addBtn.getContext();
        String filesDir = String.valueOf(context.getFilesDir());
        // Local packs are stored under files/stickerpacks/local/<id>/
        FileUtils.deleteRecursively(new File(filesDir + File.separator + "stickerpacks" + File.separator + "local"
                + File.separator + pack.getStickerPackId() + File.separator));
        // The folder is deleted before the record. The same pack object is then emitted so
        // onPackRemoved can remove it from packs.
        pack.delete();
        emitter.onNext(pack);
    }

    /**
     * 移除成功后调用局部更新方法
     */
    private void onPackRemoved(int position, Object stickerPack) {
        // Removed here, on the main thread, right before notifyItemRemoved, so the item count
        // matches the removal notice.
        packs.remove(stickerPack);
        // Uses the position captured when the row was bound.
        this.notifyItemRemoved(position);
        // Rows after the removed one are told to rebind, so their captured positions and click
        // handlers match their new indexes. For example, removing index 2 of 6 leaves 5 packs and
        // rebinds positions 2 to 4.
        if (position != packs.size()) {
            this.notifyItemRangeChanged(position, packs.size() - position);
        }
        if (this.listener != null) {
            this.listener.onPacksChanged();
        }
    }

    /**
     * 有添加触发的添加
     */
    private void onAddClicked(StickerPack pack, View v) {
        this.listener.onPackAdded(pack);
    }

    @Override
    public int getItemCount() {
        return packs.size();
    }


    /**
     * 取消时不做任何处理
     */
    private static void ignoreDialog(DialogInterface dialogInterface, int i) { }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // INFLATE
        View layoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sticker_packs_list_item, parent, false);
        return new StickerPackListItemViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder parentHolder, int position) {
        StickerPackListItemViewHolder holder = (StickerPackListItemViewHolder) parentHolder;
        final StickerPack pack = packs.get(position);
        Context context = holder.publisherView.getContext();
        // Bind the UI element to data
        holder.publisherView.setText(pack.getPublisher());
        // formatShortFileSize formats the byte count with units for the given context's locale.
        holder.filesizeView.setText(Formatter.formatShortFileSize(context, pack.getTotalSize()));
        holder.titleView.setText(pack.getName());
        // 设置点击跳转
        holder.container.setOnClickListener(v -> openPackDetails(pack, v));
        // Set the preview image for pack
        holder.imageRowView.post(() -> renderPreviewStickers(holder, pack));
        final ImageView addButton = holder.addButton;
        // Local packs get a remove button. All other packs get the add or done state.
        if (pack.getType() == StickerPack.STICKER_PACK_TYPE_LOCAL) {
            addButton.setImageResource(R.mipmap.ic_remove);
            addButton.setOnClickListener((v) -> {
                showRemoveConfirm(addButton, pack, position, v);
            });
        } else {
            if (pack.getIsWhitelisted()) {
                // Set 3 states for the add button
                addButton.setImageResource(R.mipmap.ic_done);
                // Whitelisted packs get a non-clickable done icon. The listener and background are
                // cleared because a recycled button may carry them over from an add or remove row.
                addButton.setClickable(false);
                addButton.setOnClickListener(null);
                addButton.setBackground(null);

            } else {
                addButton.setImageResource(R.mipmap.ic_add);
                addButton.setOnClickListener((v) -> {
                   onAddClicked(pack, v);
                });
                // Resolves the theme's selectableItemBackground attribute to a drawable resource,
                // restoring the touch feedback that the done state removes.
                TypedValue outValue = new TypedValue();
                addButton.getContext().getTheme()
                        .resolveAttribute(
                                android.R.attr.selectableItemBackground, outValue, true);
                addButton.setBackgroundResource(outValue.resourceId);
            }
        }
    }


    /**
     * Callbacks to the host: onPacksChanged runs after a removal has been applied to the list, and
     * onPackAdded runs when an add button is tapped.
     */
    public interface StickerPackListener {
        void onPacksChanged();

        void onPackAdded(StickerPack pack);
    }
}
