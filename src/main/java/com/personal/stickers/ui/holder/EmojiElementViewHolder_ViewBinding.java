/*
 * Binds an EmojiElementViewHolder to its item view. The constructor finds the emoji image and the
 * logo by id and stores them in the holder, and unbind clears both fields. A missing or wrongly
 * typed view makes the lookup fail, and a second unbind throws.
 */
package com.personal.stickers.ui.holder;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wasticker.custom.diwali.stickerpack.R;

public final class EmojiElementViewHolder_ViewBinding implements Unbinder {
    private EmojiElementViewHolder target;

    public EmojiElementViewHolder_ViewBinding(EmojiElementViewHolder target, View source) {
        this.target = target;

        target.mEmojiElement = Utils.findRequiredViewAsType(source, R.id.iv_emoji_element, "field 'mEmojiElement'", SimpleDraweeView.class);
        target.ivLogo = Utils.findRequiredViewAsType(source, R.id.ivLogo, "field 'ivLogo'", ImageView.class);
    }

    @Override
    public final void unbind() {
        EmojiElementViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEmojiElement = null;
        target.ivLogo = null;
    }
}
