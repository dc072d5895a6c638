/*
 * Binds a StickerPackPickViewHolder to its item view. The constructor finds the pack tray image
 * and the pack name text by id and stores them in the holder, and unbind sets both to null. A
 * missing or wrongly typed view makes the lookup fail, and unbind may run only once.
 */
package com.personal.stickers.ui.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wasticker.custom.diwali.stickerpack.R;

public final class StickerPackPickViewHolder_ViewBinding implements Unbinder {
    private StickerPackPickViewHolder target;

    public StickerPackPickViewHolder_ViewBinding(StickerPackPickViewHolder target, View source) {
        this.target = target;

        target.mPackTrayView = Utils.findRequiredViewAsType(source, R.id.iv_pack_tray, "field 'mPackTrayView'",
                SimpleDraweeView.class);
        target.mPackNameText = Utils.findRequiredViewAsType(source, R.id.tv_pack_name, "field 'mPackNameText'",
                TextView.class);
    }

    @Override
    public final void unbind() {
        StickerPackPickViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPackTrayView = null;
        target.mPackNameText = null;
    }
}
