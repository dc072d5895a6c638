/*
 * Holds the views of one status tile: the image, a play icon for videos, and the saved and unsaved
 * markers. Each view is looked up once by id when the holder is created, so binding code can reuse
 * them for every item shown in that tile.
 */
package com.personal.stickers.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wasticker.custom.diwali.stickerpack.R;

public final class WaStatusViewHolder extends RecyclerView.ViewHolder {
    public SimpleDraweeView image;
    public ImageView videoPlayIcon;
    public ImageView savedIcon;
    public ImageView unsavedIcon;

    public WaStatusViewHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.wastatus_image);
        videoPlayIcon = itemView.findViewById(R.id.wastatus_video_play);
        savedIcon = itemView.findViewById(R.id.wastatus_saved);
        unsavedIcon = itemView.findViewById(R.id.wastatus_unsaved);
    }
}
