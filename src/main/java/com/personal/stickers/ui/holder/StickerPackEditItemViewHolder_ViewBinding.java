/*
 * Binds a StickerPackEditItemViewHolder to its item view. The constructor finds the sticker image
 * and its remove button by id and stores them in the holder, and unbind sets both to null. A
 * missing or wrongly typed view makes the lookup fail, and calling unbind twice throws.
 */
package com.personal.stickers.ui.holder;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wasticker.custom.diwali.stickerpack.R;

public final class StickerPackEditItemViewHolder_ViewBinding implements Unbinder {
    private StickerPackEditItemViewHolder target;

    public StickerPackEditItemViewHolder_ViewBinding(StickerPackEditItemViewHolder target, View source) {
        this.target = target;

        target.mStickerImage = Utils.findRequiredViewAsType(source, R.id.iv_sticker, "field 'mStickerImage'", SimpleDraweeView.class);
        target.mStickerRemoveBtn = Utils.findRequiredViewAsType(source, R.id.btn_sticker_remove, "field 'mStickerRemoveBtn'", ImageButton.class);
    }

    @Override
    public final void unbind() {
        StickerPackEditItemViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mStickerImage = null;
        target.mStickerRemoveBtn = null;
    }
}
