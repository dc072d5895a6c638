/*
 * Lists the stickers of one pack as fixed-size square images, optionally followed by an add tile.
 * getItemCount appends that tile only when showAddButton is set and the pack holds fewer than 30
 * stickers. onBindViewHolder recognises the tile as the position equal to the sticker count.
 * Tapping the tile calls AddStickerListener, while sticker tiles have their listener removed.
 * Image size is computed once in the constructor and applied to every holder at creation.
 */
package com.personal.stickers.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.personal.stickers.model.db.Sticker;
import com.personal.stickers.model.db.StickerPack;
import com.personal.stickers.util.DisplayUtils;
import com.personal.stickers.util.ImageLoader;
import com.wasticker.custom.diwali.stickerpack.R;

public final class PackStickersAdapter extends RecyclerView.Adapter {
    private Context context;
    private StickerPack pack;
    /**
     * Public flag read by getItemCount. Changing it shows or hides the add tile on the next count;
     * this class sends no change notice for it.
     */
    public boolean showAddButton;
    private AddStickerListener listener;
    private int imageSize = 0;
    private int spacing = 0;

    public interface AddStickerListener {
        void onAddStickerClick();
    }

    public PackStickersAdapter(Context context, StickerPack pack, AddStickerListener listener) {
        this.pack = pack;
        this.listener = listener;
        this.showAddButton = false;
        this.context = context;

        // Set the size and margin for each preview image.
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Get the margin size in pixels
        spacing = DisplayUtils.dpToPx(context, 8);
        // Four images per row with eight spacing units. On a 1080 px screen with 24 px spacing,
        // (1080 - 192) / 4 = 222 px.
        imageSize = (screenWidth - spacing * 8) / 4;
    }

    private void onAddClicked(View v) {
        if (this.listener != null) {
            this.listener.onAddStickerClick();
        }
    }

    @Override
    public final int getItemCount() {
        int count = pack.getStickers().size();
        // With 30 or more stickers there is no extra position, so the add branch in
        // onBindViewHolder is not reached.
        return showAddButton && count < 30 ? count + 1 : count;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the layout from XML file.
        View layoutView = LayoutInflater.from(context)
                .inflate(R.layout.sticker_pack_download_preview_image, parent, false);
        StickerHolder holder = new StickerHolder(layoutView);
        // It also set the size of the image
        LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
        imageParams.height = imageSize;
        imageParams.width = imageSize;
        holder.image.setLayoutParams(imageParams);
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        StickerHolder holder = (StickerHolder) viewHolder;
        // Only the position one past the last sticker reaches this branch.
        if (position == pack.getStickers().size()) { // add a add icon for adding new sticker
            holder.image.setImageResource(R.mipmap.ic_add_sticker);
            holder.image.setBackground(null);
            holder.image.setOnClickListener((v) -> {
                onAddClicked(v);
            });
        } else {
            Sticker sticker = pack.getStickers().get(position);
            // Drops the add listener a holder recycled from the add tile may carry.
            holder.image.setOnClickListener(null);
            // The sticker's uri string is parsed and loaded as an imageSize square, reusing the
            // holder's current controller.
            holder.image.setController(ImageLoader.loadImage(Uri.parse(sticker.getUri()),
                    imageSize,
                    imageSize,
                    holder.image.getController()));
        }
    }

    // Holder for a single sticker image
    final class StickerHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView image;
        public StickerHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.sticker_pack_list_item_image);
        }
    }
}
