/*
 * Binds an AddStickerModeViewHolder to its item view. The constructor finds the mode icon and mode
 * label by id and stores them in the holder, and unbind sets both fields to null. A lookup fails
 * if a view is missing or of another type, and unbind can run only once.
 */
package com.personal.stickers.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wasticker.custom.diwali.stickerpack.R;

public final class AddStickerModeViewHolder_ViewBinding implements Unbinder {
    private AddStickerModeViewHolder target;

    public AddStickerModeViewHolder_ViewBinding(AddStickerModeViewHolder target, View source) {
        this.target = target;

        target.mModeIcon = Utils.findRequiredViewAsType(source, R.id.iv_mode_icon, "field 'mModeIcon'", ImageView.class);
        target.mModeTextView = Utils.findRequiredViewAsType(source, R.id.tv_mode, "field 'mModeTextView'", TextView.class);
    }

    @Override
    public final void unbind() {
        AddStickerModeViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mModeIcon = null;
        target.mModeTextView = null;
    }
}
