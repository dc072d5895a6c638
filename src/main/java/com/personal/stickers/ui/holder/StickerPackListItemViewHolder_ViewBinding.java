/*
 * Binds a StickerPackListItemViewHolder to its item view. The constructor finds five views by id:
 * the title, publisher and file size texts, the add button, and the row that holds the pack's
 * images. unbind sets all five to null so the holder no longer refers to them.
 */
package com.personal.stickers.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wasticker.custom.diwali.stickerpack.R;

public class StickerPackListItemViewHolder_ViewBinding implements Unbinder {
    private StickerPackListItemViewHolder target;

    /**
     * Each lookup fails if its view is missing or has another type, so the layout must contain all
     * five ids.
     */
    public StickerPackListItemViewHolder_ViewBinding(StickerPackListItemViewHolder target, View source) {
        this.target = target;

        target.titleView = Utils.findRequiredViewAsType(source, R.id.sticker_pack_title, "field 'titleView'", TextView.class);
        target.publisherView = Utils.findRequiredViewAsType(source, R.id.sticker_pack_publisher, "field 'publisherView'", TextView.class);
        target.filesizeView = Utils.findRequiredViewAsType(source, R.id.sticker_pack_filesize, "field 'filesizeView'", TextView.class);
        target.addButton = Utils.findRequiredViewAsType(source, R.id.add_button_on_list, "field 'addButton'", ImageView.class);
        target.imageRowView = Utils.findRequiredViewAsType(source, R.id.sticker_packs_list_item_image_list, "field 'imageRowView'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        StickerPackListItemViewHolder target = this.target;
        // target is null only after an earlier unbind, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleView = null;
        target.publisherView = null;
        target.filesizeView = null;
        target.addButton = null;
        target.imageRowView = null;
    }
}
