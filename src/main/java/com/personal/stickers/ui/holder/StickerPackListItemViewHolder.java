/*
 * Holds the views of one pack row, looked up once when the row is created so binding code reads
 * fields instead of searching the tree.
 */
package com.personal.stickers.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.wasticker.custom.diwali.stickerpack.R;

/**
 * One row of the My Packs list; container is the whole row.
 */
public class StickerPackListItemViewHolder extends RecyclerView.ViewHolder {
    public View container;
    @BindView(R.id.sticker_pack_title)
    public TextView titleView;
    @BindView(R.id.sticker_pack_publisher)
    public TextView publisherView;
    @BindView(R.id.sticker_pack_filesize)
    public TextView filesizeView;
    @BindView(R.id.add_button_on_list)
    public ImageView addButton;
    @BindView(R.id.sticker_packs_list_item_image_list)
    public LinearLayout imageRowView;

    public StickerPackListItemViewHolder(View itemView) {
        super(itemView);
        // Refers to the same view as itemView.
        container = itemView;
        // Fills each @BindView field from itemView; a required id absent from the row layout makes
        // the bind throw.
        ButterKnife.bind(this, itemView);
    }
}
